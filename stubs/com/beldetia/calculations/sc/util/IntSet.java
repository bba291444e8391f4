/*
 * Stand-in for the toolkit's int set: not this project's code. The target atoms of a match.
 */
package com.beldetia.calculations.sc.util;

import java.util.BitSet;

public final class IntSet {

    private final BitSet bits = new BitSet();

    public IntSet(int[] values) {
        for (int v : values) {
            bits.set(v);
        }
    }

    /**
     * @return a new bit set with the members set
     */
    public BitSet toBitSet() {
        return (BitSet) bits.clone();
    }
}
