/*
 * Stand-in for the toolkit's match of the subgraph matcher: not this project's code. Maps each
 * query atom to a target atom.
 */
package com.beldetia.calculations.sc.util;

public final class IntMatch {

    private final int[] queryToTarget;

    /**
     * @param queryToTarget the target atom of each query atom
     */
    public IntMatch(int[] queryToTarget) {
        this.queryToTarget = queryToTarget;
    }

    /**
     * @return the matched target atoms
     */
    public IntSet target() {
        return new IntSet(queryToTarget);
    }
}
