/*
 * Stand-in for the toolkit's array helpers: not this project's code. Only the lookup the
 * fingerprint code calls.
 */
package beldetia.common.util;

public final class ArrayTools {

    private ArrayTools() {
    }

    /**
     * Whether the array holds the value. A null array holds nothing.
     */
    public static boolean contains(int[] a, int v) {
        if (a == null) {
            return false;
        }
        for (int x : a) {
            if (x == v) {
                return true;
            }
        }
        return false;
    }
}
