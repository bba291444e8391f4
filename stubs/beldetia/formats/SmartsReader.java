/*
 * Part of the stand-in importer, not this project's code: reads the SMARTS subset that the MACCS
 * key search handles into query atoms and bonds, and remembers the text each query was read from.
 * Elements are compared by atomic number; lowercase (aromatic) elements also require an aromatic
 * atom. Bracket expressions it cannot map to atom features are kept as the atom's query string.
 */
package beldetia.formats;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openscience.cdk.config.Elements;

final class SmartsReader {

    private static final String BOND_CHARS = "-=#:~@!/\\,;&";

    private final String smarts;
    private final QueryMolecule mol;
    private final Map<Integer, RingOpening> rings = new HashMap<>();
    private int pos;

    private SmartsReader(String smarts) {
        this.smarts = smarts;
        this.mol = new QueryMolecule(smarts);
    }

    /**
     * Reads a SMARTS into a query molecule.
     *
     * @throws MolFormatException when the text is not SMARTS of the supported subset
     */
    static Molecule read(String smarts) throws MolFormatException {
        if (smarts == null || smarts.isEmpty()) {
            throw new MolFormatException("Empty SMARTS");
        }
        return new SmartsReader(smarts).parse();
    }

    /**
     * @return the SMARTS the query molecule was read from, or null when it was not read from SMARTS
     */
    static String sourceOf(Molecule m) {
        return m instanceof QueryMolecule ? ((QueryMolecule) m).smarts : null;
    }

    private Molecule parse() throws MolFormatException {
        Deque<MolAtom> branches = new ArrayDeque<>();
        MolAtom prev = null;
        String bond = null;
        char last = 0;
        while (pos < smarts.length()) {
            char c = smarts.charAt(pos);
            if (c == '(') {
                if (prev == null || bond != null || last == '(') {
                    throw error("branch without a preceding atom");
                }
                branches.push(prev);
                pos++;
            } else if (c == ')') {
                if (branches.isEmpty() || last == '(' || bond != null) {
                    throw error("unbalanced or empty branch");
                }
                prev = branches.pop();
                pos++;
            } else if (c == '.') {
                if (prev == null || bond != null || !branches.isEmpty()) {
                    throw error("misplaced '.'");
                }
                prev = null;
                pos++;
            } else if (BOND_CHARS.indexOf(c) >= 0) {
                if (prev == null || bond != null) {
                    throw error("bond without a preceding atom");
                }
                int start = pos;
                while (pos < smarts.length() && BOND_CHARS.indexOf(smarts.charAt(pos)) >= 0) {
                    pos++;
                }
                bond = smarts.substring(start, pos);
            } else if (Character.isDigit(c) || c == '%') {
                if (prev == null) {
                    throw error("ring closure without a preceding atom");
                }
                ringClosure(prev, readRingNumber(), bond);
                bond = null;
            } else {
                MolAtom a = readAtom();
                mol.add(a);
                if (prev != null) {
                    mol.add(makeBond(prev, a, bond));
                }
                bond = null;
                prev = a;
            }
            last = c;
        }
        if (bond != null) {
            throw error("dangling bond");
        }
        if (!branches.isEmpty()) {
            throw error("unclosed branch");
        }
        if (!rings.isEmpty()) {
            throw error("unclosed ring bond");
        }
        if (mol.getAtomCount() == 0) {
            throw error("no atoms");
        }
        return mol;
    }

    private MolFormatException error(String what) {
        return new MolFormatException("Invalid SMARTS " + smarts + ": " + what + " at " + pos);
    }

    private int readRingNumber() throws MolFormatException {
        if (smarts.charAt(pos) == '%') {
            if (pos + 2 >= smarts.length() || !Character.isDigit(smarts.charAt(pos + 1))
                    || !Character.isDigit(smarts.charAt(pos + 2))) {
                throw error("ring number after '%' needs two digits");
            }
            pos += 3;
            return Integer.parseInt(smarts.substring(pos - 2, pos));
        }
        return smarts.charAt(pos++) - '0';
    }

    private void ringClosure(MolAtom atom, int number, String bond) throws MolFormatException {
        RingOpening open = rings.remove(number);
        if (open == null) {
            rings.put(number, new RingOpening(atom, bond));
            return;
        }
        if (open.atom == atom || open.atom.getBondTo(atom) != null) {
            throw error("ring bond " + number + " closes on a bonded atom");
        }
        if (open.bond != null && bond != null && !open.bond.equals(bond)) {
            throw error("ring bond " + number + " has two different bond types");
        }
        mol.add(makeBond(open.atom, atom, bond != null ? bond : open.bond));
    }

