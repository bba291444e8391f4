/*
 * Stand-in for the toolkit's supergraph type: not this project's code. Only its name is used
 * (a type test in the fingerprint code); nothing in this project implements it.
 */
package beldetia.enumeration.supergraph;

/**
 * A molecule that stands for several structures at once.
 */
public interface Supergraph {
}
