package beldetia.descriptors;

import beldetia.marvin.alignment.AlignmentProperties;
import beldetia.marvin.alignment.MMPAlignment;
import beldetia.marvin.alignment.ShapeData;
import beldetia.marvin.alignment.ShapeDataFactory;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;

/**
 * Shape3D descriptor generator
 */
@PublicApi
@Beta
public class ShapeGenerator extends MDGenerator {

    /**
     * One coloring scheme is applied to every molecule this generator processes.
     */
    private final AlignmentProperties.ColoringScheme scheme;

    public ShapeGenerator(AlignmentProperties.ColoringScheme scheme) {
        this.scheme = scheme;
    }

    /**
     * Computes the shape data of the preprocessed molecule and stores it
     * in the given shape descriptor.
     *
     * @param m molecule
     * @param d the shape descriptor to fill
     * @return always null
     */
    @Override
    public String[] generate(Molecule m, MolecularDescriptor d) throws MDGeneratorException {
        // d must be a ShapeDescriptor, or ClassCastException is thrown. The result is stored in
        // the descriptor; the method returns null, not strings.
        ShapeDescriptor shape = (ShapeDescriptor)d;
        ShapeData sd = ShapeDataFactory.create(MMPAlignment.preprocess(m, true), scheme, false);
        shape.setShapeData(sd);
        return null;
    }

    /**
     * Shape descriptors keep no statistics.
     */
    @Override
    protected void updateStatistics(MolecularDescriptor d) {
    }
}
