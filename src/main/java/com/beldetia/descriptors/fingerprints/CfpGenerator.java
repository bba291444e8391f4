package com.beldetia.descriptors.fingerprints;

import beldetia.descriptors.screen.ScreenMol2;
import beldetia.struc.Molecule;

/**
 * Minimal fragment based molecular fingerprint generator.
 *
 * <p>All parameters are optional and have default values (calling {@link CfpGenerator()}
 * is equivalent to using the canonical constructor with all default parameters).
 * The documentation of canonical constructor describes supported parameters and their default values.
 *
 */
public record CfpGenerator(int bondCount, int bitsPerPattern, int length, boolean considerRings)
        implements ThreadsafeFingerprintGenerator, FingerprintGenerator {

    public static final int DEFAULT_BOND_COUNT = 7;
    public static final int DEFAULT_BITS_PER_PATTERN = 3;
    public static final int DEFAULT_LENGTH = 1024;
    public static final boolean DEFAULT_CONSIDER_RINGS = true;

    public CfpGenerator() {
        this(DEFAULT_BOND_COUNT, DEFAULT_BITS_PER_PATTERN, DEFAULT_LENGTH, DEFAULT_CONSIDER_RINGS);
    }

    /**
     * Creates a generator of minimal fragment based fingerprints with optional parameters.
     *
     * @param bondCount Maximum number of bonds in generated patterns.
     * @param bitsPerPattern Number of bits produced in the fingerprint for each fragment.
     * @param length Bit length of the fingerprint.
     *               The length must be a positive multiple of 64.
     * @param considerRings Whether the generated fingerprint should consider ring features.
     */
    public CfpGenerator {
        // Zero is accepted; only negative counts are rejected.
        if (bondCount < 0) {
            throw new IllegalArgumentException("Bond count should be non negative: " + bondCount);
        }
        if (bitsPerPattern < 1) {
            throw new IllegalArgumentException("Bits per pattern should be no less than one: " + bitsPerPattern);
        }
        if (length <= 0) {
            throw new IllegalArgumentException("Length should be positive: " + length);
        }
        // Together with the positive check, this makes length / Byte.SIZE in generate exact; the
        // default 1024 bits become 128 bytes.
        if (length % 64 != 0) {
            throw new IllegalArgumentException("Length should be multiple of 64: " + length);
        }
    }

    @Override
    public FingerprintGenerator createNonThreadsafe() {
        // All components are final primitives and generate keeps no per-call state of its own, so
        // one instance serves both roles.
        return this;
    }

    @Override
    public Fingerprint generate(final Molecule molecule) {
        // The fingerprint size is passed as bytes, not bits.
        return Fingerprint.fromBytes(ScreenMol2.fingerprint(molecule, length / Byte.SIZE, bondCount,
                bitsPerPattern, considerRings));
    }
}