    // Atoms

    private MolAtom readAtom() throws MolFormatException {
        char c = smarts.charAt(pos);
        if (c == '[') {
            int end = closingBracket(pos);
            String text = smarts.substring(pos, end + 1);
            pos = end + 1;
            return bracketAtom(text);
        }
        pos++;
        switch (c) {
            case '*':
                return new MolAtom(MolAtom.ANY);
            case 'A':
                return aromaticAny(0);
            case 'a':
                return aromaticAny(1);
            case 'C':
                if (pos < smarts.length() && smarts.charAt(pos) == 'l') {
                    pos++;
                    return new MolAtom(17);
                }
                return new MolAtom(6);
            case 'B':
                if (pos < smarts.length() && smarts.charAt(pos) == 'r') {
                    pos++;
                    return new MolAtom(35);
                }
                return new MolAtom(5);
            case 'N':
                return new MolAtom(7);
            case 'O':
                return new MolAtom(8);
            case 'P':
                return new MolAtom(15);
            case 'S':
                return new MolAtom(16);
            case 'F':
                return new MolAtom(9);
            case 'I':
                return new MolAtom(53);
            case 'b':
            case 'c':
            case 'n':
            case 'o':
            case 'p':
            case 's':
                MolAtom a = new MolAtom(Elements.ofString(String.valueOf(c)).number());
                a.setQProp("a", 1);
                return a;
            default:
                pos--;
                throw error("unknown atom '" + c + "'");
        }
    }

    private static MolAtom aromaticAny(int aromatic) {
        MolAtom a = new MolAtom(MolAtom.ANY);
        a.setQProp("a", aromatic);
        return a;
    }

    /**
     * @return the index of the ']' closing the bracket opened at {@code open}
     */
    private int closingBracket(int open) throws MolFormatException {
        int depth = 0;
        for (int i = open; i < smarts.length(); i++) {
            char c = smarts.charAt(i);
            if (c == '[' || c == '(') {
                depth++;
            } else if (c == ']' || c == ')') {
                depth--;
                if (depth == 0) {
                    if (c != ']') {
                        break;
                    }
                    return i;
                }
            }
        }
        pos = open;
        throw error("unbalanced bracket");
    }

    /**
     * Maps a bracket atom: element, element list, negated elements, H count ("H"), ring ("R") and
     * aromaticity ("a") become atom features; the rest stays as the atom's query string.
     */
    private MolAtom bracketAtom(String text) throws MolFormatException {
        String body = text.substring(1, text.length() - 1);
        if (body.isEmpty()) {
            throw error("empty bracket atom " + text);
        }
        BracketAtom b = new BracketAtom();
        List<String> residue = new ArrayList<>();
        for (String part : split(body, ';')) {
            List<String> alts = split(part, ',');
            if (alts.size() > 1) {
                List<List<Primitive>> list = new ArrayList<>();
                for (String alt : alts) {
                    list.add(primitives(alt));
                }
                if (!b.addList(list)) {
                    residue.add(part);
                }
            } else {
                for (Primitive p : primitives(part)) {
                    if (!b.add(p)) {
                        residue.add(p.text);
                    }
                }
            }
        }
        MolAtom a = b.toAtom();
        if (a == null) {
            // Not expressible as atom features: the whole text is the query.
            a = new MolAtom(MolAtom.ANY);
            a.setQueryString(text);
        } else if (!residue.isEmpty()) {
            a.setQueryString(b.used ? "[" + join(residue) + "]" : text);
        }
        return a;
    }

    private static String join(List<String> pieces) {
        boolean or = false;
        for (String p : pieces) {
            or |= p.indexOf(',') >= 0;
        }
        return String.join(or ? ";" : "", pieces);
    }

