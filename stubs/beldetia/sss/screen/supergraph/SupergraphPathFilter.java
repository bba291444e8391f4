/*
 * Stand-in for the toolkit's supergraph path filter: not this project's code. No supergraph
 * exists in this project, so it lets every path through with its original bond types.
 */
package beldetia.sss.screen.supergraph;

import beldetia.enumeration.supergraph.Supergraph;
import beldetia.sss.screen.PathFilter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

public class SupergraphPathFilter implements PathFilter {

    /**
     * @param supergraph the molecule to be walked; not consulted by this stand-in
     */
    public SupergraphPathFilter(Supergraph supergraph) {
    }

    /**
     * Every step is allowed.
     */
    @Override
    public boolean isCompatible(MolAtom next, MolAtom[] path, int pathLen) {
        return true;
    }

    /**
     * No bond is ambiguous.
     */
    @Override
    public boolean isAmbiguousAromaticBond(MolBond b) {
        return false;
    }

    /**
     * Every bond keeps its original type (0).
     */
    @Override
    public int getLogicalAromaticity(MolAtom prev, MolAtom cur, MolAtom next, MolBond prevBond, MolBond bond) {
        return 0;
    }
}
