/*
 * Stand-in for the toolkit's graph type of the subgraph matcher: not this project's code. The
 * atoms (nodes), their neighbours and the bond (edge) index between two bonded atoms.
 */
package com.beldetia.calculations.sc.graph;

import java.util.Arrays;

public final class Connectivity {

    private final int[][] neighbours;
    private final int[][] bonds;

    /**
     * @param atomCount the number of atoms
     * @param bondAtoms the two atom indexes of each bond, in bond order
     */
    public Connectivity(int atomCount, int[][] bondAtoms) {
        int[] degree = new int[atomCount];
        for (int[] b : bondAtoms) {
            degree[b[0]]++;
            degree[b[1]]++;
        }
        neighbours = new int[atomCount][];
        bonds = new int[atomCount][];
        for (int i = 0; i < atomCount; i++) {
            neighbours[i] = new int[degree[i]];
            bonds[i] = new int[degree[i]];
        }
        Arrays.fill(degree, 0);
        for (int b = 0; b < bondAtoms.length; b++) {
            int u = bondAtoms[b][0];
            int v = bondAtoms[b][1];
            neighbours[u][degree[u]] = v;
            bonds[u][degree[u]++] = b;
            neighbours[v][degree[v]] = u;
            bonds[v][degree[v]++] = b;
        }
    }

    int atomCount() {
        return neighbours.length;
    }

    int[] neighbours(int atom) {
        return neighbours[atom];
    }

    /**
     * @return the index of the bond between the two atoms, or -1
     */
    int bondBetween(int a, int b) {
        for (int i = 0; i < neighbours[a].length; i++) {
            if (neighbours[a][i] == b) {
                return bonds[a][i];
            }
        }
        return -1;
    }
}
