/*
 * Stand-in for the toolkit's bond: not this project's code. The bond type lives in the low three
 * bits of the flags, the ring/chain query topology in bits 1024 and 2048.
 */
package beldetia.struc;

public class MolBond {

    public static final int SINGLE = 1;
    public static final int DOUBLE = 2;
    public static final int TRIPLE = 3;
    public static final int AROMATIC = 4;
    /** Query type: single or double. */
    public static final int SINGLE_OR_DOUBLE = 5;
    /** Query type: single or aromatic. */
    public static final int SINGLE_OR_AROMATIC = 6;
    /** Query type: double or aromatic. */
    public static final int DOUBLE_OR_AROMATIC = 7;
    public static final int TYPE_MASK = 7;
    /** Query topology: ring bond. */
    public static final int TOPOLOGY_RING = 1024;
    /** Query topology: chain bond. */
    public static final int TOPOLOGY_CHAIN = 2048;

    private final MolAtom atom1;
    private final MolAtom atom2;
    private int flags;
    private int setSeq;
    private boolean query;
    private String querystr;

    public MolBond(MolAtom atom1, MolAtom atom2, int type) {
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.flags = type & TYPE_MASK;
    }

    MolBond cloneBond(MolAtom a1, MolAtom a2) {
        MolBond c = new MolBond(a1, a2, 0);
        c.flags = flags;
        c.setSeq = setSeq;
        c.query = query;
        c.querystr = querystr;
        return c;
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    public MolAtom getOtherAtom(MolAtom a) {
        return a == atom1 ? atom2 : atom1;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getType() {
        return flags & TYPE_MASK;
    }

    public void setType(int type) {
        flags = (flags & ~TYPE_MASK) | (type & TYPE_MASK);
    }

    public int getSetSeq() {
        return setSeq;
    }

    public void setSetSeq(int setSeq) {
        this.setSeq = setSeq;
    }

    public boolean isQuery() {
        return query;
    }

    public void setQuery(boolean query) {
        this.query = query;
    }

    public String getQuerystr() {
        return querystr;
    }

    public void setQuerystr(String querystr) {
        this.querystr = querystr;
    }
}
