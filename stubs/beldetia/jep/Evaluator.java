/*
 * Stand-in for the toolkit's expression language: not this project's code. A small
 * recursive-descent compiler for atom expressions, evaluated on an AtomContext:
 *
 *   numbers (12, 0.5, 1e-3), parentheses, unary - and !, * /, + -, comparisons < <= > >= == !=,
 *   && and ||; comparisons and logical operators give 1 (true) or 0 (false), and any non-zero
 *   value counts as true.
 *
 * Atom functions (no arguments):
 *   atno()     atomic number
 *   charge()   formal charge
 *   arom()     1 if the atom has an aromatic bond (aromatize the molecule first), else 0
 *   donor()    1 for an H-bond donor atom, else 0: N or O with a formal charge >= 0 bearing at
 *              least one hydrogen (implicit, or an H atom of the graph)
 *   acceptor() 1 for an H-bond acceptor atom, else 0:
 *              N with a formal charge <= 0 that has no O neighbour; when it is aromatic it must
 *              also keep its lone pair out of the ring: a double bond, or (aromatic bond types)
 *              two connections, no hydrogen and no charge, as in pyridine, not pyrrole;
 *              O with a formal charge <= 0 that has no N neighbour and, unless it has exactly
 *              one heavy neighbour, no aromatic carbon neighbour (phenol O counts, aryl ether O
 *              does not).
 * donor() and acceptor() follow the per-atom rules of CDK's HBondDonorCountDescriptor and
 * HBondAcceptorCountDescriptor, which the HDon/HAcc stand-ins count with, so summing them over the
 * atoms of an aromatized molecule gives those counts.
 *
 * An unknown function, bad syntax or trailing text is a ParseException giving the character
 * position (from 0). AtomContext is the only supported context class.
 */
package beldetia.jep;

import beldetia.jep.context.AtomContext;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.util.Map;
import java.util.function.ToDoubleFunction;

public class Evaluator {

    private static final Map<String, ToDoubleFunction<MolAtom>> FUNCTIONS = Map.of(
            "atno", MolAtom::getAtno,
            "charge", MolAtom::getCharge,
            "arom", a -> a.hasAromaticBond() ? 1 : 0,
            "donor", a -> isDonor(a) ? 1 : 0,
            "acceptor", a -> isAcceptor(a) ? 1 : 0);

    /**
     * Compiles an expression for a context class.
     *
     * @param expr the expression text
     * @param contextClass the class of the contexts the expression is evaluated on; only
     *        {@link AtomContext} is supported
     * @return the compiled expression
     * @throws ParseException for bad syntax, an unknown function, trailing text or an
     *         unsupported context class
     */
    public <C> ChemJEP<C> compile(String expr, Class<C> contextClass) throws ParseException {
        if (contextClass != AtomContext.class) {
            throw new ParseException("Unsupported context class: " + contextClass.getName());
        }
        ToDoubleFunction<AtomContext> node = new Parser(expr).parse();
        return new ChemJEP<C>(c -> node.applyAsDouble((AtomContext) c));
    }

    /**
     * The rule of donor(), also used by the other stand-ins that need H-bond donors.
     */
    public static boolean isDonor(MolAtom a) {
        return (a.getAtno() == 7 || a.getAtno() == 8) && a.getCharge() >= 0
                && (a.getImplicitHcount() > 0 || a.getExplicitHcount() > 0);
    }

