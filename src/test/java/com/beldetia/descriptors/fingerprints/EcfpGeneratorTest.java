/*
 * Checks that EcfpGenerator gives the same folded bits as the ECFP descriptor run through
 * DescriptorGenerator with the same Diameter and Length. The default and diameter-0 settings are
 * compared, the FCFP style must differ, and toluene shows a difference in aromatization between
 * the two paths. The constructor's argument checks are tested last.
 */
package com.beldetia.descriptors.fingerprints;

import static org.junit.jupiter.api.Assertions.*;

import beldetia.descriptors.DescriptorGenerator;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.util.BitSet;

import org.junit.jupiter.api.Test;

/**
 * EcfpGenerator: the folded ECFP bits of the same settings, the FCFP style, and its argument
 * checks.
 */
class EcfpGeneratorTest {

    /**
     * Runs the ECFP descriptor with Diameter and Length set and every other parameter at its
     * default.
     */
    static BitSet ecfp(Molecule m, String diameter, String length) throws Exception {
        DescriptorGenerator g = new DescriptorGenerator("ECFP");
        g.setParameter("Diameter", diameter);
        g.setParameter("Length", length);
        g.generate(m);
        return g.getAsBitSet();
    }

    @Test
    void sameBitsAsEcfp() throws Exception {
        Molecule m = MolImporter.importMol("CC(=O)NCC(O)C1CCCCC1");
        Fingerprint f = new EcfpGenerator().createNonThreadsafe().generate(m);
        assertEquals(1024, f.length());
        assertTrue(f.toBitSet().cardinality() > 10);
        // The no-argument generator gives the same bits as ECFP with Diameter 4 and Length 1024.
        assertEquals(ecfp(m, "4", "1024"), f.toBitSet());
        Fingerprint g = new EcfpGenerator(EcfpGenerator.Style.ECFP, 0, 2048).createNonThreadsafe().generate(m);
        assertEquals(2048, g.length());
        // Diameter 0 at 2048 bits must match as well.
        assertEquals(ecfp(m, "0", "2048"), g.toBitSet());

        // The FCFP style with the same diameter and length must give a different fingerprint from
        // the ECFP style.
        assertNotEquals(f, new EcfpGenerator(EcfpGenerator.Style.FCFP, 4, 1024).createNonThreadsafe().generate(m));
        // The ECFP template does not aromatize, unlike the default configuration.
        Molecule toluene = MolImporter.importMol("Cc1ccccc1");
        assertNotEquals(ecfp(toluene, "4", "1024"), new EcfpGenerator().createNonThreadsafe().generate(toluene).toBitSet());
    }

    @Test
    void invalidArguments() {
        // An odd diameter of 3 and a length of 96 are refused.
        assertThrows(IllegalArgumentException.class, () -> new EcfpGenerator(EcfpGenerator.Style.ECFP, 3, 1024));
        assertThrows(IllegalArgumentException.class, () -> new EcfpGenerator(EcfpGenerator.Style.ECFP, 4, 96));
    }
}
