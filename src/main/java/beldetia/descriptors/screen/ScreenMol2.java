/*
 * Builds a hashed structural fingerprint of one molecule as a byte array, where every feature hash
 * sets one bit at position hash modulo a prime. The constructor standardizes the molecule through
 * ScreenMol, uses the root graph of an RgMolecule, and can limit bits to a chosen atom subset.
 * getFingerprint then runs three steps on the shared fingerprint array. First, a depth-first walk
 * from every atom hashes each simple path of up to numberOfEdges bonds, plus branch pairs at its
 * end. Second, the fingerprints of fragments parsed from atom query strings are merged in. Third,
 * ring bits are added, but only if setRings supplied both ring lists beforehand. During the walk,
 * the current path lives in the usedn/usedb stacks, and some bond types are relabelled and then
 * restored.
 */
package beldetia.descriptors.screen;

import beldetia.common.util.ArrayTools;
import beldetia.core.calculations.FindAllRings;
import beldetia.enumeration.homology.HomologyUtil;
import beldetia.enumeration.supergraph.Supergraph;
import beldetia.formats.MolFormatException;
import beldetia.marvin.modules.smarts.ParseException;
import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.marvin.modules.smarts.SmartsAtomTreeParser;
import beldetia.sss.screen.PathFilter;
import beldetia.sss.screen.ScreenMol;
import beldetia.sss.screen.supergraph.SupergraphFindAllRings;
import beldetia.sss.screen.supergraph.SupergraphPathFilter;
import beldetia.sss.search.extended.util.MolHandlerBase;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.io.StringReader;
import java.util.Arrays;
import java.util.BitSet;

/**
 * Each instance keeps per-molecule walk state in mutable fields, so the static fingerprint methods
 * create a fresh instance for every computation.
 */
public final class ScreenMol2 {

    private static final System.Logger LOG = System.getLogger(ScreenMol2.class.getName());
    private static final System.Logger.Level LOG_LEVEL = System.Logger.Level.TRACE;

    /**
     * Largest ring size passed to the ring search in fingerprint; ring topology bits index POS
     * with ring length minus 2, so this keeps that index at 12 or below.
     */
    public static final int     MAX_RING_SIZE_FOR_FP                = 14;

    /**
     * Logical aromaticity codes chosen per bond in gWalk, either from the path filter or from
     * isAmbiguousAromaticBond for the first bond; each code selects one branch of the switch that
     * decides how the bond's type is presented to the hash.
     */
    private static final int    AROM_ORIG                           = 0;
    private static final int    AROM_ANY                            = 1;
    private static final int    AROM_SAME                           = 2;
    private static final int    AROM_IMPLIES_AROM                   = 3;
    private static final int    NONAROM_IMPLIES_NONAROM             = 4;

    private Molecule mol;
    private MoleculeGraph graph;
    /**
     * True only when aidxs held at least one index inside the atom range; otherwise the whole
     * molecule contributes bits even though atomSet may be non-null.
     */
    private boolean             partialFP = false;
    /**
     * Indices into graph for path bits (the current end atom is tested) and into mol for ring bits
     * (any ring atom is enough).
     */
    private BitSet              atomSet = null;
    /**
     * Bit k lives in byte k / 8 under mask 1 << (7 - k % 8), so bit 0 is the high bit of byte 0.
     */
    private byte[]              fingerprint; //bit string of the fingerprint
    public static final int     MAX_CHAIN_LENGTH = 100;
    /**
     * Always true here, so hydrogens are never path atoms or branch partners.
     */
    private final boolean       ignoreH = true;
    /**
     * setBit reduces every hash modulo this value, so bit positions run from 0 to prime - 1.
     */
    private int                 prime; //found using ScreenMol#findPrime(numberOfBytes * 8)
    /**
     * Each ring is a cycle of atom indices into mol, with consecutive entries bonded and the last
     * entry bonded back to the first; both ring lists must be non-null for any ring bit to be set.
     */
    private int[][]             nonaromrings; //nonaromatic rings
    private int[][]             aromrings; //aromatic rings
    /**
     * Null gives a plain walk with stored bond types; the constructor installs a
     * SupergraphPathFilter when the standardized molecule is a Supergraph.
     */
    private PathFilter          filter = null;
    /**
     * Atomic numbers at or above this value are rejected by checkAny and isRingSkipped, and
     * clamped to index 0 (factor 1) in calcSumm2 and calcBranchingType1.
     */
    private static final int    ELEMENT_COUNT = 118;
    /**
     * Atomic numbers 1 to 105 get distinct increasing primes from 43 to 647, and indices 0 and 106
     * to 117 get 1, so products of factors stay distinct per element multiset within that range.
     */
    private static final int[]  FACTOR;
    private static final int    BOND_TYPES  = 15;
    private static final int[]  BONDFACTOR;

