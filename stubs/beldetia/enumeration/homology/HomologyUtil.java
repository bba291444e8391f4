/*
 * Stand-in for the toolkit's homology group helpers: not this project's code. A small fixed table
 * of homology group aliases; "atomic" groups stand for one atom of a set of elements.
 */
package beldetia.enumeration.homology;

import java.util.Locale;
import java.util.Set;

public final class HomologyUtil {

    /** Groups that stand for a single atom. */
    private static final Set<String> ATOMIC = Set.of("het", "hal", "metal");

    /** Groups that stand for a chain or ring of several atoms. */
    private static final Set<String> GROUPS = Set.of("alkyl", "alkenyl", "alkynyl", "cycloalkyl",
            "cycloalkenyl", "carbocyclyl", "aryl", "heteroaryl", "heterocyclyl", "acyl", "alkoxy");

    private HomologyUtil() {
    }

    /**
     * Whether the alias names a homology group, atomic ones included (case ignored).
     */
    public static boolean isHomology(String alias) {
        if (alias == null) {
            return false;
        }
        String a = alias.trim().toLowerCase(Locale.ROOT);
        return GROUPS.contains(a) || ATOMIC.contains(a);
    }

    /**
     * Whether the alias names a homology group that stands for one atom (case ignored).
     */
    public static boolean isAtomicHomology(String alias) {
        return alias != null && ATOMIC.contains(alias.trim().toLowerCase(Locale.ROOT));
    }
}
