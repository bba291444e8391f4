/*
 * Holds the configuration shared by scalar descriptors. It installs a plain ScalarDescriptor with
 * length 1, checks the document version and leaves the metrics to the base class. Subclasses rely
 * on initParameters to read the document again once their own fields exist. Values are computed by
 * the descriptor classes themselves, so generate does nothing here.
 */
package beldetia.descriptors;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.version.VersionInfo;

import java.io.File;

/**
 * Parameters of the scalar descriptors. The configuration XML string looks like:
 * <pre>
 * &lt;ScalarDescriptorConfiguration Version="0.1">
 *   &lt;ScalarDescriptors>
 *     &lt;ScalarDescriptor Name="HBond" AtomType="Donor" pH="7.4"/>
 *   &lt;/ScalarDescriptors>
 *   &lt;ScreeningConfiguration>
 *     &lt;ParametrizedMetrics>
 *       &lt;ParametrizedMetric Name="Euclidean" Metric="Euclidean" Threshold="1"/>
 *     &lt;/ParametrizedMetrics>
 *   &lt;/ScreeningConfiguration>
 * &lt;/ScalarDescriptorConfiguration>
 * </pre>
 */
@PublicApi
public class SDParameters extends MDParameters {

    /**
     * Lists no scalar descriptors and one Euclidean metric with threshold 1, matching
     * ScalarDescriptor's defaults.
     */
    private static final String DEFAULT_XML_CONFIG =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<ScalarDescriptorConfiguration Version=\"0.1\">\n" +
            "    <ScalarDescriptors/>\n" +
            "    <ScreeningConfiguration>\n" +
            "        <ParametrizedMetrics>\n" +
            "            <ParametrizedMetric Name=\"Euclidean\" ActiveFamily=\"Generic\"\n" +
            "                 Metric=\"Euclidean\" Threshold=\"1\"/>\n" +
            "        </ParametrizedMetrics>\n" +
            "    </ScreeningConfiguration>\n" +
            "</ScalarDescriptorConfiguration>\n";

    /**
     * Reads no configuration.
     */
    protected SDParameters() {
        // init runs before any reading, so md and the length are set whatever the document
        // contains.
        init();
    }

    protected SDParameters(File configFile) throws MDParametersException {
        init();
        readFromXmlFile(configFile, false, true);
    }

    /**
     * @param XMLconfig the configuration; null or empty means the default one
     */
    public SDParameters(String XMLconfig) throws MDParametersException {
        init();
        readFromXmlString(XMLconfig, false, true);
    }

    private void init() {
        md = new ScalarDescriptor();
        // Length 1: one value per molecule.
        setLength(1);
    }

    /**
     * Reads the values of the configuration again: the fields of a subclass get their initial
     * values only after this class's constructor has read the document, so the subclass
     * constructors call this once they have run.
     */
    @Override
    protected void initParameters() {
        super.initParameters();
        // Without a document, e.g. after the no-argument constructor, there is nothing to read
        // again.
        if (document != null) {
            readValues(true);
        }
    }

    @Override
    public String getDefaultDocumentFrame() {
        return DEFAULT_XML_CONFIG;
    }

    @Override
    protected void processDocument(boolean all) throws MDParametersException {
        // The expected root name is passed with the version info to the base check before the
        // shared processing runs.
        checkDocumentVersion("ScalarDescriptorConfiguration", VersionInfo.getVersion());
        super.processDocument(all);
    }

    /**
     * A scalar descriptor computes its value in its own class (HDon, Mass, ...); a plain
     * ScalarDescriptor holds a value given through fromString or fromFloatArray.
     */
    @Override
    protected String[] generate(Molecule m, MolecularDescriptor descriptor) throws MDGeneratorException {
        // Returning null leaves the descriptor unchanged.
        return null;
    }
}