    static {
        FACTOR = new int[ELEMENT_COUNT];
        FACTOR[0] = 1;
        for ( int i = 106; i < 118; i++)
            FACTOR[i] = 1;
        FACTOR[ 6  ] = 43; // Element.Carbon       = 6 = C
        FACTOR[ 1  ] = 47; // Element.Hydrogen     = 1 = H
        FACTOR[ 8  ] = 53; // Element.Oxygen       = 8 = O
        FACTOR[ 7  ] = 59; // Element.Nitrogen     = 7 = N
        FACTOR[ 16 ] = 61; // Element.Sulfur       = 16 = S
        FACTOR[ 17 ] = 67; // Element.Chlorine     = 17 = Cl
        FACTOR[ 9  ] = 71; // Element.Fluorine     = 9 = F
        FACTOR[ 35 ] = 73; // Element.Bromine      = 35 = Br
        FACTOR[ 15 ] = 79; // Element.Phosphorus   = 15 = P
        FACTOR[ 53 ] = 83; // Element.Iodine       = 53 = I
        FACTOR[ 14 ] = 89; // Element.Silicon      = 14 = Si
        FACTOR[ 5  ] = 97; // Element.Boron        = 5 = B
        FACTOR[ 33 ] = 101; // Element.Arsenic      = 33 = As
        FACTOR[ 50 ] = 103; // Element.Tin          = 50 = Sn
        FACTOR[ 78 ] = 107; // Element.Platinum     = 78 = Pt
        FACTOR[ 34 ] = 109; // Element.Selenium     = 34 = Se
        FACTOR[ 27 ] = 113; // Element.Cobalt       = 27 = Co

        FACTOR[ 80 ] = 127; // Element.Mercury      = 80 = Hg
        FACTOR[ 26 ] = 131; // Element.Iron         = 26 = Fe
        FACTOR[ 29 ] = 137; // Element.Copper       = 29 = Cu
        FACTOR[ 28 ] = 139; // Element.Nickel       = 28 = Ni
        FACTOR[ 32 ] = 149; // Element.Germanium    = 32 = Ge
        FACTOR[ 51 ] = 151; // Element.Antimony     = 51 = Sb
        FACTOR[ 46 ] = 157; // Element.Palladium    = 46 = Pd
        FACTOR[ 82 ] = 163; // Element.Lead         = 82 = Pb
        FACTOR[ 30 ] = 167; // Element.Zinc         = 30 = Zn
        FACTOR[ 45 ] = 173; // Element.Rhodium      = 45 = Rh
        FACTOR[ 24 ] = 179; // Element.Chromium     = 24 = Cr
        FACTOR[ 42 ] = 181; // Element.Molybdenum   = 42 = Mo
        FACTOR[ 25 ] = 191; // Element.Manganese    = 25 = Mn
        FACTOR[ 44 ] = 193; // Element.Ruthenium    = 44 = Ru
        FACTOR[ 74 ] = 197; // Element.Tungsten     = 74 = W
        FACTOR[ 23 ] = 199; // Element.Vanadium     = 23 = V
        FACTOR[ 13 ] = 211; // Element.Aluminum     = 13 = Al
        FACTOR[ 40 ] = 223; // Element.Zirconium    = 40 = Zr
        FACTOR[ 83 ] = 227; // Element.Bismuth      = 83 = Bi
        FACTOR[ 22 ] = 229; // Element.Titanium     = 22 = Ti
        FACTOR[ 48 ] = 233; // Element.Cadmium      = 48 = Cd
        FACTOR[ 79 ] = 239; // Element.Gold         = 79 = Au
        FACTOR[ 52 ] = 241; // Element.Tellurium    = 52 = Te
        FACTOR[ 11 ] = 251; // Element.Sodium       = 11 = Na
        FACTOR[ 63 ] = 257; // Element.Europium     = 63 = Eu
        FACTOR[ 77 ] = 263; // Element.Iridium      = 77 = Ir
        FACTOR[ 75 ] = 269; // Element.Rhenium      = 75 = Re
        FACTOR[ 12 ] = 271; // Element.Magnesium    = 12 = Mg
        FACTOR[ 47 ] = 277; // Element.Silver       = 47 = Ag
        FACTOR[ 81 ] = 281; // Element.Thallium     = 81 = Tl
        FACTOR[ 31 ] = 283; // Element.Gallium      = 31 = Ga
        FACTOR[ 76 ] = 293; // Element.Osmium       = 76 = Os
        FACTOR[ 72 ] = 307; // Element.Hafnium      = 72 = Hf
        FACTOR[ 62 ] = 311; // Element.Samarium     = 62 = Sm
        FACTOR[ 59 ] = 313; // Element.Praseodymium = 59 = Pr
        FACTOR[ 60 ] = 317; // Element.Neodymium    = 60 = Nd
        FACTOR[ 57 ] = 331; // Element.Lanthanum    = 57 = La
        FACTOR[ 58 ] = 337; // Element.Cerium       = 58 = Ce
        FACTOR[ 20 ] = 347; // Element.Calcium      = 20 = Ca
        FACTOR[ 56 ] = 349; // Element.Barium       = 56 = Ba
        FACTOR[ 90 ] = 353; // Element.Thorium      = 90 = Th
        FACTOR[ 65 ] = 359; // Element.Terbium      = 65 = Tb
        FACTOR[ 64 ] = 367; // Element.Gadolinium   = 64 = Gd
        FACTOR[ 55 ] = 373; // Element.Cesium       = 55 = Cs
        FACTOR[ 73 ] = 379; // Element.Tantalum     = 73 = Ta

        FACTOR[ 19 ] = 383; // Element.Potassium    = 19 = K
        FACTOR[ 49 ] = 389; // Element.Indium       = 49 = In
        FACTOR[ 68 ] = 397; // Element.Erbium       = 68 = Er
        FACTOR[ 39 ] = 401; // Element.Yttrium      = 39 = Y
        FACTOR[ 92 ] = 409; // Element.Uranium      = 92 = U
        FACTOR[ 41 ] = 419; // Element.Niobium      = 41 = Nb
        FACTOR[ 71 ] = 421; // Element.Lutetium     = 71 = Lu
        FACTOR[ 67 ] = 431; // Element.Holmium      = 67 = Ho
        FACTOR[ 66 ] = 433; // Element.Dysprosium   = 66 = Dy
        FACTOR[  4 ] = 439; // Element.Beryllium    = 4 = Be
        FACTOR[ 70 ] = 443; // Element.Ytterbium    = 70 = Yb
        FACTOR[ 69 ] = 449; // Element.Thulium      = 69 = Tm
        FACTOR[  3 ] = 457; // Element.Lithium      = 3 = Li
        FACTOR[ 21 ] = 461; // Element.Scandium     = 21 = Sc
        FACTOR[ 37 ] = 463; // Element.Rubidium     = 37 = Rb
        FACTOR[  2 ] = 467; // Element.Helium       = 2 = He
        FACTOR[ 10 ] = 479; // Element.Neon         = 10 = Ne
        FACTOR[ 18 ] = 487; // Element.Argon        = 18 = Ar
        FACTOR[ 36 ] = 491; // Element.Krypton      = 36 = Kr
        FACTOR[ 38 ] = 499; // Element.Strontium    = 38 = Sr
        FACTOR[ 43 ] = 503; // Element.Technetium   = 43 = Tc
        FACTOR[ 54 ] = 509; // Element.Xenon        = 54 = Xe
        FACTOR[ 61 ] = 521; // Element.Promethium   = 61 = Pm
        FACTOR[ 84 ] = 523; // Element.Polonium     = 84 = Po
        FACTOR[ 85 ] = 541; // Element.Astatine     = 85 = At
        FACTOR[ 86 ] = 547; // Element.Radon        = 86 = Rn
        FACTOR[ 87 ] = 557; // Element.Francium     = 87 = Fr
        FACTOR[ 88 ] = 563; // Element.Radium       = 88 = Ra
        FACTOR[ 89 ] = 569; // Element.Actinium     = 89 = Ac
        FACTOR[ 91 ] = 571; // Element.Protactinium = 91 = Pa
        FACTOR[ 93 ] = 577; // Element.Neptunium    = 93 = Np
        FACTOR[ 94 ] = 587; // Element.Plutonium    = 94 = Pu
        FACTOR[ 95 ] = 593; // Element.Americium    = 95 = Am
        FACTOR[ 96 ] = 599; // Element.Curium       = 96 = Cm
        FACTOR[ 97 ] = 601; // Element.Berkelium    = 97 = Bk
        FACTOR[ 98 ] = 607; // Element.Californium  = 98 = Cf
        FACTOR[ 99 ] = 613; // Element.Einsteinium  = 99 = Es
        FACTOR[100 ] = 617; // Element.Fermium      = 100 = Fm
        FACTOR[101 ] = 619; // Element.Mendelevium  = 101 = Md
        FACTOR[102 ] = 631; // Element.Nobelium     = 102 = No
        FACTOR[103 ] = 641; // Element.Lawrencium   = 103 = Lr
        FACTOR[104 ] = 643; // Element.Rutherfordium= 104 = Rf
        FACTOR[105 ] = 647; // Element.Dubnium      = 105 = Db
    }

