/*
 * Holds a descriptor's configuration as a parsed XML document and turns its ParametrizedMetric
 * elements into a list of metric settings. fromString and fromFile parse the XML, processDocument
 * builds a standardizer from any StandardizerConfiguration element, readValues reads the metrics,
 * and initParameters then lets subclasses size what depends on them. One parametrized metric is
 * current at a time, and getters such as getThreshold and getWeights all read that one. Reading a
 * new configuration resets the current metric to the first. The md field must be set before any
 * configuration is read, because metric names are looked up among its dissimilarity metrics.
 */
package beldetia.descriptors;

import beldetia.standardizer.Standardizer;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * The configuration of a molecular descriptor, held as an XML document. Each configuration may
 * hold a standardizer configuration and a list of parametrized metrics:
 * <pre>
 * &lt;ScreeningConfiguration>
 *   &lt;ParametrizedMetrics>
 *     &lt;ParametrizedMetric Name="Tanimoto" Metric="Tanimoto" Threshold="0.2"/>
 *     &lt;ParametrizedMetric Name="W" Metric="Euclidean" Threshold="1" Weights="1 2 1 1"
 *         Normalized="true" AsymmetryFactor="0.7"/>
 *   &lt;/ParametrizedMetrics>
 * &lt;/ScreeningConfiguration>
 * </pre>
 * <code>Metric</code> names one of the descriptor's dissimilarity metrics (case ignored).
 * The optional attributes are <code>TverskyAlpha</code>, <code>TverskyBeta</code>,
 * <code>AsymmetryFactor</code> (0.5 is symmetric), <code>Weights</code> (as many as
 * {@link #getNumberOfWeights(int)} asks), <code>Normalized</code>,
 * <code>ScalingHypothesis</code> (descriptor values) and <code>ScaleFactor</code>.
 */
@PublicApi
public abstract class MDParameters {

    /** The configuration document. */
    protected Document document;

    /** A descriptor of the kind these parameters configure. */
    protected MolecularDescriptor md;

    /** The generator that fills descriptors with these parameters. */
    protected MDGenerator generator;

    /** Buffer of the data representation: 4 bytes per internal element, plus one. */
    protected byte[] data;

    /** Number of descriptor elements. */
    protected int length;

    /** Number of internal storage elements. */
    protected int internalSize;

    /** For each parametrized metric, the index of its metric among the descriptor's metrics (-1: not offered). */
    protected List<Integer> metricIndexes = new ArrayList<>();

    /** Index of the parametrized metric in use. */
    protected int currentMetricIndex = 0;

    /**
     * Built from the StandardizerConfiguration element when the document has one; standardize
     * applies it only when it is not null.
     */
    Standardizer standardizer;

    /**
     * The element the standardizer was built from; it is set only after the Standardizer
     * constructor has succeeded.
     */
    Element standardizerConfigurationNode;

    /**
     * Runs parallel to metricIndexes: entry i of both lists describes the same ParametrizedMetric
     * element, in document order.
     */
    private final List<ParametrizedMetric> metrics = new ArrayList<>();

    /**
     * Writes at most six fraction digits and drops trailing zeros. US symbols keep the separator a
     * dot under any default locale: 0.1234567 gives 0.123457 and 2.0 gives 2.
     */
    private final DecimalFormat decForm = new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Reads no configuration.
     */
    protected MDParameters() {
    }

    /**
     * Replaces the configuration with the given XML; null or empty means the default frame.
     */
    public void fromString(String cfg) throws MDParametersException {
        // Parsing comes first so that initParameters sees the values just read.
        readFromXmlString(cfg, false, true);
        initParameters();
    }

    /**
     * Replaces the configuration with the content of an XML file.
     */
    public void fromFile(File f) throws MDParametersException {
        readFromXmlFile(f, false, true);
        initParameters();
    }

    /**
     * A null or blank string is replaced by the subclass's default frame, so the default
     * configuration goes through the same parsing and metric reading as any other.
     */
    protected void readFromXmlString(String xml, boolean validate, boolean all) throws MDParametersException {
        if (xml == null || xml.trim().isEmpty()) {
            xml = getDefaultDocumentFrame();
        }
        try {
            document = DocumentHelper.parseText(xml);
        } catch (DocumentException e) {
            throw new MDParametersException("Invalid configuration XML: " + e.getMessage(), e);
        }
        processDocument(all);
    }

    protected void readFromXmlFile(File f, boolean validate, boolean all) throws MDParametersException {
        try {
            // As with strings, document changes only when the file was read and parsed, and a
            // failure names the file in the message.
            document = new SAXReader().read(f);
        } catch (DocumentException e) {
            throw new MDParametersException("Cannot read configuration file " + f + ": " + e.getMessage(), e);
        }
        processDocument(all);
    }

    /**
     * @throws MDParametersException if the root element is not <code>rootName</code>, or its
     *         Version is newer than <code>version</code>
     */
    protected void checkDocumentVersion(String rootName, String version) throws MDParametersException {
        Element root = document.getRootElement();
        if (!root.getName().equals(rootName)) {
            throw new MDParametersException("Configuration root should be " + rootName + ", not " + root.getName());
        }
        String docVersion = root.attributeValue("Version");
        // A missing or blank Version passes. Otherwise the check fails only when the document's
        // version is strictly newer than the supported one.
        if (docVersion != null && !docVersion.trim().isEmpty() && compareVersions(docVersion.trim(), version) > 0) {
            throw new MDParametersException("Configuration version " + docVersion + " is newer than " + version);
        }
    }

    /**
     * Compares dotted numeric versions part by part, with a missing part counting as 0. For 1.10
     * against 1.9 it compares 1 with 1, then 10 with 9, and returns a positive value; 2 and 2.0
     * compare equal. A non-numeric part raises MDParametersException naming a.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        try {
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
                if (c != 0) {
                    return c;
                }
            }
        } catch (NumberFormatException e) {
            throw new MDParametersException("Invalid configuration version: " + a);
        }
        return 0;
    }

    /**
     * Reads the standardizer configuration, if there is one, then the values.
     */
    protected void processDocument(boolean all) throws MDParametersException {
        // The // path finds the first StandardizerConfiguration anywhere in the document, not only
        // directly under the root.
        Element node = (Element) document.selectSingleNode("//StandardizerConfiguration");
        if (node != null) {
            try {
                // The Standardizer constructor reports bad settings as IllegalArgumentException,
                // which is wrapped so callers see a single exception type.
                standardizer = new Standardizer(node);
            } catch (IllegalArgumentException e) {
                throw new MDParametersException("Standardizer configuration error: " + e.getMessage(), e);
            }
            standardizerConfigurationNode = node;
        }
        readValues(all);
    }

    protected void readValues(boolean all) throws MDParametersException {
        readMetricParameters();
    }

    /**
     * Reads the parametrized metrics of the ScreeningConfiguration.
     */
    protected void readMetricParameters() throws MDParametersException {
        // Both lists are rebuilt on every read, so metrics from an earlier configuration never
        // survive a reread.
        metricIndexes = new ArrayList<>();
        metrics.clear();
        // Needs md to be set. The stored index of each parametrized metric is its position in this
        // array.
        String[] offered = md.getDissimilarityMetrics();
        List<Node> nodes = document.selectNodes("//ScreeningConfiguration/ParametrizedMetrics/ParametrizedMetric");
        for (Node node : nodes) {
            Element e = (Element) node;
            ParametrizedMetric pm = new ParametrizedMetric();
            pm.name = e.attributeValue("Name");
            String metric = e.attributeValue("Metric");
            int index = -1;
            // Matching ignores case and the loop does not stop early, so with two matching names
            // the later index wins. No match, or a missing Metric attribute, leaves -1.
            for (int i = 0; i < offered.length; i++) {
                if (offered[i].equalsIgnoreCase(metric)) {
                    index = i;
                }
            }
            pm.threshold = floatValue(e, "Threshold", 0);
            pm.tverskyAlpha = floatValue(e, "TverskyAlpha", 1);
            pm.tverskyBeta = floatValue(e, "TverskyBeta", 1);
            // Asymmetry is switched on by the mere presence of the attribute, even when its value
            // is 0.5.
            pm.asymmetric = e.attributeValue("AsymmetryFactor") != null;
            pm.asymmetryFactor = floatValue(e, "AsymmetryFactor", 0.5F);
            pm.weights = floatValues(e, "Weights");
            String normalized = e.attributeValue("Normalized");
            // Only 1, true or yes (the last two in any case) turn normalization on; a missing or
            // different value leaves it off.
            pm.normalized = normalized != null && (normalized.equals("1") || normalized.equalsIgnoreCase("true")
                    || normalized.equalsIgnoreCase("yes"));
            float[] hypothesis = floatValues(e, "ScalingHypothesis");
            pm.scalingHypothesis = hypothesis == null ? null : new ScalingHypothesis(hypothesis);
            pm.scaleFactor = floatValue(e, "ScaleFactor", 1);
            // The metric is added before its weights are checked, because getNumberOfWeights is
            // asked about index metrics.size() - 1, which is the metric just added.
            metricIndexes.add(index);
            metrics.add(pm);
            if (pm.weights != null) {
                int expected;
                try {
                    // The base class returns 0 here, so any Weights attribute fails the length
                    // check below unless a subclass overrides the method. A subclass that throws
                    // IllegalArgumentException marks a metric that takes no weights at all.
                    expected = getNumberOfWeights(metrics.size() - 1);
                } catch (IllegalArgumentException ex) {
                    throw new MDParametersException("Metric " + metric + " takes no weights");
                }
                if (pm.weights.length != expected) {
                    throw new MDParametersException("Metric " + pm.name + " needs " + expected + " weights, not "
                            + pm.weights.length);
                }
            }
        }
        // Every reread selects the first parametrized metric again.
        currentMetricIndex = 0;
    }

    /**
     * Returns defaultValue when the attribute is absent. Surrounding spaces are ignored, and an
     * unparseable value becomes an MDParametersException naming the attribute.
     */
    private static float floatValue(Element e, String attribute, float defaultValue) {
        String v = e.attributeValue(attribute);
        try {
            return v == null ? defaultValue : Float.parseFloat(v.trim());
        } catch (NumberFormatException ex) {
            throw new MDParametersException("Invalid " + attribute + ": " + v);
        }
    }

    private static float[] floatValues(Element e, String attribute) {
        String v = e.attributeValue(attribute);
        if (v == null) {
            return null;
        }
        // Values may be separated by any run of spaces, commas or semicolons: 1 2,1;1 gives four
        // values. An empty attribute yields one empty part, which fails to parse and raises the
        // exception below.
        String[] parts = v.trim().split("[\\s,;]+");
        float[] values = new float[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                values[i] = Float.parseFloat(parts[i]);
            }
        } catch (NumberFormatException ex) {
            throw new MDParametersException("Invalid " + attribute + ": " + v);
        }
        return values;
    }

    /**
     * Sets up what depends on the values read; subclasses size their buffers here.
     */
    protected void initParameters() {
        // The base keeps nothing that depends on the values read.
    }

    /**
     * Sets the number of descriptor elements, and as many internal elements.
     */
    public void setLength(int length) throws MDParametersException {
        // The base class keeps the internal size equal to length; getData sizes its buffer from
        // internalSize.
        this.length = length;
        this.internalSize = length;
    }

    public int getLength() {
        return length;
    }

    public int getInternalSize() {
        return internalSize;
    }

    /**
     * @return a buffer of at least 4 * internal size + 1 bytes
     */
    public byte[] getData() {
        // The buffer is reused while it is large enough, so successive callers share one array. An
        // internal size of 10 needs 41 bytes, and an existing buffer of 41 bytes or more is
        // returned unchanged.
        if (data == null || data.length < 4 * internalSize + 1) {
            data = new byte[4 * internalSize + 1];
        }
        return data;
    }

    /**
     * @return the configuration used when none is given
     */
    public abstract String getDefaultDocumentFrame();

    /**
     * The number of weights the given parametrized metric takes. None by default.
     */
    protected int getNumberOfWeights(int parametrizedMetricIndex) throws IllegalArgumentException {
        return 0;
    }

    /**
     * @return the configuration as XML
     * @throws MDParametersException when no configuration has been read
     */
    @Override
    public String toString() {
        // Unlike most toString methods, this one throws if no configuration has been read.
        if (document == null) {
            throw new MDParametersException("No configuration has been read");
        }
        return document.asXML();
    }

    /**
     * @return a standardized copy of the molecule, or a plain copy without a standardizer
     */
    public Molecule standardize(Molecule m) {
        // The standardizer works on the value returned by cloneMolecule, not on m.
        Molecule copy = m.cloneMolecule();
        if (standardizer != null) {
            standardizer.standardize(copy);
        }
        return copy;
    }

    public MDGenerator getGenerator() {
        return generator;
    }

    /**
     * Generates the descriptor of a molecule with the generator of these parameters.
     */
    protected String[] generate(Molecule m, MolecularDescriptor descriptor) throws MDGeneratorException {
        // Needs generator to be set; the base class never assigns it.
        return generator.generate(m, descriptor);
    }

    //------------------------------------------------------------ parametrized metrics

    /**
     * @return the number of parametrized metrics
     */
    public int getParametrizedMetricCount() {
        return metrics.size();
    }

    /**
     * @return the Name of a parametrized metric
     */
    public String getParametrizedMetricName(int index) {
        return metrics.get(index).name;
    }

    public int getCurrentMetricIndex() {
        return currentMetricIndex;
    }

    /**
     * Selects the parametrized metric used by the dissimilarity methods.
     */
    public void setCurrentParametrizedMetric(int index) {
        // Rejects indexes outside the list, so currentMetricIndex always names an existing metric
        // when set here. With no metrics, every index is rejected.
        if (index < 0 || index >= metrics.size()) {
            throw new IllegalArgumentException("No parametrized metric " + index);
        }
        currentMetricIndex = index;
    }

    /**
     * @return the index of the current metric among the descriptor's dissimilarity metrics
     */
    public int getInternalMetricIndex() {
        // Returns -1 when the descriptor offers no metric matching the current one's Metric name.
        return metricIndexes.get(currentMetricIndex);
    }

    public float getThreshold() {
        return current().threshold;
    }

    public float getTverskyAlpha() {
        return current().tverskyAlpha;
    }

    public float getTverskyBeta() {
        return current().tverskyBeta;
    }

    public boolean isAsymmetric() {
        return current().asymmetric;
    }

    public float getAsymmetryFactor() {
        return current().asymmetryFactor;
    }

    public boolean isWeighted() {
        return current().weights != null;
    }

    public float[] getWeights() {
        return current().weights;
    }

    public boolean isNormalized() {
        return current().normalized;
    }

    public boolean isScaled() {
        return current().scalingHypothesis != null;
    }

    ScalingHypothesis getScalingHypothesis() {
        return current().scalingHypothesis;
    }

    public float getScaleFactor() {
        return current().scaleFactor;
    }

    public DecimalFormat getDecForm() {
        return decForm;
    }

    private ParametrizedMetric current() {
        // Every per-metric getter goes through here, so with no parametrized metrics they all
        // throw IllegalStateException instead of an index error.
        if (metrics.isEmpty()) {
            throw new IllegalStateException("The configuration has no parametrized metric");
        }
        return metrics.get(currentMetricIndex);
    }

    /**
     * One ParametrizedMetric element with its defaults filled in: threshold 0, Tversky alpha and
     * beta 1, asymmetry factor 0.5 and scale factor 1. weights and scalingHypothesis stay null
     * when their attributes are absent.
     */
    private static final class ParametrizedMetric {
        String name;
        float threshold;
        float tverskyAlpha;
        float tverskyBeta;
        boolean asymmetric;
        float asymmetryFactor;
        float[] weights;
        boolean normalized;
        ScalingHypothesis scalingHypothesis;
        float scaleFactor;
    }

    /**
     * The descriptor values a scaled metric emphasizes.
     */
    static final class ScalingHypothesis {
        private final float[] values;

        /**
         * Keeps the array it is given without copying it.
         */
        ScalingHypothesis(float[] values) {
            this.values = values;
        }

        float[] toFloatArray() {
            // Returns a copy, so callers cannot change the stored values.
            return values.clone();
        }
    }
}
