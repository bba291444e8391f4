/*
 * Holds a fixed number of bits built from bytes or int words, reading each from its most
 * significant bit. The length is stored apart from the bit set because trailing zero bits leave no
 * trace in a BitSet.
 */
package com.beldetia.descriptors.fingerprints;

import java.util.Arrays;
import java.util.BitSet;

/**
 * An immutable binary fingerprint. Bit k is the most significant first: bit 7 - k%8 of byte k/8,
 * or bit 31 - k%32 of int word k/32.
 */
public final class Fingerprint {

    private final BitSet bits;
    private final int length;

    private Fingerprint(BitSet bits, int length) {
        this.bits = bits;
        this.length = length;
    }

    public static Fingerprint fromBytes(byte[] bytes) {
        BitSet bits = new BitSet(8 * bytes.length);
        for (int k = 0; k < 8 * bytes.length; k++) {
            // Example: bytes {0x80, 0x01} set bits 0 and 15 of a 16-bit fingerprint.
            if ((bytes[k / 8] & (1 << (7 - k % 8))) != 0) {
                bits.set(k);
            }
        }
        return new Fingerprint(bits, 8 * bytes.length);
    }

    public static Fingerprint fromInts(int[] words) {
        BitSet bits = new BitSet(32 * words.length);
        for (int k = 0; k < 32 * words.length; k++) {
            if ((words[k / 32] & (1 << (31 - k % 32))) != 0) {
                bits.set(k);
            }
        }
        return new Fingerprint(bits, 32 * words.length);
    }

    /**
     * @return the number of bits
     */
    public int length() {
        return length;
    }

    /**
     * @return a copy of the bits
     */
    public BitSet toBitSet() {
        // Callers get a clone, so changing it leaves this fingerprint unchanged.
        return (BitSet) bits.clone();
    }

    @Override
    public boolean equals(Object o) {
        // Lengths are compared too, so 8 and 16 zero bits are not equal.
        return o instanceof Fingerprint && ((Fingerprint) o).length == length && ((Fingerprint) o).bits.equals(bits);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bits.toLongArray()) * 31 + length;
    }
}
