/*
 * Stand-in for the toolkit's SMARTS atom expression parser: not this project's code. Parses the
 * expression of one SMARTS atom, with or without its brackets, into a tree of SimpleNodes.
 */
package beldetia.marvin.modules.smarts;

import java.io.IOException;
import java.io.Reader;

import org.openscience.cdk.config.Elements;

/**
 * Node ids:
 * <ul>
 * <li>1 AND ({@code ;}, {@code &} and juxtaposition), its operands as children;</li>
 * <li>2 OR ({@code ,}), its operands as children;</li>
 * <li>3 NOT ({@code !}), one child;</li>
 * <li>4 atom: element symbol ("C", "c", "Cl", "H"), "*", "a", "A" or "#n";</li>
 * <li>5 isotope: the mass number digits;</li>
 * <li>6 charge: "+", "++", "-2", ...;</li>
 * <li>7 other primitive: D, H, h, R, r, v, X, x with their optional count, chirality "@",
 * "@@" (optionally followed by "?"), atom map ":n";</li>
 * <li>8 recursive SMARTS: the value is the text inside {@code $( )}.</li>
 * </ul>
 * Operators bind as in SMARTS: {@code !} tightest, then {@code &} and juxtaposition, then
 * {@code ,}, then {@code ;}. Operands of nested ANDs (or ORs) are gathered into one node, and an
 * operator with a single operand gives no node. "H" is the element when nothing but an isotope
 * precedes it and no count follows it, and a hydrogen count otherwise.
 */
public class SmartsAtomTreeParser {

    private static final int AND = 1;
    private static final int OR = 2;
    private static final int NOT = 3;
    private static final int ATOM = 4;
    private static final int ISOTOPE = 5;
    private static final int CHARGE = 6;
    private static final int PROPERTY = 7;
    private static final int RECURSIVE = 8;

    private final Reader reader;
    private String s;
    private int pos;

    public SmartsAtomTreeParser(Reader reader) {
        this.reader = reader;
    }

    /**
     * Reads the whole input and parses it.
     *
     * @throws ParseException for empty or malformed input, unbalanced brackets or parentheses
     */
    public SimpleNode parseSmartsAtomExpression() throws ParseException {
        String text = readAll().trim();
        if (text.startsWith("[")) {
            if (!text.endsWith("]")) {
                throw new ParseException("Missing ']' in " + text);
            }
            text = text.substring(1, text.length() - 1);
        }
        if (text.isEmpty()) {
            throw new ParseException("Empty atom expression");
        }
        s = text;
        pos = 0;
        SimpleNode node = parseLowAnd();
        if (pos < s.length()) {
            throw error("Unexpected '" + s.charAt(pos) + "'");
        }
        return node;
    }

