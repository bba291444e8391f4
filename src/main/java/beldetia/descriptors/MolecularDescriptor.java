/*
 * Base type of molecular descriptors, tying a descriptor's stored values to the MDParameters
 * configuration it holds. setParameters(String) either rereads XML into the existing parameters or
 * creates them by reflection from the class name the subclass gives. generate hands the molecule
 * to those parameters, which call their generator with this descriptor. Dissimilarity is requested
 * with the index of a parametrized metric of the configuration, and selectMetric maps that index
 * to the name of one of getDissimilarityMetrics, changing the configuration's current metric as it
 * does so. Subclasses supply the storage, the conversions to bytes, strings and floats, and the
 * metric computations.
 */
package beldetia.descriptors;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.List;

/**
 * A molecular descriptor: values computed from a molecule under a configuration
 * ({@link MDParameters}), and the dissimilarity of two such descriptors.
 */
@PublicApi
public abstract class MolecularDescriptor {

    /** The configuration of this descriptor. */
    protected MDParameters params;

    protected MolecularDescriptor() {
    }

    protected MolecularDescriptor(MDParameters params) {
        this.params = params;
    }

    /**
     * Creates a descriptor by its type name (case ignored), e.g. "CF", "ECFP", "Shape", "HDon".
     *
     * @throws IllegalArgumentException if no descriptor has this name
     */
    public static MolecularDescriptor newInstance(String typeName) {
        // A null from the factory becomes an IllegalArgumentException, so callers never receive
        // null.
        MolecularDescriptor d = DescriptorFactory.create(typeName);
        if (d == null) {
            throw new IllegalArgumentException("Unknown descriptor type: " + typeName);
        }
        return d;
    }

    public MDParameters getParameters() {
        return params;
    }

    public void setParameters(MDParameters p) {
        params = p;
    }

    /**
     * Sets the configuration from XML; null or empty means the default configuration. The first
     * call creates the parameters class named by {@link #getParametersClassName()}, later calls
     * read the XML into the existing parameters.
     */
    public void setParameters(String cfg) throws MDParametersException {
        // Once parameters exist they are reused, and fromString replaces their configuration in
        // place. Any other descriptor holding the same parameters object sees the change.
        if (params != null) {
            params.fromString(cfg);
            return;
        }
        try {
            // The named class must have a public constructor that takes the configuration string,
            // which may be null.
            setParameters((MDParameters) Class.forName(getParametersClassName())
                    .getConstructor(String.class).newInstance(cfg));
        } catch (InvocationTargetException e) {
            // Exceptions thrown by that constructor arrive wrapped in InvocationTargetException.
            // Unchecked ones, such as an MDParametersException about bad XML, are rethrown
            // unchanged, while checked ones are wrapped.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new MDParametersException("Cannot create " + getParametersClassName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new MDParametersException("Cannot create " + getParametersClassName(), e);
        }
    }

    /**
     * Generates the descriptor of a molecule with the generator of its parameters.
     *
     * @return what the generator returns (null for most descriptors)
     */
    public String[] generate(Molecule m) throws MDGeneratorException {
        // Fails with NullPointerException when no parameters have been set.
        return params.generate(m, this);
    }

    /**
     * Generates the descriptor of a molecule given as SMILES.
     */
    public String[] generate(String molStr) throws MDGeneratorException {
        try {
            // Parse errors in the string are rethrown as MDGeneratorException, so both generate
            // methods report failures the same way.
            return generate(MolImporter.importMol(molStr));
        } catch (MolFormatException e) {
            throw new MDGeneratorException(e.getMessage(), e);
        }
    }

    public abstract String getName();

    public abstract String getShortName();

    public abstract String getParametersClassName();

    /**
     * The names this descriptor type is known by, in lower case.
     */
    abstract List<String> getAliasNames();

    @Override
    public abstract MolecularDescriptor clone();

    /**
     * Tells whether a configuration must be set before the descriptor can be generated.
     */
    public boolean needsConfig() {
        return true;
    }

    /**
     * Sets every value to zero.
     */
    public abstract void clear();

    public abstract byte[] toData();

    public abstract void fromData(byte[] data);

    public abstract String toDecimalString();

    public abstract void fromString(String s) throws ParseException;

    public abstract float[] toFloatArray();

    public abstract void fromFloatArray(float[] v);

    public String toBinaryString() {
        // Falls back to toString unless a subclass overrides it.
        return toString();
    }

    /**
     * @return the names of the dissimilarity metrics this descriptor offers
     */
    public abstract String[] getDissimilarityMetrics();

    /**
     * @return the default threshold of each metric of {@link #getDissimilarityMetrics()}
     */
    public abstract float[] getDefaultDissimilarityMetricThresholds();

    /**
     * @param metricIndex index among {@link #getDissimilarityMetrics()}
     */
    public float getDefaultThreshold(int metricIndex) {
        // Indexes the descriptor's own metric list, not the parametrized metrics of the
        // configuration.
        return getDefaultDissimilarityMetricThresholds()[metricIndex];
    }

    /**
     * The dissimilarity with the current parametrized metric.
     */
    public float getDissimilarity(MolecularDescriptor other) {
        // Uses whichever parametrized metric is current, so an earlier selectMetric call changes
        // the result.
        return getDissimilarity(other, params.getCurrentMetricIndex());
    }

    /**
     * @param metricIndex index of a parametrized metric of the configuration
     */
    public abstract float getDissimilarity(MolecularDescriptor other, int metricIndex);

    /**
     * Selects a parametrized metric of the configuration.
     *
     * @return the name of its metric among {@link #getDissimilarityMetrics()}, or "" when the
     *         descriptor does not offer it
     */
    String selectMetric(int metricIndex) {
        // Changes the configuration's current metric as a side effect; an index out of range
        // throws IllegalArgumentException.
        params.setCurrentParametrizedMetric(metricIndex);
        int internal = params.getInternalMetricIndex();
        return internal < 0 ? "" : getDissimilarityMetrics()[internal];
    }

    /**
     * @return the index of the parametrized metric with this Name (case ignored)
     * @throws IllegalArgumentException if the configuration has no such metric
     */
    public int getMetricIndex(String metricName) {
        // Scans in order, so when two metrics share a Name the first one is returned.
        for (int i = 0; i < params.getParametrizedMetricCount(); i++) {
            if (params.getParametrizedMetricName(i).equalsIgnoreCase(metricName)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown metric: " + metricName);
    }

    /**
     * @return the first parametrized metric of the configuration
     */
    public int getDefaultMetricIndex() {
        // Always 0, the first metric, which is also the one selected after each configuration is
        // read.
        return 0;
    }
}
