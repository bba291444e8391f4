/*
 * Stand-in for the toolkit's subgraph matcher: not this project's code. Backtracking search for
 * every mapping of the query atoms to distinct target atoms such that mapped atoms and the bonds
 * between them are compatible (monomorphism: target bonds without a query bond are allowed).
 * Matches are found lazily, one per call of the iterator.
 */
package com.beldetia.calculations.sc.graph;

import com.beldetia.calculations.sc.util.IntMatch;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class VerySimpleMatcher {

    private final Connectivity target;
    private final Connectivity query;
    private final Compatibility nodes;
    private final Compatibility edges;

    private VerySimpleMatcher(Connectivity target, Connectivity query, Compatibility nodes, Compatibility edges) {
        this.target = target;
        this.query = query;
        this.nodes = nodes;
        this.edges = edges;
    }

    /**
     * A matcher of the query in the target.
     *
     * @param nodes called with (target atom, query atom)
     * @param edges called with (target bond, query bond)
     */
    public static VerySimpleMatcher initial(Connectivity target, Connectivity query, Compatibility nodes,
            Compatibility edges) {
        return new VerySimpleMatcher(target, query, nodes, edges);
    }

    /**
     * @return the matches, each a distinct mapping of query atoms to target atoms
     */
    public Iterator<IntMatch> iterateMatches() {
        return new Search();
    }

    private final class Search implements Iterator<IntMatch> {
        /** Query atoms in search order: every atom but a component's first follows a neighbour. */
        private final int[] order;
        /** Per depth, the already mapped query neighbour whose target neighbours are the candidates, or -1. */
        private final int[] anchor;
        private final int[] next;
        private final int[] map;
        private final boolean[] used;
        private int depth = -1;
        private boolean done;
        private IntMatch pending;

        Search() {
            int n = query.atomCount();
            order = new int[n];
            anchor = new int[n];
            next = new int[n];
            map = new int[n];
            used = new boolean[target.atomCount()];
            Arrays.fill(map, -1);
            int[] seen = new int[n];
            Arrays.fill(seen, -1);
            int k = 0;
            for (int root = 0; root < n; root++) {
                if (seen[root] >= 0) {
                    continue;
                }
                seen[root] = k;
                anchor[k] = -1;
                order[k++] = root;
                for (int head = seen[root]; head < k; head++) {
                    for (int nb : query.neighbours(order[head])) {
                        if (seen[nb] < 0) {
                            seen[nb] = k;
                            anchor[k] = order[head];
                            order[k++] = nb;
                        }
                    }
                }
            }
        }

        @Override
        public boolean hasNext() {
            if (pending == null && !done) {
                pending = search();
                done = pending == null;
            }
            return pending != null;
        }

        @Override
        public IntMatch next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            IntMatch m = pending;
            pending = null;
            return m;
        }

        private IntMatch search() {
            int n = order.length;
            if (depth < 0) {
                if (n == 0) {
                    // The empty query has exactly one (empty) match.
                    depth = 0;
                    return new IntMatch(new int[0]);
                }
                depth = 0;
                next[0] = 0;
            } else if (n == 0) {
                return null;
            } else {
                unmap(order[n - 1]);
            }
            while (depth >= 0) {
                int qa = order[depth];
                int ta = candidate(depth);
                if (ta < 0) {
                    depth--;
                    if (depth >= 0) {
                        unmap(order[depth]);
                    }
                } else if (feasible(qa, ta)) {
                    map[qa] = ta;
                    used[ta] = true;
                    if (depth == n - 1) {
                        return new IntMatch(map.clone());
                    }
                    next[++depth] = 0;
                }
            }
            return null;
        }

        /**
         * @return the next candidate target atom at this depth, or -1 when there is none left
         */
        private int candidate(int d) {
            int i = next[d]++;
            if (anchor[d] < 0) {
                return i < target.atomCount() ? i : -1;
            }
            int[] nbs = target.neighbours(map[anchor[d]]);
            return i < nbs.length ? nbs[i] : -1;
        }

        private boolean feasible(int qa, int ta) {
            if (used[ta] || !nodes.isCompatible(ta, qa)) {
                return false;
            }
            int[] qnbs = query.neighbours(qa);
            for (int qn : qnbs) {
                if (map[qn] < 0) {
                    continue;
                }
                int tb = target.bondBetween(ta, map[qn]);
                if (tb < 0 || !edges.isCompatible(tb, query.bondBetween(qa, qn))) {
                    return false;
                }
            }
            return true;
        }

        private void unmap(int qa) {
            used[map[qa]] = false;
            map[qa] = -1;
        }
    }
}
