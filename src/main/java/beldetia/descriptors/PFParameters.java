/*
 * Parses and holds the pharmacophore fingerprint settings from XML. The document version is
 * checked, and the distance range and type expressions are read from PharmacophoreDefinition. The
 * vector length is then derived from the number of types and the range. Constructors install the
 * descriptor and PFGenerator before reading and call initParameters only afterwards, so the length
 * reflects what was parsed. PFGenerator later reads the range and the compiled expressions through
 * the getters.
 */
package beldetia.descriptors;

import beldetia.jep.ChemJEP;
import beldetia.jep.Evaluator;
import beldetia.jep.context.AtomContext;
import beldetia.nfunk.jep.ParseException;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.version.VersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Parameters of the pharmacophore fingerprint: the atom types, each an expression that is not 0
 * for the atoms of the type, and the range of topological distances (in bonds) counted. The
 * fingerprint has a value for each unordered pair of types and each distance of the range. The
 * configuration XML string looks like:
 * <pre>
 * &lt;PharmacophoreFingerprintConfiguration Version="0.1">
 *   &lt;PharmacophoreDefinition>
 *     &lt;PharmacophoreFingerprintParameters MinDistance="1" MaxDistance="10"/>
 *     &lt;AtomType Name="Acceptor">acceptor()&lt;/AtomType>
 *     &lt;AtomType Name="Donor">donor()&lt;/AtomType>
 *   &lt;/PharmacophoreDefinition>
 * &lt;/PharmacophoreFingerprintConfiguration>
 * </pre>
 */
@PublicApi
public class PFParameters extends MDParameters {

    /**
     * Its six types and range 1..10 give a length of 21 * 10 = 210, and its metric order and
     * thresholds match what PharmacophoreFingerprint reports as defaults.
     */
    private static final String DEFAULT_XML_CONFIG =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<PharmacophoreFingerprintConfiguration Version=\"0.1\">\n" +
            "    <StandardizerConfiguration Version=\"0.1\">\n" +
            "        <Actions>\n" +
            "            <Action ID=\"aromatize\" Act=\"aromatize\"/>\n" +
            "            <RemoveExplicitH ID=\"RemoveExplicitH\" Groups=\"target\"/>\n" +
            "        </Actions>\n" +
            "    </StandardizerConfiguration>\n" +
            "    <PharmacophoreDefinition>\n" +
            "        <PharmacophoreFingerprintParameters MinDistance=\"1\" MaxDistance=\"10\"/>\n" +
            "        <AtomType Name=\"Acceptor\">acceptor()</AtomType>\n" +
            "        <AtomType Name=\"Donor\">donor()</AtomType>\n" +
            "        <AtomType Name=\"Aromatic\">arom()</AtomType>\n" +
            "        <AtomType Name=\"Positive\">charge() &gt; 0</AtomType>\n" +
            "        <AtomType Name=\"Negative\">charge() &lt; 0</AtomType>\n" +
            "        <AtomType Name=\"Hydrophobic\">atno() == 6 &amp;&amp; charge() == 0</AtomType>\n" +
            "    </PharmacophoreDefinition>\n" +
            "    <ScreeningConfiguration>\n" +
            "        <ParametrizedMetrics>\n" +
            "            <ParametrizedMetric Name=\"Euclidean\" ActiveFamily=\"Generic\"\n" +
            "                 Metric=\"Euclidean\" Threshold=\"10\"/>\n" +
            "            <ParametrizedMetric Name=\"Tanimoto\" ActiveFamily=\"Generic\"\n" +
            "                 Metric=\"Tanimoto\" Threshold=\"0.5\"/>\n" +
            "        </ParametrizedMetrics>\n" +
            "    </ScreeningConfiguration>\n" +
            "</PharmacophoreFingerprintConfiguration>\n";

    /**
     * Inclusive bounds counted in bonds; readValues guarantees 1 <= minDistance <= maxDistance
     * after a full read.
     */
    private int minDistance;
    private int maxDistance;
    /**
     * Field initializers run before the constructor body, so the list exists when the
     * configuration is read; readValues clears and refills it and refuses to leave it empty.
     */
    private final List<ChemJEP<AtomContext>> atomTypes = new ArrayList<>();