    /**
     * The rule of acceptor(), also used by the other stand-ins that need H-bond acceptors.
     */
    public static boolean isAcceptor(MolAtom a) {
        if (a.getAtno() == 7 && a.getCharge() <= 0) {
            boolean doubleBond = false;
            for (int i = 0; i < a.getBondCount(); i++) {
                if (a.getLigand(i).getAtno() == 8) {
                    return false;
                }
                doubleBond |= a.getBond(i).getType() == MolBond.DOUBLE;
            }
            if (a.hasAromaticBond() && !doubleBond) {
                return a.getBondCount() == 2 && a.getImplicitHcount() == 0 && a.getCharge() == 0;
            }
            return true;
        }
        if (a.getAtno() == 8 && a.getCharge() <= 0) {
            int heavy = a.getBondCount() - a.getExplicitHcount();
            for (int i = 0; i < a.getBondCount(); i++) {
                MolAtom n = a.getLigand(i);
                if (n.getAtno() == 7 || (n.getAtno() == 6 && n.hasAromaticBond() && heavy != 1)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static double truth(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Recursive-descent parser; each method parses one precedence level, loosest first.
     */
    private static final class Parser {

        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        ToDoubleFunction<AtomContext> parse() throws ParseException {
            ToDoubleFunction<AtomContext> e = or();
            skipSpaces();
            if (pos < text.length()) {
                throw error("Unexpected '" + text.charAt(pos) + "'");
            }
            return e;
        }

        private ToDoubleFunction<AtomContext> or() throws ParseException {
            ToDoubleFunction<AtomContext> e = and();
            while (accept("||")) {
                ToDoubleFunction<AtomContext> l = e;
                ToDoubleFunction<AtomContext> r = and();
                e = c -> truth(l.applyAsDouble(c) != 0 || r.applyAsDouble(c) != 0);
            }
            return e;
        }

        private ToDoubleFunction<AtomContext> and() throws ParseException {
            ToDoubleFunction<AtomContext> e = equality();
            while (accept("&&")) {
                ToDoubleFunction<AtomContext> l = e;
                ToDoubleFunction<AtomContext> r = equality();
                e = c -> truth(l.applyAsDouble(c) != 0 && r.applyAsDouble(c) != 0);
            }
            return e;
        }

        private ToDoubleFunction<AtomContext> equality() throws ParseException {
            ToDoubleFunction<AtomContext> e = relational();
            while (true) {
                ToDoubleFunction<AtomContext> l = e;
                if (accept("==")) {
                    ToDoubleFunction<AtomContext> r = relational();
                    e = c -> truth(l.applyAsDouble(c) == r.applyAsDouble(c));
                } else if (accept("!=")) {
                    ToDoubleFunction<AtomContext> r = relational();
                    e = c -> truth(l.applyAsDouble(c) != r.applyAsDouble(c));
                } else {
                    return e;
                }
            }
        }

        private ToDoubleFunction<AtomContext> relational() throws ParseException {
            ToDoubleFunction<AtomContext> e = additive();
            while (true) {
                ToDoubleFunction<AtomContext> l = e;
                if (accept("<=")) {
                    ToDoubleFunction<AtomContext> r = additive();
                    e = c -> truth(l.applyAsDouble(c) <= r.applyAsDouble(c));
                } else if (accept(">=")) {
                    ToDoubleFunction<AtomContext> r = additive();
                    e = c -> truth(l.applyAsDouble(c) >= r.applyAsDouble(c));
                } else if (accept("<")) {
                    ToDoubleFunction<AtomContext> r = additive();
                    e = c -> truth(l.applyAsDouble(c) < r.applyAsDouble(c));
                } else if (accept(">")) {
                    ToDoubleFunction<AtomContext> r = additive();
                    e = c -> truth(l.applyAsDouble(c) > r.applyAsDouble(c));
                } else {
                    return e;
                }
            }
        }

        private ToDoubleFunction<AtomContext> additive() throws ParseException {
            ToDoubleFunction<AtomContext> e = multiplicative();
            while (true) {
                ToDoubleFunction<AtomContext> l = e;
                if (accept("+")) {
                    ToDoubleFunction<AtomContext> r = multiplicative();
                    e = c -> l.applyAsDouble(c) + r.applyAsDouble(c);
                } else if (accept("-")) {
                    ToDoubleFunction<AtomContext> r = multiplicative();
                    e = c -> l.applyAsDouble(c) - r.applyAsDouble(c);
                } else {
                    return e;
                }
            }
        }

        private ToDoubleFunction<AtomContext> multiplicative() throws ParseException {
            ToDoubleFunction<AtomContext> e = unary();
            while (true) {
                ToDoubleFunction<AtomContext> l = e;
                if (accept("*")) {
                    ToDoubleFunction<AtomContext> r = unary();
                    e = c -> l.applyAsDouble(c) * r.applyAsDouble(c);
                } else if (accept("/")) {
                    ToDoubleFunction<AtomContext> r = unary();
                    e = c -> l.applyAsDouble(c) / r.applyAsDouble(c);
                } else {
                    return e;
                }
            }
        }

        private ToDoubleFunction<AtomContext> unary() throws ParseException {
            if (accept("-")) {
                ToDoubleFunction<AtomContext> o = unary();
                return c -> -o.applyAsDouble(c);
            }
            if (accept("!")) {
                ToDoubleFunction<AtomContext> o = unary();
                return c -> truth(o.applyAsDouble(c) == 0);
            }
            return primary();
        }

        private ToDoubleFunction<AtomContext> primary() throws ParseException {
            skipSpaces();
            if (pos >= text.length()) {
                throw error("Unexpected end of expression");
            }
            char ch = text.charAt(pos);
            if (accept("(")) {
                ToDoubleFunction<AtomContext> e = or();
                expect(")");
                return e;
            }
            if (Character.isDigit(ch) || ch == '.') {
                double v = number();
                return c -> v;
            }
            if (Character.isLetter(ch)) {
                int start = pos;
                while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
                    pos++;
                }
                String name = text.substring(start, pos);
                ToDoubleFunction<MolAtom> f = FUNCTIONS.get(name);
                if (f == null) {
                    pos = start;
                    throw error("Unknown function '" + name + "'");
                }
                expect("(");
                expect(")");
                return c -> f.applyAsDouble(c.getMolecule().getAtom(c.getAtomIndex()));
            }
            throw error("Unexpected '" + ch + "'");
        }

        private double number() throws ParseException {
            int start = pos;
            int digits = 0;
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                pos++;
                digits++;
            }
            if (pos < text.length() && text.charAt(pos) == '.') {
                pos++;
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    pos++;
                    digits++;
                }
            }
            if (digits == 0) {
                pos = start;
                throw error("Malformed number");
            }
            if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
                int mark = pos++;
                if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                    pos++;
                }
                if (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                        pos++;
                    }
                } else {
                    pos = mark;
                    throw error("Malformed number");
                }
            }
            return Double.parseDouble(text.substring(start, pos));
        }

        private void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private boolean accept(String token) {
            skipSpaces();
            if (text.startsWith(token, pos)) {
                pos += token.length();
                return true;
            }
            return false;
        }

        private void expect(String token) throws ParseException {
            if (!accept(token)) {
                throw error("Expected '" + token + "'");
            }
        }

        private ParseException error(String message) {
            return new ParseException(message + " at position " + pos + " in \"" + text + "\"");
        }
    }
}
