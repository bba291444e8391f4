/*
 * Stand-in for the toolkit's molecule importer: not this project's code. SMILES go through the
 * CDK's SmilesParser (Kekulé bond types); a reaction SMILES "A.B>>C" gives an RxnMolecule; SMARTS
 * give query atoms and bonds.
 */
package beldetia.formats;

import beldetia.struc.CdkBridge;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.manipulator.ReactionManipulator;

public final class MolImporter {

    private MolImporter() {
    }

    /**
     * Imports a SMILES or reaction SMILES.
     */
    public static Molecule importMol(String s) throws MolFormatException {
        return importMol(s, "smiles");
    }

    /**
     * @param format "smiles" (also reaction SMILES) or "smarts"
     */
    public static Molecule importMol(String s, String format) throws MolFormatException {
        if (s == null) {
            throw new MolFormatException("No molecule given");
        }
        if ("smarts".equalsIgnoreCase(format)) {
            return SmartsReader.read(s.trim());
        }
        if (!"smiles".equalsIgnoreCase(format)) {
            throw new MolFormatException("Unsupported format: " + format);
        }
        SmilesParser parser = new SmilesParser(CdkBridge.builder());
        try {
            if (s.contains(">")) {
                IReaction r = parser.parseReactionSmiles(s.trim());
                return new RxnMolecule(
                        CdkBridge.fromCdk(merge(ReactionManipulator.getAllReactants(r).atomContainers())),
                        CdkBridge.fromCdk(merge(ReactionManipulator.getAllProducts(r).atomContainers())));
            }
            return CdkBridge.fromCdk(parser.parseSmiles(s.trim()));
        } catch (InvalidSmilesException e) {
            throw new MolFormatException("Invalid SMILES: " + s, e);
        }
    }

    private static IAtomContainer merge(Iterable<IAtomContainer> parts) {
        IAtomContainer all = CdkBridge.builder().newAtomContainer();
        for (IAtomContainer part : parts) {
            all.add(part);
        }
        return all;
    }
}