    static {
        // Indexed by MolBond type: types 0 and 1 weigh 1, 2 and 3 weigh themselves, aromatic
        // weighs 5, and higher indices weigh 1; an index of 15 or more would fall outside the
        // table.
        BONDFACTOR = new int[BOND_TYPES];
        BONDFACTOR[0]  = 1;
        BONDFACTOR[1]  = 1;
        BONDFACTOR[2]  = 2;
        BONDFACTOR[3]  = 3;
        BONDFACTOR[4]  = 5; //aromatic bond
        for ( int i = 5; i < BOND_TYPES; i++ )
            BONDFACTOR[i] = 1;
    }

    private static final int[] POS;

    static {
        // Only the ring topology bit reads this table, at index ring length minus 2; for example,
        // a six-ring uses POS[4] = 17. From index 12 on, values follow the same int recurrence as
        // RND1 and wrap on overflow.
        POS = new int[MAX_CHAIN_LENGTH];
        POS[0] = 1;
        POS[1] = 7;
        POS[2] = 11;
        POS[3] = 13;
        POS[4] = 17;
        POS[5] = 19;
        POS[6] = 23;
        POS[7] = 29;
        POS[8] = 31;
        POS[9] = 37;
        POS[10] = 41;
        POS[11] = 2743821;
        for ( int i = 12; i < MAX_CHAIN_LENGTH; i++) {
            POS[i] = 1664525 * POS[i - 1] + 1013904223;
        }
    }

    private static final int[] RND1;

    static {
        // Position weights for calcSumm1, produced by the linear congruential step in int
        // arithmetic, so entries wrap modulo 2^32 and may be negative.
        RND1 = new int[MAX_CHAIN_LENGTH];
        RND1[0] = 2743821;
        for ( int i = 1; i < MAX_CHAIN_LENGTH; i++ )
            RND1[i] = 1664525 * RND1[i - 1] + 1013904223;
    }

    private static final int[] RND;

    static {
        // Continues the RND1 sequence from its last entry, so calcSumm2 uses weights that do not
        // overlap those of calcSumm1.
        RND = new int[MAX_CHAIN_LENGTH];
        RND[0] = RND1[MAX_CHAIN_LENGTH - 1];
        for ( int i = 1; i < MAX_CHAIN_LENGTH; i++ )
            RND[i] = 1664525 * RND[i - 1] + 1013904223;
    }

    private final boolean       calculateRings = true;

    /**
     * Extra multipliers that keep branch, aromatic ring and nonaromatic ring hashes apart from one
     * another; they continue the prime sequence past the largest element factor.
     */
    private static final int    BRANCH_THREE = 653;
    private static final int    AROMRING = 661;
    private static final int    NONAROMRING = 673;

    /**
     * Explicit stacks holding the atoms and bonds of the path currently being walked; each gWalk
     * overload pushes on entry and pops before returning, so the counts return to their earlier
     * values. Because bonds are pushed before their end atom, usedb_count is usedn_count - 1
     * inside the atom walk.
     */
    private final MolBond[] usedb = new MolBond[MAX_CHAIN_LENGTH]; //path to be walked
    private final MolAtom[] usedn = new MolAtom[MAX_CHAIN_LENGTH]; //path to be walked
    private int usedb_count = 0;
    private int usedn_count = 0;

    public ScreenMol2(Molecule m, int numberOfBytes) {
        this(m, numberOfBytes, null);
    }

    public ScreenMol2(Molecule m, int numberOfBytes, int[] aidxs) {
        // The fingerprint length is fixed here; setMol clears the array but keeps its size.
        fingerprint = new byte[numberOfBytes];
        prime = ScreenMol.findPrime(numberOfBytes * 8);
        partialFP = false;
        setStandardizedMol(m);
        // Indices outside 0 to atomCount - 1 are ignored, so an array of only invalid indices
        // leaves partialFP false and yields a full fingerprint.
        if (aidxs != null) {
            int ac = graph.getAtomCount();
            atomSet = new BitSet(ac);
            for (int i = 0; i < aidxs.length; i++) {
                int idx = aidxs[i];
                if (idx >= 0 && idx < ac) {
                    atomSet.set(idx);
                    partialFP = true;
                }
            }
        }
        // The check runs on the standardized molecule, after setStandardizedMol has replaced mol.
        if (mol instanceof Supergraph) {
            setPathFilter(new SupergraphPathFilter((Supergraph) mol));
        }
    }

