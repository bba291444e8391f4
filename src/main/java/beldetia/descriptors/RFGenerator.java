/*
 * Builds a reaction fingerprint. Reactants and products are standardized separately, and each gets
 * a path fingerprint of half the configured bytes. The two are joined, reactants first, and loaded
 * into the descriptor with fromData, with bond and bit counts taken from RFParameters.
 */
package beldetia.descriptors;

import beldetia.descriptors.screen.ScreenMol2;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * Generates reaction fingerprints: the path fingerprint of the reactants, then that of the
 * products, each {@link RFParameters#getLength()} / 2 bits long.
 */
@PublicApi
public class RFGenerator extends MDGenerator {

    /**
     * @throws MDGeneratorException if the molecule is not a reaction
     */
    @Override
    public String[] generate(Molecule m, MolecularDescriptor descriptor) throws MDGeneratorException {
        if (!(m instanceof RxnMolecule)) {
            throw new MDGeneratorException("A reaction fingerprint needs a reaction");
        }
        RxnMolecule rxn = (RxnMolecule) m;
        RFParameters params = (RFParameters) descriptor.getParameters();
        // length counts the bits of both halves, so one half in bytes is length / 2 / 8; e.g. 2048
        // bits give 128 bytes per side and 256 bytes in total.
        int half = params.getLength() / 16;
        byte[] reactants = ScreenMol2.fingerprint(params.standardize(rxn.getReactants()), half,
                params.getBondCount(), params.getBitCount(), true);
        byte[] products = ScreenMol2.fingerprint(params.standardize(rxn.getProducts()), half,
                params.getBondCount(), params.getBitCount(), true);
        byte[] all = new byte[2 * half];
        // Exactly half bytes are taken from each result, and the products start at offset half.
        System.arraycopy(reactants, 0, all, 0, half);
        System.arraycopy(products, 0, all, half, half);
        descriptor.fromData(all);
        return null;
    }
}
