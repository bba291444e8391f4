/*
 * Stand-in for the toolkit's subgraph-matcher callback: not this project's code. Decides whether
 * a target node or edge may stand for a query node or edge.
 */
package com.beldetia.calculations.sc.graph;

public interface Compatibility {

    /**
     * @param target the target atom or bond index
     * @param query the query atom or bond index
     * @return whether the target item may be matched to the query item
     */
    boolean isCompatible(int target, int query);
}
