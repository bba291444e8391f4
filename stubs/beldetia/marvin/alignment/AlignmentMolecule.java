/*
 * Stand-in for the toolkit's alignment molecule: not this project's code. A shape ready to be
 * compared: its shape data, how it may move, and how its atoms without a colour overlap.
 */
package beldetia.marvin.alignment;

public final class AlignmentMolecule {

    private final ShapeData shapeData;
    private final AlignmentProperties.DegreeOfFreedomType degreeOfFreedom;
    private final AlignmentProperties.ColorNotSpecifiedCase notSpecCase;

    AlignmentMolecule(ShapeData shapeData, AlignmentProperties.DegreeOfFreedomType degreeOfFreedom,
            AlignmentProperties.ColorNotSpecifiedCase notSpecCase) {
        this.shapeData = shapeData;
        this.degreeOfFreedom = degreeOfFreedom;
        this.notSpecCase = notSpecCase;
    }

    public ShapeData getShapeData() {
        return shapeData;
    }

    public AlignmentProperties.DegreeOfFreedomType getDegreeOfFreedom() {
        return degreeOfFreedom;
    }

    AlignmentProperties.ColorNotSpecifiedCase getNotSpecCase() {
        return notSpecCase;
    }
}
