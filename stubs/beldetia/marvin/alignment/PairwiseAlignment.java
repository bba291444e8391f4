/*
 * Stand-in for the toolkit's shape alignment: not this project's code. No rotation or
 * conformation is searched: both shapes are centred on their centroids and their overlap
 * Tanimoto V_AB / (V_AA + V_BB - V_AB) is computed from Gaussian atoms (radius 1.7 A, first
 * order overlaps). Only atom pairs of the same colour overlap.
 */
package beldetia.marvin.alignment;

/**
 * Both shapes are only centred, never rotated, so the Tanimoto here depends on how the two shapes
 * come in: turning a target about its centroid changes V_AB and the result, while an alignment
 * engine searches orientations for the highest overlap.
 */
public class PairwiseAlignment implements PairwiseComparison {

    /** Atom radius (A), the same for all atoms. */
    private static final double RADIUS = 1.7;
    /** Gaussian height. */
    private static final double P = 2.0 * Math.sqrt(2.0);
    /** Gaussian exponent giving a Gaussian of the sphere's volume. */
    private static final double ALPHA =
            Math.PI * Math.pow(3.0 * P / (4.0 * Math.PI * RADIUS * RADIUS * RADIUS), 2.0 / 3.0);
    /** Overlap volume of two Gaussian atoms at distance 0. */
    private static final double PAIR_VOLUME = P * P * Math.pow(Math.PI / (2.0 * ALPHA), 1.5);

    private AlignmentMolecule query;
    private double[] queryCoords;
    private double queryVolume;
    private double shapeTanimoto = Double.NaN;

    public PairwiseAlignment() {
    }

    @Override
    public void setQuery(AlignmentMolecule q) throws AlignmentException {
        if (q == null) {
            throw new AlignmentException("No query given");
        }
        query = q;
        queryCoords = centred(q.getShapeData());
        queryVolume = overlap(q.getShapeData(), queryCoords, q.getShapeData(), queryCoords);
    }

    /**
     * @return the shape Tanimoto; 0 when neither shape has an overlapping atom
     */
    @Override
    public double similarity(AlignmentMolecule target) throws AlignmentException {
        if (query == null) {
            throw new AlignmentException("The query is not set");
        }
        if (target == null) {
            throw new AlignmentException("No target given");
        }
        double[] targetCoords = centred(target.getShapeData());
        double vab = overlap(query.getShapeData(), queryCoords, target.getShapeData(), targetCoords);
        double vbb = overlap(target.getShapeData(), targetCoords, target.getShapeData(), targetCoords);
        double union = queryVolume + vbb - vab;
        shapeTanimoto = union > 0 ? vab / union : 0;
        return shapeTanimoto;
    }

    /**
     * @return the shape Tanimoto of the last comparison, NaN before the first
     */
    @Override
    public double getShapeTanimoto() {
        return shapeTanimoto;
    }

    /**
     * The coordinates of the shape moved so that its centroid is at the origin.
     */
    private static double[] centred(ShapeData s) {
        int n = s.getAtomCount();
        double cx = 0;
        double cy = 0;
        double cz = 0;
        for (int i = 0; i < n; i++) {
            cx += s.getX(i);
            cy += s.getY(i);
            cz += s.getZ(i);
        }
        double[] c = new double[3 * n];
        for (int i = 0; i < n; i++) {
            c[3 * i] = s.getX(i) - cx / n;
            c[3 * i + 1] = s.getY(i) - cy / n;
            c[3 * i + 2] = s.getZ(i) - cz / n;
        }
        return c;
    }

    /**
     * The sum of the overlaps of the atom pairs of a and b whose colours match.
     */
    private double overlap(ShapeData a, double[] ac, ShapeData b, double[] bc) {
        double v = 0;
        for (int i = 0; i < a.getAtomCount(); i++) {
            for (int j = 0; j < b.getAtomCount(); j++) {
                if (!colorsMatch(a.getColor(i), b.getColor(j))) {
                    continue;
                }
                double dx = ac[3 * i] - bc[3 * j];
                double dy = ac[3 * i + 1] - bc[3 * j + 1];
                double dz = ac[3 * i + 2] - bc[3 * j + 2];
                v += PAIR_VOLUME * Math.exp(-ALPHA / 2.0 * (dx * dx + dy * dy + dz * dz));
            }
        }
        return v;
    }

    /**
     * Same colours match; an atom without a colour matches as the query's case says.
     */
    private boolean colorsMatch(int c1, int c2) {
        if (c1 != c2) {
            return false;
        }
        return c1 != ShapeData.NO_COLOR
                || query.getNotSpecCase() == AlignmentProperties.ColorNotSpecifiedCase.ACCEPT_ONLY_SAME;
    }
}
