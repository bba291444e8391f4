/*
 * Stand-in for the toolkit's alignment molecule factory: not this project's code. Turns shape
 * data into alignment molecules. The settings of a flexible search (distance ranges, flexible
 * rings, colouring) are kept, but the stand-in comparison is rigid and uses only the case of
 * atoms without a colour; the colours themselves are already in the shape data.
 */
package beldetia.marvin.alignment;

public class AlignmentMoleculeFactory {

    private boolean generateDistanceRanges = false;
    private AlignmentProperties.ColorNotSpecifiedCase notSpecCase =
            AlignmentProperties.ColorNotSpecifiedCase.ACCEPT_ONLY_SAME;
    private int flexibleRingSize = -1;
    private int flexibleRingRotatableBondCount = -1;
    private AlignmentProperties.ColoringScheme color = AlignmentProperties.ColoringScheme.EXTENDED_ATOMTYPES;

    /**
     * A factory with ACCEPT_ONLY_SAME for atoms without a colour.
     */
    public AlignmentMoleculeFactory() {
    }

    /**
     * Whether a flexible search precomputes atom distance ranges (not used by the stand-in).
     */
    public void setGenerateDistanceRanges(boolean b) {
        this.generateDistanceRanges = b;
    }

    /**
     * Which atoms an atom without a colour overlaps with in the molecules made from now on.
     */
    public void setNotSpecCase(AlignmentProperties.ColorNotSpecifiedCase c) {
        this.notSpecCase = c;
    }

    /**
     * The largest ring a flexible search may bend (not used by the stand-in).
     */
    public void setFlexibleRingSize(int n) {
        this.flexibleRingSize = n;
    }

    /**
     * The number of ring bonds a flexible search may turn (not used by the stand-in).
     */
    public void setFlexibleRingRotatableBondCount(int n) {
        this.flexibleRingRotatableBondCount = n;
    }

    /**
     * The colouring scheme of the shape data given to this factory.
     */
    public void setColor(AlignmentProperties.ColoringScheme c) {
        this.color = c;
    }

    /**
     * @param sd the shape
     * @param dof how the molecule may move
     * @return the alignment molecule of the shape
     * @throws AlignmentException if there is no shape or no degree of freedom
     */
    public AlignmentMolecule create(ShapeData sd, AlignmentProperties.DegreeOfFreedomType dof)
            throws AlignmentException {
        if (sd == null) {
            throw new AlignmentException("No shape data: generate the shape descriptor first");
        }
        if (dof == null) {
            throw new AlignmentException("No degree of freedom given");
        }
        return new AlignmentMolecule(sd, dof, notSpecCase);
    }
}