    /**
     * Splits at the separator outside of recursive SMARTS.
     */
    private List<String> split(String s, char sep) throws MolFormatException {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == sep && depth == 0) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        for (String p : parts) {
            if (p.isEmpty()) {
                throw error("empty term in atom expression " + s);
            }
        }
        return parts;
    }

    private enum Kind { ELEMENT, HCOUNT, RING, AROMATIC, ALIPHATIC, ANY, OTHER }

    private static final class Primitive {
        final Kind kind;
        final boolean negated;
        final int value;
        final boolean aromatic;
        final String text;

        Primitive(Kind kind, boolean negated, int value, boolean aromatic, String text) {
            this.kind = kind;
            this.negated = negated;
            this.value = value;
            this.aromatic = aromatic;
            this.text = text;
        }
    }

    /**
     * Reads the primitives of a conjunction ('&' or juxtaposition) inside a bracket atom.
     */
    private List<Primitive> primitives(String s) throws MolFormatException {
        List<Primitive> prims = new ArrayList<>();
        boolean element = false;
        int i = 0;
        while (i < s.length()) {
            int start = i;
            int bangs = 0;
            while (i < s.length() && s.charAt(i) == '!') {
                bangs++;
                i++;
            }
            if (i >= s.length()) {
                throw error("'!' without a primitive in " + s);
            }
            boolean neg = bangs % 2 == 1;
            char c = s.charAt(i);
            Kind kind = Kind.OTHER;
            int value = 0;
            boolean aromatic = false;
            if (c == '$') {
                if (i + 1 >= s.length() || s.charAt(i + 1) != '(') {
                    throw error("'$' without '(' in " + s);
                }
                int depth = 0;
                int j = i + 1;
                for (; j < s.length(); j++) {
                    if (s.charAt(j) == '(') {
                        depth++;
                    } else if (s.charAt(j) == ')' && --depth == 0) {
                        break;
                    }
                }
                if (j >= s.length()) {
                    throw error("unbalanced recursive SMARTS in " + s);
                }
                // The recursive SMARTS must itself be readable.
                read(s.substring(i + 2, j));
                i = j + 1;
            } else if (c == '#') {
                int j = digits(s, i + 1);
                if (j == i + 1) {
                    throw error("'#' without an atomic number in " + s);
                }
                kind = Kind.ELEMENT;
                value = number(s, i + 1, j);
                if (value < 1 || value > 118) {
                    throw error("unknown element " + s.substring(i, j) + " in " + s);
                }
                i = j;
            } else if (Character.isDigit(c)) {
                i = digits(s, i); // mass number
            } else if (c == '*') {
                kind = Kind.ANY;
                i++;
            } else if (c == '+' || c == '-') {
                i++;
                if (i < s.length() && Character.isDigit(s.charAt(i))) {
                    i = digits(s, i);
                } else {
                    while (i < s.length() && s.charAt(i) == c) {
                        i++;
                    }
                }
            } else if (c == '@') {
                i++;
                if (i < s.length() && s.charAt(i) == '@') {
                    i++;
                }
            } else if (Character.isUpperCase(c)) {
                int two = i + 1 < s.length() && Character.isLowerCase(s.charAt(i + 1))
                        ? elementNumber(s.substring(i, i + 2)) : 0;
                if (two > 0) {
                    kind = Kind.ELEMENT;
                    value = two;
                    i += 2;
                } else if (c == 'H') {
                    int j = digits(s, i + 1);
                    if (j > i + 1 || element) {
                        kind = Kind.HCOUNT;
                        value = j > i + 1 ? number(s, i + 1, j) : 1;
                    } else {
                        kind = Kind.ELEMENT;
                        value = 1;
                    }
                    i = j;
                } else if (c == 'D' || c == 'X') {
                    i = digits(s, i + 1);
                } else if (c == 'R') {
                    int j = digits(s, i + 1);
                    kind = j == i + 1 ? Kind.RING : Kind.OTHER;
                    i = j;
                } else if (c == 'A') {
                    kind = Kind.ALIPHATIC;
                    i++;
                } else {
                    value = elementNumber(String.valueOf(c));
                    if (value == 0) {
                        throw error("unknown element '" + c + "' in " + s);
                    }
                    kind = Kind.ELEMENT;
                    i++;
                }
            } else if (Character.isLowerCase(c)) {
                String two = i + 1 < s.length() ? s.substring(i, i + 2) : "";
                if (two.equals("se") || two.equals("as")) {
                    kind = Kind.ELEMENT;
                    aromatic = true;
                    value = elementNumber(Character.toUpperCase(two.charAt(0)) + two.substring(1));
                    i += 2;
                } else if ("bcnops".indexOf(c) >= 0) {
                    kind = Kind.ELEMENT;
                    aromatic = true;
                    value = elementNumber(String.valueOf(Character.toUpperCase(c)));
                    i++;
                } else if (c == 'a') {
                    kind = Kind.AROMATIC;
                    i++;
                } else if ("hrvx".indexOf(c) >= 0) {
                    i = digits(s, i + 1);
                } else {
                    throw error("unknown element '" + c + "' in " + s);
                }
            } else {
                throw error("unexpected '" + c + "' in atom expression " + s);
            }
            element |= kind == Kind.ELEMENT && !neg;
            prims.add(new Primitive(kind, neg, value, aromatic, s.substring(start, i)));
            if (i < s.length() && s.charAt(i) == '&') {
                i++;
                if (i >= s.length()) {
                    throw error("'&' without a primitive in " + s);
                }
            }
        }
        return prims;
    }

    private int number(String s, int from, int to) throws MolFormatException {
        if (to - from > 3) {
            throw error("number too large in " + s);
        }
        return Integer.parseInt(s.substring(from, to));
    }

    private static int digits(String s, int i) {
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return i;
    }

    /**
     * @return the atomic number of the exactly written symbol, or 0
     */
    private static int elementNumber(String symbol) {
        Elements e = Elements.ofString(symbol);
        return e != Elements.Unknown && e.symbol().equals(symbol) ? e.number() : 0;
    }

    /**
     * The atom features collected from a bracket atom's conjunction.
     */
    private static final class BracketAtom {
        Set<Integer> allowed;
        final Set<Integer> forbidden = new LinkedHashSet<>();
        final Map<String, Integer> qprops = new HashMap<>();
        boolean conflict;
        boolean used;

        /**
         * An element list: every alternative a single element, all plain or all aromatic.
         */
        boolean addList(List<List<Primitive>> alts) {
            Set<Integer> list = new LinkedHashSet<>();
            Boolean aromatic = null;
            boolean ok = true;
            for (List<Primitive> p : alts) {
                if (p.size() != 1 || p.get(0).kind != Kind.ELEMENT || p.get(0).negated
                        || (aromatic != null && aromatic != p.get(0).aromatic)) {
                    ok = false;
                } else {
                    aromatic = p.get(0).aromatic;
                    list.add(p.get(0).value);
                }
            }
            if (!ok) {
                return false;
            }
            allow(list);
            if (aromatic) {
                prop("a", 1);
            }
            used = true;
            return true;
        }

        boolean add(Primitive p) {
            switch (p.kind) {
                case ELEMENT:
                    if (p.negated) {
                        forbidden.add(p.value);
                    } else {
                        allow(Set.of(p.value));
                        if (p.aromatic) {
                            prop("a", 1);
                        }
                    }
                    break;
                case HCOUNT:
                    if (p.negated) {
                        return false;
                    }
                    prop("H", p.value);
                    break;
                case RING:
                    if (p.negated) {
                        return false;
                    }
                    prop("R", 1);
                    break;
                case AROMATIC:
                case ALIPHATIC:
                    prop("a", (p.kind == Kind.AROMATIC) != p.negated ? 1 : 0);
                    break;
                case ANY:
                    if (p.negated) {
                        return false;
                    }
                    break;
                default:
                    return false;
            }
            used = true;
            return true;
        }

        private void allow(Set<Integer> list) {
            if (allowed == null) {
                allowed = new LinkedHashSet<>(list);
            } else {
                allowed.retainAll(list);
            }
        }

        private void prop(String key, int value) {
            Integer old = qprops.put(key, value);
            conflict |= old != null && old != value;
        }

        /**
         * @return the atom, or null when the features cannot be combined into one atom
         */
        MolAtom toAtom() {
            if (conflict) {
                return null;
            }
            MolAtom a;
            if (allowed == null) {
                if (forbidden.isEmpty()) {
                    a = new MolAtom(MolAtom.ANY);
                } else {
                    a = new MolAtom(MolAtom.NOTLIST);
                    a.setList(toArray(forbidden));
                }
            } else {
                allowed.removeAll(forbidden);
                if (allowed.isEmpty()) {
                    return null;
                } else if (allowed.size() == 1) {
                    a = new MolAtom(allowed.iterator().next());
                } else {
                    a = new MolAtom(MolAtom.LIST);
                    a.setList(toArray(allowed));
                }
            }
            for (Map.Entry<String, Integer> e : qprops.entrySet()) {
                a.setQProp(e.getKey(), e.getValue());
            }
            return a;
        }

        private static int[] toArray(Set<Integer> s) {
            return s.stream().mapToInt(Integer::intValue).toArray();
        }
    }

    // Bonds

    /**
     * A bond for the bond expression (null: implicit, single or aromatic). Single types without
     * topology give plain bonds; types, type pairs and ring/chain topology give query bonds; any
     * other expression is kept as the bond's query string.
     */
    private MolBond makeBond(MolAtom a1, MolAtom a2, String expr) throws MolFormatException {
        if (expr == null) {
            return queryBond(a1, a2, MolBond.SINGLE_OR_AROMATIC, null);
        }
        Set<Integer> types = null;
        int topology = 0;
        boolean known = true;
        for (String part : splitBond(expr, ';')) {
            List<String> alts = splitBond(part, ',');
            if (alts.size() > 1) {
                Set<Integer> or = new LinkedHashSet<>();
                for (String alt : alts) {
                    bondPrimitives(alt);
                    int t = alt.length() == 1 ? "~-=#:".indexOf(alt.charAt(0)) : -1;
                    if (t < 1) {
                        known = false;
                    }
                    or.add(t);
                }
                types = intersect(types, or);
                continue;
            }
            for (String p : bondPrimitives(part)) {
                int t = p.length() == 1 ? "~-=#:".indexOf(p.charAt(0)) : -1;
                if (t == 0) {
                    types = intersect(types, Set.of(1, 2, 3, 4));
                } else if (t > 0) {
                    types = intersect(types, Set.of(t));
                } else if ((p.equals("@") || p.equals("!@"))
                        && (topology == 0 || topology == (p.equals("@") ? 1 : 2))) {
                    topology = p.equals("@") ? 1 : 2;
                } else {
                    known = false;
                }
            }
        }
        int type = known ? bondType(types) : -1;
        if (type < 0) {
            return queryBond(a1, a2, 0, expr);
        }
        int topo = topology == 1 ? MolBond.TOPOLOGY_RING : topology == 2 ? MolBond.TOPOLOGY_CHAIN : 0;
        if (topo == 0 && type >= MolBond.SINGLE && type <= MolBond.AROMATIC) {
            return new MolBond(a1, a2, type);
        }
        return queryBond(a1, a2, type | topo, null);
    }

    private static MolBond queryBond(MolAtom a1, MolAtom a2, int flags, String querystr) {
        MolBond b = new MolBond(a1, a2, 0);
        b.setFlags(flags);
        b.setQuery(true);
        b.setQuerystr(querystr);
        return b;
    }

    private static Set<Integer> intersect(Set<Integer> a, Set<Integer> b) {
        if (a == null) {
            return new LinkedHashSet<>(b);
        }
        a.retainAll(b);
        return a;
    }

    /**
     * @return the bond type (0 any, 1-4, or the query pairs 5-7) of the allowed types, or -1
     */
    private static int bondType(Set<Integer> types) {
        if (types == null || types.equals(Set.of(1, 2, 3, 4))) {
            return 0;
        }
        if (types.size() == 1) {
            return types.iterator().next();
        }
        if (types.equals(Set.of(MolBond.SINGLE, MolBond.DOUBLE))) {
            return MolBond.SINGLE_OR_DOUBLE;
        }
        if (types.equals(Set.of(MolBond.SINGLE, MolBond.AROMATIC))) {
            return MolBond.SINGLE_OR_AROMATIC;
        }
        if (types.equals(Set.of(MolBond.DOUBLE, MolBond.AROMATIC))) {
            return MolBond.DOUBLE_OR_AROMATIC;
        }
        return -1;
    }

    private List<String> splitBond(String s, char sep) throws MolFormatException {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == sep) {
                if (i == start) {
                    throw error("empty term in bond expression " + s);
                }
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        return parts;
    }

    /**
     * The primitives (with their '!') of a bond conjunction ('&' or juxtaposition).
     */
    private List<String> bondPrimitives(String s) throws MolFormatException {
        List<String> prims = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            int start = i;
            while (i < s.length() && s.charAt(i) == '!') {
                i++;
            }
            if (i >= s.length() || "-=#:~@/\\".indexOf(s.charAt(i)) < 0) {
                throw error("invalid bond expression " + s);
            }
            i++;
            prims.add(s.substring(start, i));
            if (i < s.length() && s.charAt(i) == '&') {
                i++;
                if (i >= s.length()) {
                    throw error("invalid bond expression " + s);
                }
            }
        }
        return prims;
    }

    private static final class RingOpening {
        final MolAtom atom;
        final String bond;

        RingOpening(MolAtom atom, String bond) {
            this.atom = atom;
            this.bond = bond;
        }
    }

    /**
     * A query molecule that keeps the SMARTS it was read from.
     */
    private static final class QueryMolecule extends Molecule {
        final String smarts;

        QueryMolecule(String smarts) {
            this.smarts = smarts;
        }
    }
}
