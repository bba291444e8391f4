/*
 * Wraps a single MolecularDescriptor created by type name: construct it, optionally change
 * parameters or the standardizer, call generate for a molecule, then read the result as a string,
 * float array, int array or bit set. The static tables map short type names to display names.
 */
package beldetia.descriptors;

import beldetia.standardizer.Standardizer;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.BitSet;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * A basic adapter to build easier calculation of descriptor-based features. For further modifications use directly the MolecularDescriptor interface.
 */
@PublicApi
public class DescriptorGenerator {

	/**
	 * Parallel to descrLongNames: entry i of one belongs with entry i of the other, so a new type
	 * needs both entries at the same position.
	 */
	private static final String[] descrShortNames = new String[] { "ECFP", "Shape", "CF", "PF", "RF","BCUT" };
	private static final String[] descrLongNames = new String[] { "ECFP fingerprint", "Shape descriptor",
			"Chemical Fingerprint", "Pharmacophore Fingerprint", "Reaction Fingerprint","BCUT descriptor" };

	/**
	 * Returns the internal array itself, so callers must not modify it.
	 */
	public static String[] getDescriptorTypes() {
		return descrShortNames;
	}

	/**
	 * Exact, case-sensitive match: "CF" gives "Chemical Fingerprint", while "cf" throws.
	 */
	public static String getDescriptorLongName(String descrType) {
		for (int i = 0; i != descrShortNames.length; i++) {
			if (descrShortNames[i].equals(descrType))
				return descrLongNames[i];
		}

		throw new IllegalArgumentException("Unknown descriptor type");
	}

	/**
	 * The one descriptor this generator works on; each generate call overwrites its previous
	 * values.
	 */
	MolecularDescriptor md = null;

	public DescriptorGenerator(String descrType) {
		md = MolecularDescriptor.newInstance(descrType);
		// The cast is needed so that a null argument selects the String overload of setParameters.
		md.setParameters((String) null);
	}

	public DescriptorGenerator(String descrType, String configString) throws MDParametersException {
		md = MolecularDescriptor.newInstance(descrType);
		md.setParameters(configString);
	}

	/**
	 * The checks are independent ifs, so a later matching type overrides an earlier one. The BCUT
	 * path is a union that accepts either of two root element names. When no node is found the
	 * call does nothing. Otherwise the attribute is written into the document, and the whole XML
	 * is serialized and reapplied so that the descriptor reads the change.
	 */
	public void setParameter(String paramName, String paramValue) {
		Document doc = md.getParameters().document;
		Element paramsNode = null;

		if (md instanceof ECFP) {
			paramsNode = (Element) doc.selectSingleNode("//ECFPConfiguration/Parameters");
		}
		if (md instanceof ChemicalFingerprint) {
			paramsNode = (Element) doc.selectSingleNode("//ChemicalFingerprintConfiguration/Parameters");
		}
		if (md instanceof PharmacophoreFingerprint) {
			paramsNode = (Element) doc
					.selectSingleNode("//PharmacophoreFingerprintConfiguration/PharmacophoreDefinition/PharmacophoreFingerprintParameters");
		}
        if (md instanceof ReactionFingerprint) {
            paramsNode = (Element) doc.selectSingleNode("//ReactionFingerprintConfiguration/Parameters");
        }
        if (md instanceof BCUT) {
        	paramsNode = (Element) doc.selectSingleNode("//BCUTDescriptorsConfiguration/BCUTDescriptors/BCUT | //BCUTConfiguration/BCUTDescriptors/BCUT");
        }
		if (paramsNode != null) {
			paramsNode.addAttribute(paramName, paramValue);
			md.setParameters(doc.asXML());
		}
	}

	public void setStandardizer(Standardizer standardizer) {
		// Clearing the configuration node leaves only the supplied standardizer object in the
		// parameters.
		md.getParameters().standardizer = standardizer;
		md.getParameters().standardizerConfigurationNode = null;
	}

	public void generate(Molecule mol) throws MDGeneratorException {
		md.generate(mol);
	}

	/**
	 * Restricting generation to a subset of atoms only works for chemical fingerprints, through
	 * their own generator; every other type throws.
	 */
	public void generate(Molecule mol, int[] atoms) throws MDGeneratorException {
		if (md instanceof ChemicalFingerprint) {
			CFGenerator gen = (CFGenerator)md.getParameters().getGenerator();
			gen.generate(mol,  atoms,  md);
		} else {
			throw new UnsupportedOperationException("Partial generation is not supported by this descriptor type");
		}
	}

	public String getAsString() {
		return md.toString();
	}

	public float[] getAsFloatArray() throws UnsupportedOperationException {
		return md.toFloatArray();
	}

	/**
	 * Returns copies so that caller changes cannot alter the descriptor. For pharmacophore
	 * fingerprints the floats are truncated toward zero, so 2.7 becomes 2.
	 */
	public int[] getAsIntArray() throws UnsupportedOperationException {
		if (md instanceof ECFP) {
			return ((ECFP) md).ids.clone();
		}

		if (md instanceof ChemicalFingerprint) {
			return ((ChemicalFingerprint) md).fp.clone();
		}

		if (md instanceof ReactionFingerprint) {
			return ((ReactionFingerprint) md).fp.clone();
		}

		if (md instanceof PharmacophoreFingerprint) {
			float[] floatArray = md.toFloatArray();
			int[] intArray = new int[floatArray.length];
			
			for (int i=0; i != floatArray.length; i++) {
				intArray[i] = (int) floatArray[i];
			}
			
			return intArray;
		}

		throw new UnsupportedOperationException("Int array representation is not supported by this descriptor type");
	}

	/**
	 * The least significant bit of word i lands at index i*32+31 and the most significant at i*32.
	 * For example, word 0 equal to 1 sets bit 31, and word 1 equal to 0x80000000 sets bit 32.
	 * Because exactly 32 shifts run, the sign fill from >> never reaches a tested bit.
	 */
	public BitSet getAsBitSet() throws UnsupportedOperationException {
		int[] intArray = null;

		if (md instanceof ECFP) {
			((ECFP) md).requireBinaryVector();
			intArray = ((ECFP) md).fp;
		}
		if (md instanceof ChemicalFingerprint) {
			intArray = ((ChemicalFingerprint) md).fp;
		}
		if (md instanceof ReactionFingerprint) {
			intArray = ((ReactionFingerprint) md).fp;
		}

		if (intArray == null) {
			throw new UnsupportedOperationException("BitSet representation is not supported by this descriptor type"); 
		}
		
		BitSet bitSet = new BitSet(intArray.length * 32);
		for (int i = 0; i != intArray.length; i++) {
			int x = intArray[i];
			for (int j = 31; j >= 0; j--) {
				if ((x & 0x1) != 0) {
					bitSet.set(i * 32 + j);
				}
				x = x >> 1;
			}
		}
		return bitSet;
	}
}
