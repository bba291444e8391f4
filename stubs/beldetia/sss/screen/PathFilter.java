/*
 * Stand-in for the toolkit's path filter: not this project's code. Lets a caller restrict and
 * re-type the bond paths the path fingerprint walks.
 */
package beldetia.sss.screen;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

public interface PathFilter {

    /**
     * Whether the path may be extended to the atom.
     *
     * @param next    the atom the path would step to
     * @param path    the atoms of the path so far
     * @param pathLen the number of atoms used in path
     */
    boolean isCompatible(MolAtom next, MolAtom[] path, int pathLen);

    /**
     * Whether the bond may be read both as aromatic and as its own type (first bond of a path).
     */
    boolean isAmbiguousAromaticBond(MolBond b);

    /**
     * How the bond from cur to next is read after prevBond (from prev to cur): 0 its own type;
     * 1 both aromatic and its own type; 2 aromatic when prevBond was forced aromatic; 3 only
     * aromatic after a forced aromatic bond, otherwise both; 4 both after a forced aromatic bond,
     * otherwise its own type.
     */
    int getLogicalAromaticity(MolAtom prev, MolAtom cur, MolAtom next, MolBond prevBond, MolBond bond);
}
