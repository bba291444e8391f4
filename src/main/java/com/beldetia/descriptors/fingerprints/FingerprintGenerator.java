/*
 * Maps one molecule to its Fingerprint; ThreadsafeFingerprintGenerator supplies one instance per
 * thread.
 */
package com.beldetia.descriptors.fingerprints;

import beldetia.struc.Molecule;

/**
 * Generates the fingerprint of a molecule. An instance need not be safe for use by several
 * threads.
 */
@FunctionalInterface
public interface FingerprintGenerator {

    Fingerprint generate(Molecule molecule);
}
