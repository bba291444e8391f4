/*
 * Stand-in for the toolkit's atom: not this project's code. Element, charge, mass number,
 * implicit hydrogens, coordinates, and the query features that SMARTS import sets.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.config.Elements;

public class MolAtom {

    /** Atom list query: the atom is one of {@link #getList()}. */
    public static final int LIST = 128;
    /** Negated atom list query: the atom is none of {@link #getList()}. */
    public static final int NOTLIST = 129;
    /** Any atom ({@code *}). */
    public static final int ANY = 131;
    /** Pseudo atom (alias only). */
    public static final int PSEUDO = 134;

    final List<MolBond> bonds = new ArrayList<>();

    private int atno;
    private int charge;
    private int massno;
    private int implicitH;
    private double x;
    private double y;
    private double z;
    private String aliasstr;
    private boolean pseudo;
    private String queryString;
    private int[] list;
    private Map<String, Integer> qprops;

    public MolAtom(int atno) {
        this.atno = atno;
    }

    MolAtom cloneAtom() {
        MolAtom c = new MolAtom(atno);
        c.charge = charge;
        c.massno = massno;
        c.implicitH = implicitH;
        c.x = x;
        c.y = y;
        c.z = z;
        c.aliasstr = aliasstr;
        c.pseudo = pseudo;
        c.queryString = queryString;
        c.list = list == null ? null : list.clone();
        c.qprops = qprops == null ? null : new HashMap<>(qprops);
        return c;
    }

    public int getAtno() {
        return atno;
    }

    public void setAtno(int atno) {
        this.atno = atno;
    }

    public String getSymbol() {
        switch (atno) {
            case ANY:
                return "*";
            case LIST:
            case NOTLIST:
                return "L";
            default:
                Elements e = Elements.ofNumber(atno);
                return e == Elements.Unknown ? "R" : e.symbol();
        }
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getMassno() {
        return massno;
    }

    public void setMassno(int massno) {
        this.massno = massno;
    }

    public int getImplicitHcount() {
        return implicitH;
    }

    public void setImplicitHcount(int h) {
        this.implicitH = h;
    }

    /**
     * The number of hydrogen atoms bonded to this atom as atoms of the graph.
     */
    public int getExplicitHcount() {
        int n = 0;
        for (int i = 0; i < bonds.size(); i++) {
            if (getLigand(i).getAtno() == 1) {
                n++;
            }
        }
        return n;
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    public MolAtom getLigand(int i) {
        return bonds.get(i).getOtherAtom(this);
    }

    public MolAtom[] getLigands() {
        MolAtom[] l = new MolAtom[bonds.size()];
        for (int i = 0; i < l.length; i++) {
            l[i] = getLigand(i);
        }
        return l;
    }

    public MolBond getBondTo(MolAtom other) {
        for (MolBond b : bonds) {
            if (b.getOtherAtom(this) == other) {
                return b;
            }
        }
        return null;
    }

    public boolean hasAromaticBond() {
        for (MolBond b : bonds) {
            if (b.getType() == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setXYZ(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String getAliasstr() {
        return aliasstr;
    }

    public void setAliasstr(String aliasstr) {
        this.aliasstr = aliasstr;
    }

    public boolean isPseudo() {
        return pseudo;
    }

    public void setPseudo(boolean pseudo) {
        this.pseudo = pseudo;
    }

    /**
     * A query atom carries a query string, an atom list, query properties, or a query atomic
     * number (list, any).
     */
    public boolean isQuery() {
        return queryString != null || list != null || qprops != null || pseudo
                || atno == LIST || atno == NOTLIST || atno == ANY;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public int[] getList() {
        return list;
    }

    public void setList(int[] list) {
        this.list = list;
    }

    /**
     * @return the query property's value, or -1 when it is not set
     */
    public int getQPropAsInt(String key) {
        Integer v = qprops == null ? null : qprops.get(key);
        return v == null ? -1 : v;
    }

    public void setQProp(String key, int value) {
        if (qprops == null) {
            qprops = new HashMap<>();
        }
        qprops.put(key, value);
    }
}