    /**
     * @param XMLconfig the configuration; null or empty means the default one
     */
    public PFParameters(String XMLconfig) throws MDParametersException {
        md = new PharmacophoreFingerprint();
        generator = new PFGenerator();
        // Reading must come first, because initParameters derives the length from atomTypes and
        // the range, which are empty and zero until then.
        readFromXmlString(XMLconfig, false, true);
        initParameters();
    }

    public PFParameters(File configFile) throws MDParametersException {
        md = new PharmacophoreFingerprint();
        generator = new PFGenerator();
        readFromXmlFile(configFile, false, true);
        initParameters();
    }

    /**
     * Sets the length: a value per type pair and distance.
     */
    @Override
    protected void initParameters() {
        super.initParameters();
        int types = atomTypes.size();
        // Example: six types and range 1..10 give 6 * 7 / 2 = 21 type pairs times 10 distances,
        // 210 values.
        setLength(types * (types + 1) / 2 * (maxDistance - minDistance + 1));
    }

    public int getMinDistance() {
        return minDistance;
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    /**
     * Returns the live list, which PFGenerator indexes by type number.
     */
    List<ChemJEP<AtomContext>> getAtomTypes() {
        return atomTypes;
    }

    /**
     * The Euclidean metric takes a weight per value.
     */
    @Override
    protected int getNumberOfWeights(int parametrizedMetricIndex) throws IllegalArgumentException {
        // Maps the position in the configured metric list to a metric index; 0 gets one weight per
        // value (210 with the default configuration), 1 gets none, and any other index is
        // rejected.
        int metric = metricIndexes.get(parametrizedMetricIndex);
        switch (metric) {
            case 0: return getLength();
            case 1: return 0;
            default:
                throw new IllegalArgumentException("Invalid metric index " + metric);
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
        checkDocumentVersion("PharmacophoreFingerprintConfiguration", VersionInfo.getVersion());
        super.processDocument(all);
    }

    @Override
    protected void readValues(boolean all) throws MDParametersException {
        if (all) {
            // The definition is looked up only on a full read; otherwise only the metric
            // parameters below are read again.
            Element definition = (Element) document.selectSingleNode(
                    "//PharmacophoreFingerprintConfiguration/PharmacophoreDefinition");
            // A missing definition leaves range null, so both cases end in the same exception and
            // definition is non-null from here on.
            Element range = definition == null ? null : definition.element("PharmacophoreFingerprintParameters");
            if (range == null) {
                throw new MDParametersException("Pharmacophore configuration error: missing <PharmacophoreFingerprintParameters>");
            }
            try {
                // Absent attributes default to 1 and 10, the range of the default configuration;
                // non-integer text becomes a configuration error.
                minDistance = Integer.parseInt(range.attributeValue("MinDistance", "1"));
                maxDistance = Integer.parseInt(range.attributeValue("MaxDistance", "10"));
            } catch (NumberFormatException e) {
                throw new MDParametersException("Pharmacophore configuration error: " + e.getMessage());
            }
            // A reversed range or one starting below one bond is refused, which keeps bins at
            // least 1 both in the length and in PFGenerator.
            if (minDistance < 1 || maxDistance < minDistance) {
                throw new MDParametersException("Pharmacophore configuration error: invalid distance range "
                        + minDistance + ".." + maxDistance);
            }
            // Clearing first keeps a second read from appending its types after those of the
            // first.
            atomTypes.clear();
            for (Element type : definition.elements("AtomType")) {
                try {
                    // The trimmed element text is compiled for an AtomContext, so whitespace
                    // around the expression is harmless; the Name attribute only appears in the
                    // error message.
                    atomTypes.add(new Evaluator().compile(type.getTextTrim(), AtomContext.class));
                } catch (ParseException e) {
                    throw new MDParametersException("Pharmacophore configuration error: invalid expression for "
                            + type.attributeValue("Name") + ": " + e.getMessage());
                }
            }
            // At least one type is required, otherwise the length would be 0.
            if (atomTypes.isEmpty()) {
                throw new MDParametersException("Pharmacophore configuration error: no AtomType");
            }
        }
        // Runs whether or not all is set.
        readMetricParameters();
    }
}