    private void setStandardizedMol(Molecule m) {
        //Molecule is standardized
        mol = ScreenMol.standardizeMolecule(m);
        // For an RgMolecule only the root structure is walked; every other molecule is walked as
        // itself.
        graph = getRootIfNeeded(mol);
    }


    /**
     * Calculates the path, recursive SMARTS and ring bits into the fingerprint and returns it.
     * The bits are added to the stored fingerprint, so there is no reason to call this function several times.
     */
    public byte[] getFingerprint(int numberOfEdges, int numberOfOnes) {
        // Path bits come first; each later step only ORs more bits into the same array.
        addPathInfo(numberOfEdges, numberOfOnes);
        // Fragment fingerprints are computed with rings enabled, whatever rings this instance has.
        addRecursiveFp(graph, fingerprint, numberOfOnes, numberOfEdges);
        // Has no effect unless setRings was called with both lists, as the static fingerprint
        // method does when calcWithRings is true.
        ringcalculation();
        return fingerprint;
    }

    private void addPathInfo(int numberOfEdges, int numberOfOnes) {
        int count = graph.getAtomCount();
        // Every atom starts its own walk, so a path is seen once from each end; calcSumm1 folds
        // positions symmetrically, which makes both directions give the same summa1.
        for( int i = 0; i < count; i++) {
            usedn_count = 0;
            usedb_count = 0;
            // Starting values: summa1 is replaced by calcSumm1 whenever a bit is set, and summa2
            // accumulates from 0 along the path.
            gWalk(graph.getAtom(i),numberOfEdges, numberOfOnes, 1, 0);
        }
    }

    private void addRecursiveFp(MoleculeGraph cg, byte[] fp, int numberOfOnes, int numberOfEdges) {
        // Only a graph that is a Molecule exposes query strings; any other root graph contributes
        // no fragment bits.
        if (!(cg instanceof Molecule)) {
            return;
        }
        Molecule cgMol = (Molecule) cg;
        for (int i = 0; i < cgMol.getAtomCount(); i++) {
            String querystr = cgMol.getAtom(i).getQueryString();
            // Atoms without a query string are skipped; a string that fails to parse is treated
            // the same, so a bad query adds nothing and raises nothing.
            if (querystr != null) {
                StringReader sr = new StringReader(querystr);
                SmartsAtomTreeParser parser = new SmartsAtomTreeParser(sr);
                SimpleNode node;
                try {
                    node = parser.parseSmartsAtomExpression();
                } catch (ParseException e) {
                    node = null;
                }
                if (node != null) {
                    addRecursiveFpFromExpression(node, fp, numberOfOnes, numberOfEdges);
                }
            }
        }
    }

    private void addRecursiveFpFromExpression(SimpleNode node, byte[] fp, int numberOfOnes, int numberOfEdges) {
        // Only node ids 1, 2 and 8 contribute; every other node, together with its whole subtree,
        // is ignored.
        switch (node.getId()) {
            // Descends into each child, so fragments nested under this node are each ORed in
            // independently.
            case 1:
                for (int i = 0; i < node.jjtGetNumChildren(); i++) {
                    addRecursiveFpFromExpression((SimpleNode) node.jjtGetChild(i), fp, numberOfOnes, numberOfEdges);
                }
                break;
            case 2:
                addRecursiveFpFromOrExpr(node, fp, numberOfOnes, numberOfEdges);
                break;
            // The node value is imported as a molecule and fingerprinted with the same byte
            // length, edge count and ones count, so the result can be ORed bit for bit.
            case 8:
                try {
                    Molecule nodeMol = MolHandlerBase.importMol(node.getValue(), true);
                    byte[] recFp = fingerprint(nodeMol, fp.length, numberOfEdges, numberOfOnes, true);
                    or(fp, recFp);
                } catch (MolFormatException e) {
                    // unable to parse $() - to be safe, fp must not be modified
                }
                break;
        }
    }

