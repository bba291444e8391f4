/*
 * Stand-in for the expression language's dissimilarity service interface: not this project's
 * code. Implementations are found through java.util.ServiceLoader.
 */
package beldetia.jep.util;

import beldetia.struc.Molecule;

public interface DissimilarityService {

    /**
     * Computes the dissimilarity of two molecules by a named descriptor.
     *
     * @param descriptorName the name of the descriptor
     * @param mol1 the first molecule
     * @param mol2 the second molecule
     * @param metricNameOrNull the name of the metric, or null for the descriptor's default one
     * @return the dissimilarity
     * @throws Exception when the descriptor cannot be generated or compared
     */
    double dissimilarity(String descriptorName, Molecule mol1, Molecule mol2, String metricNameOrNull)
            throws Exception;
}
