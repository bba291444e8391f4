/*
 * Reads the reaction fingerprint settings from XML. The version is checked, the Parameters element
 * is located, and its Length, BondCount and BitCount attributes are parsed, each falling back to a
 * CFParameters default. setLength enforces the multiple of 64 and recomputes the internal size in
 * int words, so every length change keeps the two in step. Constructors install the descriptor and
 * RFGenerator before reading.
 */
package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.version.VersionInfo;

import java.io.File;

import org.dom4j.Element;

/**
 * Parameters of the reaction fingerprint. The configuration XML string looks like:
 * <pre>
 * &lt;ReactionFingerprintConfiguration Version="0.1">
 *   &lt;Parameters Length="2048" BondCount="7" BitCount="2"/>
 * &lt;/ReactionFingerprintConfiguration>
 * </pre>
 * Length counts the bits of both halves, so it must be a multiple of 64.
 */
@PublicApi
public class RFParameters extends MDParameters {

    /**
     * Tanimoto comes first with threshold 0.2 and Euclidean second with 10, the same order and
     * values ReactionFingerprint reports.
     */
    private static final String DEFAULT_XML_CONFIG =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<ReactionFingerprintConfiguration Version=\"0.1\">\n" +
            "    <Parameters Length=\"2048\" BondCount=\"7\" BitCount=\"2\"/>\n" +
            "    <ScreeningConfiguration>\n" +
            "        <ParametrizedMetrics>\n" +
            "            <ParametrizedMetric Name=\"Tanimoto\" ActiveFamily=\"Generic\"\n" +
            "                 Metric=\"Tanimoto\" Threshold=\"0.2\"/>\n" +
            "            <ParametrizedMetric Name=\"Euclidean\" ActiveFamily=\"Generic\"\n" +
            "                 Metric=\"Euclidean\" Threshold=\"10\"/>\n" +
            "        </ParametrizedMetrics>\n" +
            "    </ScreeningConfiguration>\n" +
            "</ReactionFingerprintConfiguration>\n";

    private int bondCount = CFParameters.DEFAULT_BOND_COUNT;
    private int bitCount = CFParameters.DEFAULT_BITS_SET;
    /**
     * Set by processDocument on a full read and used by readValues; it stays null until then.
     */
    private Element parameters = null;

    /**
     * @param XMLconfig the configuration; null or empty means the default one
     */
    public RFParameters(String XMLconfig) throws MDParametersException {
        md = new ReactionFingerprint();
        generator = new RFGenerator();
        readFromXmlString(XMLconfig, false, true);
        initParameters();
    }

    public RFParameters(File configFile) throws MDParametersException {
        md = new ReactionFingerprint();
        generator = new RFGenerator();
        readFromXmlFile(configFile, false, true);
        initParameters();
    }

    @Override
    public void setLength(int length) throws MDParametersException {
        // Example: 2048 passes, while 2000 is refused because 2000 % 64 = 16; a multiple of 64
        // splits into two halves made of whole 32-bit words.
        if (length % 64 != 0) {
            throw new MDParametersException("Reaction fingerprint length should be multiple of 64.");
        }
        super.setLength(length);
        // Recomputing here keeps internalSize matching the new length.
        initParameters();
    }

    @Override
    protected void initParameters() {
        super.initParameters();
        // The length in 32-bit words, e.g. 2048 bits give 64 words.
        internalSize = length / 32;
    }

    public int getBondCount() {
        return bondCount;
    }

    public int getBitCount() {
        return bitCount;
    }

    @Override
    public String getDefaultDocumentFrame() {
        return DEFAULT_XML_CONFIG;
    }

    @Override
    protected void processDocument(boolean all) throws MDParametersException {
        checkDocumentVersion("ReactionFingerprintConfiguration", VersionInfo.getVersion());
        if (all) {
            // Located before the base processing because readValues dereferences it on a full
            // read; a document without Parameters fails here.
            parameters = (Element) document.selectSingleNode("//ReactionFingerprintConfiguration/Parameters");
            if (parameters == null) {
                throw new MDParametersException("Parameter configuration error. ");
            }
        }
        super.processDocument(all);
    }

    @Override
    protected void readValues(boolean all) throws MDParametersException {
        if (all) {
            try {
                String value = parameters.attributeValue("Length");
                // A missing Length uses twice the CFParameters default, one default-length half
                // per side; setLength runs before the counts are parsed, so a bad Length stops the
                // read before them.
                setLength(value != null ? Integer.parseInt(value) : 2 * CFParameters.DEFAULT_LENGTH);
                value = parameters.attributeValue("BondCount");
                // Absent counts fall back to the same CFParameters defaults the fields start with.
                bondCount = value != null ? Integer.parseInt(value) : CFParameters.DEFAULT_BOND_COUNT;
                value = parameters.attributeValue("BitCount");
                bitCount = value != null ? Integer.parseInt(value) : CFParameters.DEFAULT_BITS_SET;
            } catch (NumberFormatException e) {
                // Any non-integer attribute is reported as MDParametersException with the parser's
                // message.
                throw new MDParametersException("Invalid number in Parameters: " + e.getMessage());
            }
        }
        readMetricParameters();
    }
}
