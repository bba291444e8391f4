/*
 * Reads two molecules from the first two command-line SMILES and prints one line per descriptor
 * type in TYPES. Each line holds a shortened text of that descriptor for each molecule and the
 * dissimilarity from the first service found on the class path. main drives the loop, and describe
 * builds a fresh descriptor for every cell.
 */
import beldetia.descriptors.MolecularDescriptor;
import beldetia.formats.MolImporter;
import beldetia.jep.util.DissimilarityService;
import beldetia.struc.Molecule;

import java.util.ServiceLoader;

/**
 * Compares two molecules given as SMILES: prints some of their descriptors and the
 * dissimilarity the plug-in found through ServiceLoader computes for each.
 */
public class CompareMolecules {

    private static final String[] TYPES = {"CF", "ECFP", "PF", "BCUT", "Heavy", "Mass", "LogP", "TPSA"};

    public static void main(String[] args) throws Exception {
        Molecule first = MolImporter.importMol(args[0]);
        Molecule second = MolImporter.importMol(args[1]);
        // findFirst().orElseThrow() ends the program with NoSuchElementException when no
        // DissimilarityService provider is registered.
        DissimilarityService service = ServiceLoader.load(DissimilarityService.class).findFirst().orElseThrow();
        System.out.println("Dissimilarity plug-in: " + service.getClass().getName());
        for (String type : TYPES) {
            System.out.printf("%-5s %-30s %-30s dissimilarity %.4f%n", type, describe(type, first),
                    describe(type, second), service.dissimilarity(type, first, second, null));
        }
    }

    private static String describe(String type, Molecule m) throws Exception {
        MolecularDescriptor d = MolecularDescriptor.newInstance(type);
        d.setParameters((String) null);
        d.generate(m);
        String s = d.toString().replace('\t', ' ');
        // Keeps each cell inside its 30-wide column: a 40-character text becomes its first 25
        // characters plus "...", which is 28 characters.
        return s.length() > 28 ? s.substring(0, 25) + "..." : s;
    }
}
