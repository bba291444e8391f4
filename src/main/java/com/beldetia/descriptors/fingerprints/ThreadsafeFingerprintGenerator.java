/*
 * Acts as a factory: createNonThreadsafe returns a fresh generator for the calling thread to keep.
 */
package com.beldetia.descriptors.fingerprints;

/**
 * A fingerprint generator configuration that threads may share; each thread creates its own
 * generator from it.
 */
public interface ThreadsafeFingerprintGenerator {

    FingerprintGenerator createNonThreadsafe();
}