    private String readAll() throws ParseException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[256];
        try {
            int n;
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            throw new ParseException("Cannot read the expression: " + e.getMessage(), e);
        }
        return sb.toString();
    }

    private SimpleNode parseLowAnd() throws ParseException {
        SimpleNode node = new SimpleNode(AND, null);
        addOperand(node, parseOr());
        while (peek() == ';') {
            pos++;
            addOperand(node, parseOr());
        }
        return single(node);
    }

    private SimpleNode parseOr() throws ParseException {
        SimpleNode node = new SimpleNode(OR, null);
        addOperand(node, parseHighAnd());
        while (peek() == ',') {
            pos++;
            addOperand(node, parseHighAnd());
        }
        return single(node);
    }

    private SimpleNode parseHighAnd() throws ParseException {
        SimpleNode node = new SimpleNode(AND, null);
        addOperand(node, parseUnary());
        while (pos < s.length() && peek() != ';' && peek() != ',') {
            if (peek() == '&') {
                pos++;
            }
            addOperand(node, parseUnary());
        }
        return single(node);
    }

    private SimpleNode parseUnary() throws ParseException {
        if (peek() == '!') {
            pos++;
            SimpleNode node = new SimpleNode(NOT, null);
            node.add(parseUnary());
            return node;
        }
        return parsePrimitive();
    }

    private SimpleNode parsePrimitive() throws ParseException {
        if (pos >= s.length()) {
            throw error("Missing operand");
        }
        int start = pos;
        char c = s.charAt(pos);
        if (c == '$') {
            return parseRecursive();
        }
        if (Character.isDigit(c)) {
            return new SimpleNode(ISOTOPE, digits(true));
        }
        if (c == '#') {
            pos++;
            return new SimpleNode(ATOM, "#" + digits(true));
        }
        if (c == '+' || c == '-') {
            pos++;
            if (Character.isDigit(peek())) {
                digits(true);
            } else {
                while (peek() == c) {
                    pos++;
                }
            }
            return new SimpleNode(CHARGE, s.substring(start, pos));
        }
        if (c == '@') {
            pos++;
            if (peek() == '@') {
                pos++;
            }
            if (peek() == '?') {
                pos++;
            }
            return new SimpleNode(PROPERTY, s.substring(start, pos));
        }
        if (c == ':') {
            pos++;
            return new SimpleNode(PROPERTY, ":" + digits(true));
        }
        if (c == '*') {
            pos++;
            return new SimpleNode(ATOM, "*");
        }
        if (Character.isUpperCase(c)) {
            String two = pos + 1 < s.length() ? s.substring(pos, pos + 2) : "";
            if (isElement(two)) {
                pos += 2;
                return new SimpleNode(ATOM, two);
            }
            pos++;
            if (c == 'H') {
                boolean element = s.substring(0, start).chars().allMatch(Character::isDigit)
                        && !Character.isDigit(peek());
                return element ? new SimpleNode(ATOM, "H") : new SimpleNode(PROPERTY, "H" + digits(false));
            }
            if (c == 'D' || c == 'R' || c == 'X') {
                return new SimpleNode(PROPERTY, c + digits(false));
            }
            if (c == 'A' || isElement(String.valueOf(c))) {
                return new SimpleNode(ATOM, String.valueOf(c));
            }
            throw error("Unknown primitive '" + c + "'", start);
        }
        for (String arom : new String[] {"se", "as", "te"}) {
            if (s.startsWith(arom, pos)) {
                pos += 2;
                return new SimpleNode(ATOM, arom);
            }
        }
        pos++;
        if ("cnospba".indexOf(c) >= 0) {
            return new SimpleNode(ATOM, String.valueOf(c));
        }
        if ("hrvx".indexOf(c) >= 0) {
            return new SimpleNode(PROPERTY, c + digits(false));
        }
        throw error("Unexpected '" + c + "'", start);
    }

    /**
     * Reads $( ... ) with balanced parentheses inside.
     */
    private SimpleNode parseRecursive() throws ParseException {
        int start = pos;
        pos++;
        if (peek() != '(') {
            throw error("Missing '(' after '$'");
        }
        int depth = 0;
        for (int i = pos; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                String inner = s.substring(pos + 1, i);
                if (inner.isEmpty()) {
                    throw error("Empty recursive SMARTS", start);
                }
                pos = i + 1;
                return new SimpleNode(RECURSIVE, inner);
            }
        }
        throw error("Unbalanced parentheses in recursive SMARTS", start);
    }

    private String digits(boolean required) throws ParseException {
        int start = pos;
        while (Character.isDigit(peek())) {
            pos++;
        }
        if (required && pos == start) {
            throw error("Missing number");
        }
        return s.substring(start, pos);
    }

    private static boolean isElement(String symbol) {
        return symbol.length() > 0 && Character.isUpperCase(symbol.charAt(0))
                && (symbol.length() == 1 || Character.isLowerCase(symbol.charAt(1)))
                && Elements.ofString(symbol) != Elements.Unknown
                && Elements.ofString(symbol).symbol().equals(symbol);
    }

    private static void addOperand(SimpleNode node, SimpleNode operand) {
        if (operand.getId() == node.getId() && operand.getId() != NOT) {
            for (int i = 0; i < operand.jjtGetNumChildren(); i++) {
                node.add(operand.jjtGetChild(i));
            }
        } else {
            node.add(operand);
        }
    }

    private static SimpleNode single(SimpleNode node) {
        return node.jjtGetNumChildren() == 1 ? (SimpleNode) node.jjtGetChild(0) : node;
    }

    private char peek() {
        return pos < s.length() ? s.charAt(pos) : '\0';
    }

    private ParseException error(String message) {
        return error(message, pos);
    }

    private ParseException error(String message, int at) {
        return new ParseException(message + " at " + at + " in [" + s + "]");
    }
}
