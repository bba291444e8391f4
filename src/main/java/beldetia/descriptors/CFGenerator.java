package beldetia.descriptors;

import beldetia.descriptors.screen.ScreenMol2;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * Generates a binary fingerprint (a <code>ChemicalFingerprint</code> object), using
 * the fingerprinting of <code>ScreenMol2</code>.
 */
@PublicApi
public class CFGenerator extends MDGenerator {

    /**
     * Generates the fingerprint of a molecule into the given
     * molecular descriptor <code>(ChemicalFingerprint)</code> object.
     * @param molecule The molecule to be encoded
     * @param descriptor The object where the result is stored.
     * @return Always null.
     * @throws MDGeneratorException
     */
    public String[] generate(Molecule molecule, MolecularDescriptor descriptor)
        throws MDGeneratorException {

        // Passing null atom indexes fingerprints the whole molecule.
        return generate(molecule,
                        null,
                        descriptor);
    }


    /**
    * Generates the fingerprint of a molecule into the given
    * molecular descriptor (<code>ChemicalFingerprint</code>) object.
    * @param molecule The molecule to be encoded
    * @param aidxs Atom indexes passed to the fingerprinting, or null for the whole molecule
    * @param descriptor The object where the result is stored.
    * @return Always null.
    * @throws MDGeneratorException
    */
    public String[] generate(Molecule molecule,
                             int[] aidxs,
                             MolecularDescriptor descriptor)
        throws MDGeneratorException {

        CFParameters params = (CFParameters)descriptor.getParameters();
        // The fingerprint is built from the molecule as standardized by the parameters, not from
        // the input as given.
        Molecule stdMol = params.standardize(molecule);
        ChemicalFingerprint fp = (ChemicalFingerprint)descriptor;
        
        // The descriptor is cleared so nothing from an earlier molecule is left in it.
        fp.clear();
        byte[] fpr = null;

        if (aidxs == null) {
            // The length is in bits and ScreenMol2 takes bytes, so 1024 bits becomes 128 bytes.
            fpr = ScreenMol2.fingerprint(stdMol,
                                         params.getLength()/8,
                                         params.getBondCount(),
                                         params.getBitCount(), true);
            
        } else {
            fpr = ScreenMol2.fingerprint(stdMol,
                                         aidxs,
                                         params.getLength()/8,
                                         params.getBondCount(),
                                         params.getBitCount(), true);
        }

        fp.fromData(fpr);



        // Statistics are updated only when collection is enabled.
        if (createStatistics) {
            updateStatistics(descriptor);
        }

        return null;
    }

    /* (non-Javadoc)
     * @see beldetia.descriptors.MDGenerator#calcFreqCount(beldetia.descriptors.MolecularDescriptor)
     */
    protected int calcFreqCount(MolecularDescriptor descriptor) {

        ChemicalFingerprint cf = (ChemicalFingerprint)descriptor;

        // Word i covers frequency slots 32*i to 32*i+31.
        for (int i = 0; i < cf.fp.length; i++) {
            // the lowest bit of each int is counted as bit position 31
            int bitMask = 0x01;
            // For example, value 1 in word 0 increments freqCount[31], and 0x80000000 in word 1
            // increments freqCount[32].
            for (int bit = 31; bit >= 0; bit--) {
                if ((cf.fp[i] & bitMask) != 0) {
                    freqCount[32 * i + bit]++;
                }
                bitMask <<= 1;
            }
        }

        // The return value is the number of set bits reported by getBrightness.
        return cf.getBrightness();
    }

}