    /**
     * Adds only bits common to all alternatives, and only when every child is a $() fragment.
     * childFp starts as all ones. If a child fails to parse, nothing is added; if there is no
     * child, every bit of fp is set.
     */
    private void addRecursiveFpFromOrExpr(SimpleNode node, byte[] fp, int numberOfOnes, int numberOfEdges) {
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            SimpleNode child = (SimpleNode) node.jjtGetChild(i);
            // A single child with another id aborts before any fragment is parsed, leaving fp
            // untouched.
            if (child.getId() != 8) {
                return;
            }
        }
        byte[] childFp = new byte[fp.length];
        // Starting from all ones makes the repeated AND produce the intersection; for example,
        // child prints 1100 and 1010 leave 1000.
        Arrays.fill(childFp, (byte) 255);
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            SimpleNode child = (SimpleNode) node.jjtGetChild(i);
            try {
                Molecule childMol = MolHandlerBase.importMol(child.getValue(), true);
                byte[] recFp = fingerprint(childMol, fp.length, numberOfEdges, numberOfOnes, true);
                and(childFp, recFp);
            } catch (MolFormatException e) {
                return; // unable to parse $() - to be safe, fp must not be modified
            }
        }
        // Reached only when every child parsed, so a failure partway discards the partial
        // intersection.
        or(fp, childFp);
    }

    private void gWalk(MolAtom node, int edgeno, int numberOfOnes, long summa1, long summa2) {
        MolAtom nextnode = null;
        // The atom is pushed even if it is rejected below, because the pop at the end of the
        // method runs in every case.
        usedn[usedn_count++] = node; //add node to the walked nodes
        // Continues only if the atom is a non-hydrogen with atomic number 1 to 117, reached over a
        // bond of type SINGLE to AROMATIC (or is the start atom), and does not already occur on
        // the path; this keeps every path simple.
        if (useNode(node, usedb_count > 0 ? usedb[usedb_count-1] : null, true) && !recurrency(usedn, usedn_count)) {
            // In partial mode, bits are set only for paths whose current end atom is selected, but
            // the walk still passes through unselected atoms so longer paths can reach selected
            // ones.
            boolean setbit = (!partialFP || atomSet.get(graph.indexOf(node)));
            if (setbit) {
                // The hash reads bond types as they are at this moment, so a bond relabelled as
                // aromatic by a caller is hashed as aromatic.
                summa1 = calcSumm1(usedn, usedn_count, usedb, usedb_count);
                setBit(summa1, fingerprint, prime);
            }
            // Branch bits need numberOfOnes above 1 and at least two edges still allowed.
            if (setbit && (numberOfOnes > 1) && edgeno > 1) {
                calcBranchingType1(summa1, usedn, usedn_count, usedb, usedb_count, fingerprint, prime, ignoreH);
            }
            // When this block is skipped, the unchanged summa2 is passed to the children, so only
            // atoms where bits were set add to it.
            if (setbit && (numberOfOnes > 2)) {
                summa2 = calcSumm2(summa2);
                setBit(summa2, fingerprint, prime);
            }
            if (setbit && (numberOfOnes > 3)) {
                // For example, numberOfOnes 5 calls generateMoreBit(3): the first bit of each
                // chain is summa1 or summa2 itself, which is already set, so the only new position
                // is randq1(summa1).
                generateMoreBit(numberOfOnes - 2, summa1, summa2);
            }
            // edgeno counts the bonds still allowed; each bond overload passes edgeno - 1 to the
            // next atom.
            if (edgeno > 0) {
                //TODO: speed up contains() function on MolBond-s
                int count = node.getBondCount();
                for (int i = 0; i < count; i++) {
                    MolBond bond = node.getBond(i);
                    // Skips the bond the walk arrived by, and any other bond already on the path,
                    // by identity.
                    if (!contains(bond)) {
                        nextnode = bond.getOtherAtom(node);
                        if (filter == null || filter.isCompatible(nextnode, usedn, usedn_count)) {
                            int logarom = 0;
                            if (filter != null) {
                                // At the start atom there is no previous bond, so the filter can
                                // only flag the first bond as ambiguous; otherwise it judges the
                                // previous atom, current atom, next atom and both bonds together.
                                if (usedn_count < 2) {
                                    logarom = filter.isAmbiguousAromaticBond(bond) ? AROM_ANY : AROM_ORIG;
                                } else {
                                    logarom = filter.getLogicalAromaticity(usedn[usedn_count - 2], node, nextnode, usedb[usedb_count-1], bond);
                                }
                            }
                            switch (logarom) {
                                case AROM_ORIG:
                                    gWalk(bond, nextnode, edgeno, numberOfOnes, summa1, summa2);
                                    break;
                                case AROM_ANY:
                                    // Walks the path twice: once with the bond relabelled as
                                    // aromatic and once with its stored type, so the bits for both
                                    // readings are set.
                                    gWalk(bond, MolBond.AROMATIC, bond.getType(), nextnode, edgeno, numberOfOnes, summa1, summa2);
                                    break;
                                case AROM_SAME:
                                    MolBond pbond = usedb[usedb_count - 1];
                                    int type = -1;
                                    int set = -1;
                                    // Set sequence 63 is the marker that gWalk(bond, type1, type2,
                                    // ...) and these branches put on a bond while it is
                                    // relabelled; if the previous bond carries it, this bond is
                                    // relabelled as aromatic as well. If not, the bond is walked
                                    // with its stored type.
                                    if (pbond.getSetSeq() == 63) {
                                        type = bond.getType();
                                        set = bond.getSetSeq();
                                        mySetType(bond, MolBond.AROMATIC);
                                        bond.setSetSeq(63);
                                    }
                                    gWalk(bond, nextnode, edgeno, numberOfOnes, summa1, summa2);
                                    // type stays -1 when nothing was relabelled, so restoring
                                    // happens only after a relabel.
                                    if (type != -1) {
                                        mySetType(bond, type);
                                        bond.setSetSeq(set);
                                    }
                                    break;
                                case AROM_IMPLIES_AROM:
                                    pbond = usedb[usedb_count - 1];
                                    // If the previous bond is relabelled, this bond is walked only
                                    // as aromatic; otherwise both readings are walked.
                                    if (pbond.getSetSeq() == 63) {
                                        type = bond.getType();
                                        set = bond.getSetSeq();
                                        mySetType(bond, MolBond.AROMATIC);
                                        bond.setSetSeq(63);
                                        gWalk(bond, nextnode, edgeno, numberOfOnes, summa1, summa2);
                                        mySetType(bond, type);
                                        bond.setSetSeq(set);
                                    } else {
                                        gWalk(bond, MolBond.AROMATIC, bond.getType(), nextnode, edgeno, numberOfOnes, summa1, summa2);
                                    }
                                    break;
                                case NONAROM_IMPLIES_NONAROM:
                                    pbond = usedb[usedb_count - 1];
                                    // Mirror of the previous case: if the previous bond is
                                    // relabelled, both readings are walked; otherwise only the
                                    // stored type is walked.
                                    if (pbond.getSetSeq() == 63) {
                                        gWalk(bond, MolBond.AROMATIC, bond.getType(), nextnode, edgeno, numberOfOnes, summa1, summa2);
                                    } else {
                                        gWalk(bond, nextnode, edgeno, numberOfOnes, summa1, summa2);
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }
        // Pops the atom pushed on entry, including when the atom was rejected.
        usedn_count--;
    }

    /**
     * Writes the type straight into the flag bits, leaving all other flag bits unchanged, so
     * restoring with the saved type and set sequence undoes the change exactly.
     */
    private static void mySetType(MolBond bond, int type) {
        int flags = bond.getFlags();
        bond.setFlags((flags &~ MolBond.TYPE_MASK) | (type & MolBond.TYPE_MASK));
    }

    /**
     * Pushes the bond and walks the rest of the path twice with the same edge budget; the caller
     * passes the stored type as type2, so the bond ends in its original state.
     */
    private void gWalk(MolBond bond, int type1, int type2, MolAtom node, int edgeno, int numberOfOnes, long summa1, long summa2) {
        usedb[usedb_count++] = bond; //add bond to treated bonds
        int set = bond.getSetSeq();
        mySetType(bond, type1);
        // The marker lets the AROM_SAME, AROM_IMPLIES_AROM and NONAROM_IMPLIES_NONAROM branches
        // further down the path detect that this bond is in its relabelled pass.
        bond.setSetSeq(63);
        gWalk(node, edgeno - 1, numberOfOnes, summa1, summa2);
        // The second pass restores the saved set sequence before walking, so deeper bonds see this
        // bond as unmarked.
        mySetType(bond, type2);
        bond.setSetSeq(set);
        gWalk(node, edgeno - 1, numberOfOnes, summa1, summa2);
        usedb_count--;
    }


    /**
     * Plain step: pushes the bond, walks to the next atom with one edge fewer, then pops.
     */
    private void gWalk(MolBond edge, MolAtom node, int edgeno, int numberOfOnes, long summa1, long summa2) {
        usedb[usedb_count++] = edge; //add bond to treated bonds
        gWalk(node, edgeno - 1, numberOfOnes, summa1, summa2);
        usedb_count--;
    }

    /**
     * Linear identity scan over the current path only, so its cost grows with path length.
     */
    private boolean contains(MolBond edge) {
        for (int x = 0; x < usedb_count; x++) {
            if (usedb[x] == edge) {
                return true;
            }
        }
        return false;
    }

    public void setMol(Molecule m) {
        setStandardizedMol(m);
        // Only the fingerprint is cleared; the ring lists, atom subset and path filter stay as
        // they were, so rings for the new molecule must be supplied again through setRings.
        fingerprint = new byte[fingerprint.length];
    }

    /**
     * The first argument fills the nonaromatic list and the second the aromatic list; ring bits
     * need both to be non-null.
     */
    public void setRings(int[][] nr, int[][] ar) {
        nonaromrings = nr;
        aromrings = ar;
    }

    public void setPathFilter(PathFilter filter) {
        this.filter = filter;
    }

    /**
     * Folds positions from both ends, so weights mirror around the middle and a path hashes the
     * same in either direction. For atoms C-C-O with single bonds, the atoms get positions 0, 1, 0
     * and the two bonds get 0, 0, giving RND1[0]*43 + RND1[1]*43 + RND1[0]*53 + 2*RND1[0]*1, the
     * same sum as for O-C-C.
     */
    private static long calcSumm1(MolAtom[] usedn, int usedn_count, MolBond[] usedb, int usedb_count) {
        long sum = 0;
        int nSize = (usedn_count >= MAX_CHAIN_LENGTH ? MAX_CHAIN_LENGTH -1 : usedn_count);
        for (int i = 0; i < nSize; i++) {
            //node only
            final MolAtom atom = usedn[i];
            // Each product is computed in int and may wrap before it is added to the long sum.
            final int pos = ((i < (nSize + 1) / 2) ? i : (nSize - 1 - i));
            int number = atom.getAtno();
            sum += RND1[pos] * FACTOR[number];
        }
        int bSize = Math.min(usedb_count, MAX_CHAIN_LENGTH);
        for (int i = 0; i < bSize; i++) {
            final MolBond bond = usedb[i];
            final int pos = ((i < (bSize + 1) / 2) ? i : (bSize - 1 - i));
            int t = bond.getType();
            sum += RND1[pos] * BONDFACTOR[t];
        }
        return sum;
    }

    private long calcSumm2(long sum2) {
        // Adds only the newest atom and newest bond, weighted by their index from the path start,
        // so unlike summa1 the result depends on direction and on which earlier atoms added to
        // summa2.
        int nSizeMinusOne = ((usedn_count - 1 >= MAX_CHAIN_LENGTH) ? (MAX_CHAIN_LENGTH - 1) : (usedn_count - 1));
        MolAtom atom = usedn[nSizeMinusOne];
        int number = atom.getAtno();
        number = (number >= ELEMENT_COUNT) ? 0 : number;
        sum2 += RND[nSizeMinusOne] * FACTOR[number];
        int bSize = Math.min(usedb_count, MAX_CHAIN_LENGTH);
        if (bSize > 0) {
            MolBond bond = usedb[bSize - 1];
            number = bond.getType();
            sum2 += RND[bSize - 1] * BONDFACTOR[number];
        }
        return sum2;
    }

    /**
     * Hashes pairs of neighbours at the path's end atom, other than the atom the path came from.
     * The hash multiplies the path hash, BRANCH_THREE, the factors of the end atom and the
     * previous atom, the incoming bond, both neighbours and both of their bonds. Since the result
     * is a product, the order within a pair does not matter.
     */
    private static void calcBranchingType1(long sum1, MolAtom[] usedn, int usedn_count, MolBond[] usedb, int usedb_count, byte[] fingerprint, int prim, boolean ignoreH) {
        if (usedn_count - 2 < 0) {
            return;
        }
        final MolAtom center = usedn[usedn_count - 1];
        final int l = center.getBondCount();
        final MolAtom prev = usedn[usedn_count - 2];
        int prevNodeIdx = -1;
        // Locates the previous atom in the end atom's ligand list; ligand i and bond i are read at
        // the same index throughout this method.
        for (int i = 0; i < l; i++) {
            if (center.getLigand(i) == prev) {
                prevNodeIdx = i;
                break;
            }
        }
        if (prevNodeIdx < 0) {
            return;
        }
        // For a two-atom path the path hash is replaced by 1. For example, a carbon reached from a
        // carbon over a single bond, with two singly bonded oxygens, gives 653*43*43*53*53.
        if (usedn_count == 2) {
            sum1 = 1;
        }
        int atno0 = center.getAtno();
        atno0 = atno0 >= ELEMENT_COUNT ? 0 : atno0;
        int atno3 = prev.getAtno();
        atno3 = atno3 >= ELEMENT_COUNT ? 0 : atno3;
        int bond3 = usedb[usedb_count - 1].getType();
        // This long product, and the one below, may exceed the long range and wrap; setBit still
        // maps the result to a valid position.
        long fixedFactor = sum1 * BRANCH_THREE * FACTOR[atno0]
                * FACTOR[atno3] * BONDFACTOR[bond3];
        // Neighbours are visited cyclically, starting just after the previous atom and ending
        // before it, so the previous atom is never part of a pair. With fewer than three bonds, no
        // pair exists and no bit is set.
        for (int i = 1; i < l; i++) {
            final int idx1 = (i + prevNodeIdx) % l;
            final MolAtom node1 = center.getLigand(idx1);
            int atno1 = node1.getAtno();
            atno1 = atno1 >= ELEMENT_COUNT ? 0 : atno1;
            final MolBond bond1 = center.getBond(idx1);
            final int bondType1 = bond1.getType();
            if (!useNode(node1, bond1, ignoreH)) {
                continue;
            }
            // j starts after i, so each unordered pair is hashed once; neighbours that fail
            // useNode are skipped on either side.
            for (int j = i + 1; j < l; j++) {
                final int idx2 = (j + prevNodeIdx) % l;
                final MolAtom node2 = center.getLigand(idx2);
                int atno2 = node2.getAtno();
                atno2 = atno2 >= ELEMENT_COUNT ? 0 : atno2;
                final MolBond bond2 = center.getBond(idx2);
                if (!useNode(node2, bond2, ignoreH)) {
                    continue;
                }
                int bondType2 = bond2.getType();
                final long summa1 = fixedFactor * FACTOR[atno1]
                        * FACTOR[atno2]
                        * BONDFACTOR[bondType1]
                        * BONDFACTOR[bondType2];
                setBit(summa1, fingerprint, prim);
            }
        }
    }

    /**
     * The atom must pass checkAny, and it must also not be hydrogen whenever ignoreH is set.
     */
    private static boolean useNode(MolAtom node, MolBond bond, boolean ignoreH) {
        return checkAny(node, bond) && (!ignoreH || node.getAtno() != 1);
    }

    /**
     * Checks only whether the newest atom already occurs earlier on the path; the atoms before it
     * were already checked when they were pushed.
     */
    private static boolean recurrency(MolAtom[] nodelist, int l) {
        MolAtom r = nodelist[l - 1];
        int i = l - 2;
        while (i >= 0) {
            final MolAtom n = nodelist[i];
            if (n == r) {
                return true;
            }
            i--;
        }
        return false;
    }

    private static int abs(int a) {
        return (a < 0) ? (-a) : a;
    }

    private static long abs(long a) {
        return (a < 0) ? (-a) : a;
    }

    /**
     * The first loop sets (numberOfOnes + 1) / 2 bits and the second numberOfOnes / 2, each
     * starting at its own hash and stepping with randq1; zero or less sets nothing.
     */
    private void generateMoreBit(int numberOfOnes, long sum1, long sum2) {
        if ( numberOfOnes > 0) {
            long random = sum1;
            long random2 = sum2;
            for ( int i = 0; i < (numberOfOnes + 1) / 2; i++) {
                setBit(random,fingerprint,prime);
                random = randq1(random);
            }
            for ( int i = 0; i < numberOfOnes / 2; i++) {
                setBit(random2,fingerprint,prime);
                random2 = randq1(random2);
            }
        }
    }

    private static void setBit(long b, byte[] fp, int l) {
        // The long remainder lies strictly between -l and l, so its absolute value is a bit index
        // from 0 to l - 1. For example, b = -17 and l = 13 give index 4, which sets mask 0x08 in
        // byte 0.
        int remain = abs((int) abs(b % l));
        fp[remain / 8] |= (1 << (7 - remain % 8));
    }

    final void ringcalculation() {
        // Both lists must have been set; otherwise no ring bit is added.
        if (aromrings == null || nonaromrings == null) {
            return;
        }
        for (int[] aromring : aromrings) {
            // The ring's own bit is skipped if any ring atom has an atomic number beyond the
            // factor table, or if any ring bond is not aromatic.
            boolean skip = isRingSkipped(aromring, new int[] {MolBond.AROMATIC});
            // The size bit is skipped if the ring contains a pseudo atom or a homology atom, which
            // isTopologyExclusion detects.
            boolean skipTopology = isRingTopologySkipped(aromring);
            // In partial mode, a ring counts only if at least one of its atoms is selected.
            boolean setbit = doesRingContainSelectedAtom(aromring);
            if (setbit && !skip) {
                // set bit for the ring itself (all atoms with all the bonds)
                long sum = getRingCheckSum(aromring, AROMRING);

                setBit(sum, fingerprint, prime);
            }
            // The size bit depends only on ring length, so aromatic and nonaromatic rings of the
            // same size set the same bit; a six-ring hashes 444853 * 17, computed in int.
            if (setbit && !skipTopology) {
                //set bit for the size of the ring (topology aspect)
                setBit(444853 * POS[aromring.length - 2], fingerprint, prime);
            }
        }
        for (int[] nonaromring : nonaromrings) {
            // Nonaromatic rings accept single, double, triple and aromatic bonds, so here the
            // ring's own bit is skipped only for other bond types or atoms beyond the table.
            boolean skip = isRingSkipped(nonaromring, new int[] {MolBond.SINGLE, MolBond.DOUBLE, MolBond.TRIPLE, MolBond.AROMATIC});
            boolean skipTopology = isRingTopologySkipped(nonaromring);
            boolean setbit = doesRingContainSelectedAtom(nonaromring);
            if (setbit && !skip) {
                // set bit for the ring itself (all atoms with all the bonds)
                long sum = getRingCheckSum(nonaromring, NONAROMRING);

                setBit(sum, fingerprint, prime);
            }
            if (setbit && !skipTopology) {
                //set bit for the size of the ring (topology aspect)
                setBit(444853 * POS[nonaromring.length - 2], fingerprint, prime);
            }
        }
    }

    /**
     * A product of element and bond factors around the cycle, times the ring kind multiplier, so
     * the result does not depend on the start atom or the direction. Benzene, for example, gives
     * 43^6 * 5^6 * 661.
     */
    private long getRingCheckSum(int[] ring, int aromaticityMultiplier) {
        long sum = 1;
        for (int j = 0; j < ring.length; j++) {
            int p;
            if (j == 0) {
                p = ring.length - 1;
            } else {
                p = j - 1;
            }
            int ringAtomIdx = ring[j];
            MolAtom atom = mol.getAtom(ringAtomIdx);
            int number = atom.getAtno();
            // Relies on isRingSkipped having already rejected atomic numbers of ELEMENT_COUNT and
            // above, because this lookup does not clamp them.
            sum *= FACTOR[number];
            MolAtom atom2 = mol.getAtom(ring[p]);
            MolBond bond = atom.getBondTo(atom2);
            number = bond.getType();
            sum *= BONDFACTOR[number];
        }
        sum *= aromaticityMultiplier;
        return sum;
    }

    /**
     * Outside partial mode every ring qualifies; otherwise a single selected ring atom is enough.
     */
    private boolean doesRingContainSelectedAtom(int[] ring) {
        if (!partialFP) {
            return true;
        }
        for (int ringAtomIdx : ring) {
            if (atomSet.get(ringAtomIdx)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true at the first excluded atom.
     */
    private boolean isRingTopologySkipped(int[] ring) {
        for (int ringAtomInd : ring) {
            if (isTopologyExclusion(mol.getAtom(ringAtomInd))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first atom beyond the factor table, or at the first ring bond, including the
     * closing bond from the last atom back to the first, whose type is not in the list.
     */
    private boolean isRingSkipped(int[] ring, int[] supportedBondTypes) {
        for (int ringArrayInd = 0; ringArrayInd < ring.length; ringArrayInd++) {
            int ringAtomInd = ring[ringArrayInd];
            if (mol.getAtom(ringAtomInd).getAtno() >= ELEMENT_COUNT) {
                return true;
            }
            int nextRingAtomInd = ring[(ringArrayInd + 1) % ring.length];
            MolBond bondToNextRingAtom = mol.getAtom(ringAtomInd).getBondTo(mol.getAtom(nextRingAtomInd));
            if (!ArrayTools.contains(supportedBondTypes, bondToNextRingAtom.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear congruential random generator step.
     */
    static long randq1(long seed) {
        // Uses the same multiplier and increment as the RND tables, but in long arithmetic, so
        // values wrap only at 64 bits.
        return 1664525 * seed + 1013904223;
    }

    /**
     * Accepts atomic numbers 1 to 117 only; a null bond marks a path's start atom and passes.
     */
    static boolean checkAny(MolAtom atom, MolBond bond) {
        int atno = atom.getAtno();
        if (atno >= ELEMENT_COUNT || atno < 1) { //atno should be in 1..117
            return false;
        }
        if (bond == null) {
            return true;
        }
        int bondtype = bond.getType();
        // Relies on the MolBond type constants from SINGLE to AROMATIC being a contiguous numeric
        // range.
        if (bondtype <= MolBond.AROMATIC && bondtype >= MolBond.SINGLE) {
            return true;
        }
        return false;
    }

    /**
     * Used only for the ring size bit; it does not block the ring's own bit or any path bits.
     */
    static boolean isTopologyExclusion(MolAtom a) {
        // exclude pseudo-atoms (dummy)
        final int atno = a.getAtno();
        if (atno == MolAtom.PSEUDO) {
            return true;
        }
        // exclude homology atoms
        if (atno == 136) {
            // Only aliases that HomologyUtil recognizes as homology, and not as atomic homology,
            // exclude the atom.
            String aliasStr = a.getAliasstr();
            boolean hom = HomologyUtil.isHomology(aliasStr) && !HomologyUtil.isAtomicHomology(aliasStr);
            if (hom) {
                return true;
            }
        }
        // other features do not exclude
        return false;
    }

    /**
     * Creates fingerprint of the given molecule, optionally with ring information.
     *
     * @param m
     * @param numberOfBytes
     * @param numberOfEdges
     * @param numberOfOnes
     * @param calcWithRings
     * @return
     */
    public static byte[] fingerprint(Molecule m, int numberOfBytes, int numberOfEdges, int numberOfOnes, boolean calcWithRings) {
        return fingerprint(m, null, numberOfBytes, numberOfEdges, numberOfOnes, calcWithRings);
    }

    /**
     * aidxs limits bits to paths ending at, or rings touching, the given atoms; null or only
     * invalid indices give a full fingerprint.
     */
    public static byte[] fingerprint(Molecule m, int[] aidxs, int numberOfBytes, int numberOfEdges, int numberOfOnes, boolean calcWithRings) {
        ScreenMol2 screen = new ScreenMol2(m, numberOfBytes, aidxs);
        if (calcWithRings) {
            // The ring search runs on m as passed, up to MAX_RING_SIZE_FOR_FP atoms per ring.
            FindAllRings allRingsSearcher = new SupergraphFindAllRings();
            allRingsSearcher.setGraph(m);
            allRingsSearcher.startRingSearch(MAX_RING_SIZE_FOR_FP, false, 0);
            int[][][] ringSets = allRingsSearcher.getAromaticAndAliphaticRings();
            // Index 0 of the result holds the aromatic rings and index 1 the aliphatic ones,
            // matching the parameter order of setRings.
            screen.setRings(ringSets[1], ringSets[0]);
        }
        return screen.getFingerprint(numberOfEdges, numberOfOnes);
    }

    /**
     * For an RgMolecule the path walk and fragment search use its root graph, while ring lookups
     * still go through mol.
     */
    private static MoleculeGraph getRootIfNeeded(Molecule mol) {
        if (mol instanceof RgMolecule) {
            RgMolecule rgMol = (RgMolecule) mol;
            return rgMol.getRoot();
        } else {
            return mol;
        }
    }

    /**
     * Bitwise union into fp; fp1 must be at least as long as fp, and every caller passes arrays of
     * equal length.
     */
    private static void or(byte[] fp, byte[] fp1) {
        for (int i = 0; i < fp.length; i++) {
            fp[i] |= fp1[i];
        }
    }

    /**
     * Bitwise intersection into fp, with the same length rule as or.
     */
    private static void and(byte[] fp, byte[] fp1) {
        for (int i = 0; i < fp.length; i++) {
            fp[i] &= fp1[i];
        }
    }
}
