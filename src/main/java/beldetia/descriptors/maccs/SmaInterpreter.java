/*
 * Decides whether a key SMARTS is one bracket atom made only of recursive alternatives and, if so,
 * cuts out the inner SMARTS of each. Any shape it does not recognise comes back unchanged as a
 * single piece. getPieces splits the text at top-level commas and checks each part with enclosed.
 */
package beldetia.descriptors.maccs;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a key SMARTS into the pieces that are searched one by one.
 */
final class SmaInterpreter {

    private SmaInterpreter() {
    }

    /**
     * Alternatives written as one bracket atom of recursive SMARTS, {@code [$(A),$(B)]}, give the
     * pieces A and B. Any other SMARTS is a single piece.
     *
     * @param smarts the key SMARTS
     * @return the pieces
     */
    static String[] getPieces(String smarts) {
        if (smarts == null || smarts.length() < 2 || smarts.charAt(0) != '['
                || smarts.charAt(smarts.length() - 1) != ']') {
            return new String[] {smarts};
        }
        List<String> pieces = new ArrayList<>();
        // One depth counts parentheses and brackets together, without matching their kinds.
        int depth = 0;
        int start = 1;
        for (int i = 1; i < smarts.length() - 1; i++) {
            char c = smarts.charAt(i);
            if (c == '(' || c == '[') {
                depth++;
            } else if (c == ')' || c == ']') {
                depth--;
                if (depth < 0) {
                    // the first bracket closes before the end: not one bracket atom
                    return new String[] {smarts};
                }
            } else if (c == ',' && depth == 0) {
                pieces.add(smarts.substring(start, i));
                start = i + 1;
            }
        }
        if (depth != 0) {
            return new String[] {smarts};
        }
        pieces.add(smarts.substring(start, smarts.length() - 1));
        String[] result = new String[pieces.size()];
        for (int i = 0; i < result.length; i++) {
            String p = pieces.get(i);
            // each part must be one whole $( ... ); its parentheses are balanced by the scan above
            if (!p.startsWith("$(") || !p.endsWith(")") || !enclosed(p)) {
                // [C,N] splits into C and N, which are not $( ... ) parts, so the whole SMARTS is
                // kept.
                return new String[] {smarts};
            }
            result[i] = p.substring(2, p.length() - 1);
        }
        return result;
    }

    /**
     * @return whether the parenthesis after '$' closes only at the end of the part
     */
    private static boolean enclosed(String part) {
        int depth = 0;
        // Starts at 1 to pass the '$'. For $(A)C(B) the first parenthesis closes at index 3,
        // before the end, so the part is refused.
        for (int i = 1; i < part.length(); i++) {
            char c = part.charAt(i);
            if (c == '(' || c == '[') {
                depth++;
            } else if (c == ')' || c == ']') {
                depth--;
                if (depth == 0 && i < part.length() - 1) {
                    return false;
                }
            }
        }
        return true;
    }
}
