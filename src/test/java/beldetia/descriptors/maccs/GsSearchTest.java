/*
 * Tests GsSearch, which compiles a SMARTS key in its constructor and then matches it against
 * imported molecules. countMatches counts unique matched atom sets rather than mappings, and an
 * optional second argument caps the count. The cases cover heteroatom lists, ring and chain atoms
 * and bonds, hydrogen counts including explicit hydrogen atoms, recursive alternatives, and
 * aromatic queries, which find nothing until the target is aromatized through CdkBridge. Malformed
 * SMARTS must already fail in the constructor.
 */
package beldetia.descriptors.maccs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.CdkBridge;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

/**
 * The MACCS key search: matches and counts of unique matched atom sets for SMARTS keys, with
 * element lists, ring and chain topology, hydrogen counts, aromatic bonds, alternatives and the
 * count limit.
 */
class GsSearchTest {

    private static Molecule mol(String smiles) throws Exception {
        return MolImporter.importMol(smiles);
    }

    /**
     * Counts over the whole molecule with no cap, unlike the two-argument countMatches used below.
     */
    private static int count(String smarts, String smiles) throws Exception {
        return new GsSearch(smarts).countMatches(mol(smiles));
    }

    @Test
    void heteroatomKeys() throws Exception {
        GsSearch threeO = new GsSearch("[#8]~[#6](~[#8])~[#8]");
        assertTrue(threeO.matches(mol("COC(=O)OC")));
        // the six orders of the three oxygens are one atom set
        assertEquals(1, threeO.countMatches(mol("COC(=O)OC")));
        // The carbonyl carbon of methyl acetate has only two oxygens.
        assertFalse(threeO.matches(mol("CC(=O)OC")));

        GsSearch qq = new GsSearch("[!#6;!#1]~[!#6;!#1]");
        // CON has one O–N bond, and NNO has N–N and N–O, two atom pairs; in OCCN no two
        // heteroatoms are bonded.
        assertEquals(1, qq.countMatches(mol("CON")));
        assertEquals(2, qq.countMatches(mol("NNO")));
        assertFalse(qq.matches(mol("OCCN")));
    }

    @Test
    void ringAndChainBondsAndCountLimit() throws Exception {
        // methyl-bicyclopropyl: six ring atoms and bonds, two chain bonds (methyl, the link)
        String target = "CC1CC1C1CC1";
        // Of the seven atoms, only the methyl carbon is in no ring.
        assertEquals(6, count("[R]", target));
        assertEquals(6, count("*@*", target));
        assertEquals(2, count("*!@*", target));
        // An acyclic chain has no ring bonds.
        assertEquals(0, count("*@*", "CCCC"));

        GsSearch ring = new GsSearch("[R]");
        // The second argument caps the count at 4 of the 6 ring atoms; a cap above the total gives
        // the total, and no match gives 0.
        assertEquals(4, ring.countMatches(mol(target), 4));
        assertEquals(6, ring.countMatches(mol(target), 100));
        assertEquals(0, ring.countMatches(mol("CCO"), 4));
    }

    @Test
    void hydrogenCountKeys() throws Exception {
        // Isobutane has three CH3 groups, while the carbons of cyclopropane are all CH2.
        assertEquals(3, count("[CH3]", "CC(C)C"));
        assertEquals(0, count("[CH3]", "C1CC1"));
        // neopentane: the central carbon has no hydrogen
        assertEquals(4, count("[!H0]", "CC(C)(C)C"));
        // an explicit hydrogen atom counts for its carbon, none is on the hydrogen itself
        assertEquals(1, count("[!H0]", "[H]C(Cl)(Cl)Cl"));
        assertFalse(new GsSearch("[!H0]").matches(mol("ClC(Cl)(Cl)Cl")));
    }

    @Test
    void halogenAndAlternativeKeys() throws Exception {
        // A bare Cl matches the two chlorines only; the element list adds the bromine.
        assertEquals(2, count("Cl", "ClCC(Cl)Br"));
        assertEquals(3, count("[F,Cl,Br,I]", "ClCC(Cl)Br"));
        assertFalse(new GsSearch("[F,Cl,Br,I]").matches(mol("CCO")));

        // two carbonyls and a nitrile: alternatives add up, whatever their order
        String target = "N#CCC(=O)CC=O";
        assertEquals(3, count("[$(C=O),$(C#N)]", target));
        assertEquals(3, count("[$(C#N),$(C=O)]", target));
        // The cap holds across alternatives too, stopping at 2 of 3.
        assertEquals(2, new GsSearch("[$(C=O),$(C#N)]").countMatches(mol(target), 2));
        assertTrue(new GsSearch("[$(C#N),$(C=O)]").matches(mol("CC=O")));
        assertFalse(new GsSearch("[$(C#N),$(C=O)]").matches(mol("CCO")));
    }

    @Test
    void aromaticKeysNeedAromatizedTarget() throws Exception {
        Molecule pyridine = mol("C1=CC=NC=C1");
        GsSearch nc = new GsSearch("[#7]:[#6]");
        // The Kekulé input has only single and double bonds, so an aromatic-bond query finds
        // nothing until the target is aromatized in place.
        assertFalse(nc.matches(pyridine));
        CdkBridge.aromatize(pyridine);
        // N has two ring-carbon neighbours, so two pairs; every one of the six ring atoms matches
        // a.
        assertEquals(2, nc.countMatches(pyridine));
        assertEquals(6, new GsSearch("a").countMatches(pyridine));
    }

    @Test
    void unparsableSmartsIsRejected() {
        // An unclosed bracket, an unclosed branch and an incomplete recursive SMARTS all fail in
        // the constructor.
        assertThrows(IllegalArgumentException.class, () -> new GsSearch("[#6"));
        assertThrows(IllegalArgumentException.class, () -> new GsSearch("C(C"));
        assertThrows(IllegalArgumentException.class, () -> new GsSearch("[$(C=O),$(C#)]"));
    }
}
