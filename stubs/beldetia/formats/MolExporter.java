/*
 * Stand-in for the toolkit's molecule exporter: not this project's code. SMILES are written by
 * the CDK's SmilesGenerator; a query molecule read from SMARTS is written back as its SMARTS.
 */
package beldetia.formats;

import beldetia.struc.CdkBridge;
import beldetia.struc.Molecule;

import java.io.IOException;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

public final class MolExporter {

    private MolExporter() {
    }

    /**
     * @throws IllegalArgumentException when the molecule cannot be written in the format
     */
    public static String toFormat(Molecule m, String format) {
        try {
            return exportToFormat(m, format);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static String exportToFormat(Molecule m, String format) throws IOException {
        if ("smarts".equalsIgnoreCase(format)) {
            String smarts = SmartsReader.sourceOf(m);
            if (smarts == null) {
                throw new IOException("Not a query molecule read from SMARTS");
            }
            return smarts;
        }
        if (!"smiles".equalsIgnoreCase(format)) {
            throw new IOException("Unsupported format: " + format);
        }
        try {
            return new SmilesGenerator(SmiFlavor.Default).create(CdkBridge.toCdk(m));
        } catch (CDKException e) {
            throw new IOException("Cannot write SMILES: " + e.getMessage(), e);
        }
    }
}
