/*
 * Generates one descriptor of the named type for each molecule and returns their dissimilarity,
 * using the named metric or the descriptor's default when none is given.
 */
package beldetia.descriptors;

import beldetia.jep.util.DissimilarityService;
import beldetia.struc.Molecule;

public class DissimilarityServiceImpl implements DissimilarityService {
    @Override
    public double dissimilarity(String descriptorName, Molecule mol1, Molecule mol2, String metricNameOrNull) throws MDGeneratorException {
        // Two instances are needed because each one holds the generated values of a single
        // molecule.
        final MolecularDescriptor md1 = getDescriptor(descriptorName);
        final MolecularDescriptor md2 = getDescriptor(descriptorName);
        final int metricIndex = metricNameOrNull != null
                ? md1.getMetricIndex(metricNameOrNull)
                : md1.getDefaultMetricIndex();
        md1.generate(mol1);
        md2.generate(mol2);
        return md1.getDissimilarity(md2, metricIndex);
    }

    private static MolecularDescriptor getDescriptor(String name) {
        final MolecularDescriptor molecularDescriptor = MolecularDescriptor.newInstance(name);
        // Applies an empty configuration string before use.
        molecularDescriptor.setParameters("");
        return molecularDescriptor;
    }
}
