/*
 * Stand-in for the toolkit's query molecule helper: not this project's code. Imports the
 * fragment of a recursive SMARTS $(...) as a query molecule.
 */
package beldetia.sss.search.extended.util;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

public final class MolHandlerBase {

    private MolHandlerBase() {
    }

    /**
     * Imports the string as SMARTS, or as SMILES when it is no SMARTS the importer reads.
     *
     * @param s the fragment
     * @param b accepted for the callers; it has no effect here
     * @throws MolFormatException when neither format reads it (the SMARTS error, with the SMILES
     *                            error suppressed)
     */
    public static Molecule importMol(String s, boolean b) throws MolFormatException {
        try {
            return MolImporter.importMol(s, "smarts");
        } catch (MolFormatException e) {
            try {
                return MolImporter.importMol(s, "smiles");
            } catch (MolFormatException e2) {
                e.addSuppressed(e2);
                throw e;
            }
        }
    }
}
