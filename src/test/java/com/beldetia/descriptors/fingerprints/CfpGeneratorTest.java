/*
 * Checks that CfpGenerator produces the same bits as the CF descriptor run through
 * DescriptorGenerator with matching Length, BondCount and BitCount. The defaults are compared
 * first, then an explicit four-argument setting. Argument checks on the constructor are tested
 * last.
 */
package com.beldetia.descriptors.fingerprints;

import static org.junit.jupiter.api.Assertions.*;

import beldetia.descriptors.DescriptorGenerator;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.util.BitSet;

import org.junit.jupiter.api.Test;

/**
 * CfpGenerator: the chemical fingerprint of the same settings, bit for bit, and its argument
 * checks.
 */
class CfpGeneratorTest {

    /**
     * Runs the CF descriptor with Length and BitCount set and every other parameter at its
     * default.
     */
    static BitSet cf(Molecule m, String length, String bitCount) throws Exception {
        DescriptorGenerator g = new DescriptorGenerator("CF");
        g.setParameter("Length", length);
        g.setParameter("BitCount", bitCount);
        g.generate(m);
        return g.getAsBitSet();
    }

    @Test
    void sameBitsAsChemicalFingerprint() throws Exception {
        Molecule m = MolImporter.importMol("CC(=O)Oc1ccccc1C(=O)O");
        Fingerprint f = new CfpGenerator().createNonThreadsafe().generate(m);
        assertEquals(1024, f.length());
        assertTrue(f.toBitSet().cardinality() > 0);
        // The no-argument generator equals CF with Length 1024 and BitCount 3, and BitCount 2 must
        // give other bits, so the parameter takes effect.
        assertEquals(cf(m, "1024", "3"), f.toBitSet());
        assertNotEquals(cf(m, "1024", "2"), f.toBitSet());

        // The arguments match BondCount 5, BitCount 1 and Length 2048; this generator is used
        // directly, without createNonThreadsafe.
        Fingerprint g = new CfpGenerator(5, 1, 2048, true).generate(m);
        assertEquals(2048, g.length());
        DescriptorGenerator dg = new DescriptorGenerator("CF");
        dg.setParameter("Length", "2048");
        dg.setParameter("BondCount", "5");
        dg.setParameter("BitCount", "1");
        dg.generate(m);
        assertEquals(dg.getAsBitSet(), g.toBitSet());
    }

    @Test
    void invalidArguments() {
        // A length of 96, a bit count of 0 and a negative bond count are refused, while bond count
        // 0, bit count 1 and length 64 are accepted.
        assertThrows(IllegalArgumentException.class, () -> new CfpGenerator(7, 3, 96, true));
        assertThrows(IllegalArgumentException.class, () -> new CfpGenerator(7, 0, 1024, true));
        assertThrows(IllegalArgumentException.class, () -> new CfpGenerator(-1, 3, 1024, true));
        assertDoesNotThrow(() -> new CfpGenerator(0, 1, 64, true));
    }
}
