/*
 * Stand-in for the toolkit's supergraph ring search: not this project's code. No supergraph
 * exists in this project, so it is the plain ring search.
 */
package beldetia.sss.screen.supergraph;

import beldetia.core.calculations.FindAllRings;

public class SupergraphFindAllRings extends FindAllRings {
}
