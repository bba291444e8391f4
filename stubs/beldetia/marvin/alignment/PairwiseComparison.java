/*
 * Stand-in for the toolkit's pairwise shape comparison: not this project's code. Compares target
 * shapes with one query shape.
 */
package beldetia.marvin.alignment;

public interface PairwiseComparison {

    /**
     * @param q the shape the following targets are compared with
     * @throws AlignmentException if q is null
     */
    void setQuery(AlignmentMolecule q) throws AlignmentException;

    /**
     * Compares the target with the query.
     *
     * @param target the shape compared
     * @return the shape Tanimoto of query and target, also kept for {@link #getShapeTanimoto()}
     * @throws AlignmentException if no query is set or the target is null
     */
    double similarity(AlignmentMolecule target) throws AlignmentException;

    /**
     * @return the shape Tanimoto of the last comparison
     */
    double getShapeTanimoto();
}
