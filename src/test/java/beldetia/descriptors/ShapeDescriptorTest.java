/*
 * Tests the shape descriptor made by DescriptorGenerator or constructed directly. After generate,
 * its shapeData holds coordinates and one colour code per atom. The config helper rewrites the
 * default XML configuration to pick a colouring scheme, and colors reads the codes back in atom
 * order. Round trips through toString/fromString, toData/fromData and clone must reproduce the
 * same shape. A clone must keep its own parameters, every similarity call must be refused by the
 * licence check, and unknown schemes must be rejected.
 */
package beldetia.descriptors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.marvin.alignment.ShapeData;
import beldetia.struc.Molecule;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The shape descriptor: generation, its string and byte forms, cloning, the licence check in
 * front of shape similarity, and the colouring scheme of its configuration.
 */
class ShapeDescriptorTest {

    /** Phenol, Kekulé: O, then the ring carbon bearing it, then five CH ring carbons. */
    private static final String PHENOL = "OC1=CC=CC=C1";

    /**
     * Takes the default XML configuration and swaps its scheme name; this works only while the
     * default frame names EXTENDED_ATOMTYPES, which is also what gives the default colours below.
     */
    private static String config(String coloring) {
        return new ShapeParameters().getDefaultDocumentFrame()
                .replace("\"EXTENDED_ATOMTYPES\"", "\"" + coloring + "\"");
    }

    /**
     * Reads one colour code per atom of the generated shape data, in the atom order of the input
     * SMILES.
     */
    private static int[] colors(ShapeDescriptor d) {
        int[] c = new int[d.shapeData.getAtomCount()];
        for (int i = 0; i < c.length; i++) {
            c[i] = d.shapeData.getColor(i);
        }
        return c;
    }

    @Test
    void generateGivesShapeOfHeavyAtoms() throws Exception {
        DescriptorGenerator gen = new DescriptorGenerator("Shape");
        gen.generate(MolImporter.importMol("CCO"));
        // 4 bytes of atom count, 16 per atom: 52 signed bytes, the count 3 first
        String[] s = gen.getAsString().split(";");
        // Three heavy atoms give 4 + 3 × 16 = 52 values; the count comes first, high byte first,
        // so its three upper bytes are 0.
        assertEquals(52, s.length);
        assertEquals("0;0;0;3", String.join(";", s[0], s[1], s[2], s[3]));
        ShapeData sd = ((ShapeDescriptor) gen.md).shapeData;
        // laid out in the plane, bonded atoms one layout bond length (1.5) apart
        double dx = sd.getX(0) - sd.getX(1);
        double dy = sd.getY(0) - sd.getY(1);
        assertEquals(1.5, Math.hypot(dx, dy), 1e-3);
        // The planar layout leaves every z at 0.
        assertEquals(0f, sd.getZ(2));
        // element * 100 + aromatic 10 + hydrogens
        assertArrayEquals(new int[] {603, 602, 801}, colors((ShapeDescriptor) gen.md));
    }

    @Test
    void stringDataAndCloneGiveSameShape() throws Exception {
        // Created by its descriptor name; setParameters with a null string sets up the default
        // configuration before generation.
        ShapeDescriptor d = (ShapeDescriptor) MolecularDescriptor.newInstance("3d SHAPE descriptor");
        d.setParameters((String) null);
        d.generate(MolImporter.importMol(PHENOL));
        String s = d.toString();

        ShapeDescriptor fromString = new ShapeDescriptor((String) null);
        // Both round trips must reproduce the original: the string form compared as text, the byte
        // form as arrays.
        fromString.fromString(s);
        assertEquals(s, fromString.toString());
        ShapeDescriptor fromData = new ShapeDescriptor((String) null);
        fromData.fromData(d.toData());
        assertArrayEquals(d.toData(), fromData.toData());

        ((ShapeParameters) d.getParameters()).setFlexible(true);
        ShapeDescriptor c = d.clone();
        assertEquals(s, c.toString());
        assertTrue(((ShapeParameters) c.getParameters()).isFlexible());
        // the clone has its own parameters: recolouring it leaves the original as it was
        c.setParameters(config("ATOMTYPES"));
        c.generate(MolImporter.importMol(PHENOL));
        d.generate(MolImporter.importMol(PHENOL));
        // d still uses the default scheme, so regenerating phenol gives back the earlier string,
        // while the atom-type colours of c give a different one.
        assertEquals(s, d.toString());
        assertNotEquals(s, c.toString());
    }

    @Test
    void similarityIsRefusedByLicence() throws Exception {
        ShapeDescriptor a = new ShapeDescriptor((String) null);
        ShapeDescriptor b = new ShapeDescriptor((String) null);
        a.generate(MolImporter.importMol("CCO"));
        b.generate(MolImporter.importMol(PHENOL));
        // Generating shape data passes, but each similarity entry point, including the overload
        // with a second argument, must throw LicenseException.
        assertThrows(LicenseException.class, () -> a.getShapeSimilarity(b));
        assertThrows(LicenseException.class, () -> a.getDissimilarity(b));
        assertThrows(LicenseException.class, () -> b.getDissimilarity(a, 0));
    }

    @Test
    void coloringSchemeOfConfiguration() throws Exception {
        Molecule phenol = MolImporter.importMol(PHENOL);
        ShapeDescriptor d = new ShapeDescriptor((String) null);
        d.generate(phenol);
        // aromaticity is perceived on Kekulé input
        assertArrayEquals(new int[] {801, 610, 611, 611, 611, 611, 611}, colors(d));
        // Worked codes: O with one H is 8·100 + 1 = 801, the substituted ring carbon 600 + 10 =
        // 610, and each CH 600 + 10 + 1 = 611.
        byte[] extended = d.toData();

        d.setParameters(config("ATOMTYPES"));
        d.generate(phenol);
        assertArrayEquals(new int[] {8, 6, 6, 6, 6, 6, 6}, colors(d));
        // The colours are part of the byte form, so the two schemes give different bytes.
        assertFalse(Arrays.equals(extended, d.toData()));

        // scheme names ignore case; OH donor and acceptor 3, aromatic 4
        d = new ShapeDescriptor(config("pharmacophore"));
        d.generate(phenol);
        // Under pharmacophore colours the hydroxyl O is 3 and every ring carbon is 4, and hydrogen
        // counts no longer enter the code.
        assertArrayEquals(new int[] {3, 4, 4, 4, 4, 4, 4}, colors(d));

        // An unknown scheme is refused both by the constructor and by setParameters on an existing
        // descriptor.
        assertThrows(MDParametersException.class, () -> new ShapeDescriptor(config("RAINBOW")));
        ShapeDescriptor e = new ShapeDescriptor((String) null);
        assertThrows(MDParametersException.class, () -> e.setParameters(config("RAINBOW")));
    }
}
