package beldetia.descriptors;

import beldetia.jep.ChemJEP;
import beldetia.jep.Evaluator;
import beldetia.jep.context.AtomContext;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.version.VersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * This class configures the generation of extended connectivity fingerprints.
 */
@PublicApi
public class ECFPParameters extends MDParameters {

    /**
     * Default number of bits.
     *
     */
    public final static int DEFAULT_LENGTH = 1024;

    /**
     * Default diameter of the circular fingerprint.
     */
    public static final int DEFAULT_DIAMETER = 4;

    // Default standardizer config:
    //Action: aromatize
    //Action: RemoveExplicitH
    private static final String DEFAULT_STANDARDIZER_XML_CONFIG =
            "    <StandardizerConfiguration Version=\"0.1\">\n"
            + "        <Actions>\n"
            + "            <Action ID=\"aromatize\" Act=\"aromatize\"/>\n"
            + "            <RemoveExplicitH ID=\"RemoveExplicitH\" Groups=\"target\"/>\n"
            + "        </Actions>\n"
            + "    </StandardizerConfiguration>\n";

    // Default ECFP XML config:
    //
    // Length: 1024, Diameter: 4, Counts: false
    //
    // Standardizer config:
    //Action: aromatize
    //Action: RemoveExplicitH
    //
    // Properties:
    // 1. AtomicNumber      (index =  0)
    // 2. ConnectionCount   (index =  1)
    // 3. HeavyNeighborCount  (index =  2)
    // 4. HCount             (index =  3)
    // 5. Valence             (index =  4)
    // 6. FormalCharge        (index =  5)
    // 7. Mass (Isotope)      (index =  6)
    // 8. MassNumber          (index =  7)
    // 9. HasAromaticBond     (index =  8)
    //10. IsTerminalAtom      (index =  9)
    //11. IsRingAtom          (index = 10)
    //12. IsStereoAtom        (index = 11)
    //
    // Selected properties: 1, 3, 4, 6, 11
    //
    // Similarity functions: Tanimoto, Euclidean with thresholds 0.5, 10.0
    private static final String DEFAULT_XML_CONFIG =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<ECFPConfiguration Version=\"0.1\" schemaLocation=\"\">\n"
            + "    <Parameters Length=\"1024\" Diameter=\"4\" Counts=\"no\"/>\n"
            + "    <StandardizerConfiguration Version=\"0.1\">\n"
            + "        <Actions>\n"
            + "            <Action ID=\"aromatize\" Act=\"aromatize\"/>\n"
            + "            <RemoveExplicitH ID=\"RemoveExplicitH\" Groups=\"target\"/>\n"
            + "        </Actions>\n"
            + "    </StandardizerConfiguration>\n"
            + "    <IdentifierConfiguration>\n"
            + "        <Property Name=\"AtomicNumber\" Value=\"1\"></Property>\n"
            + "        <Property Name=\"ConnectionCount\" Value=\"0\"></Property>\n"
            + "        <Property Name=\"HeavyNeighborCount\" Value=\"1\"></Property>\n"
            + "        <Property Name=\"HCount\" Value=\"1\"></Property>\n"
            + "        <Property Name=\"Valence\" Value=\"0\"></Property>\n"
            + "        <Property Name=\"FormalCharge\" Value=\"1\"></Property>\n"
            + "        <Property Name=\"Mass\" Value=\"0\"></Property>\n"
            + "        <Property Name=\"MassNumber\" Value=\"0\"></Property>\n"
            + "        <Property Name=\"HasAromaticBond\" Value=\"0\"></Property>\n"
            + "        <Property Name=\"IsTerminalAtom\" Value=\"0\"></Property>\n"
            + "        <Property Name=\"IsRingAtom\" Value=\"1\"></Property>\n"
            + "        <Property Name=\"IsStereoAtom\" Value=\"0\"></Property>\n"
            + "    </IdentifierConfiguration>\n"
            + "    <ScreeningConfiguration>\n"
            + "       <ParametrizedMetrics>\n"
            + "            <ParametrizedMetric Name=\"Tanimoto\" ActiveFamily=\"Generic\"\n"
            + "                 Metric=\"Tanimoto\" Threshold=\"0.5\"/>\n"
            + "            <ParametrizedMetric Name=\"Euclidean\" ActiveFamily=\"Generic\"\n"
            + "                 Metric=\"Euclidean\" Threshold=\"10\"/>\n"
            + "       </ParametrizedMetrics>\n"
            + "    </ScreeningConfiguration>\n"
            + "</ECFPConfiguration>\n";


    /**
     * Entry positions are the indexes stored in stdProperties, and IS_RING_ATOM_PROPERTY_INDEX
     * assumes "IsRingAtom" is at position 10. Reordering or inserting names changes what every
     * stored index means.
     */
    private final static String[] standardPropertyNames = {
        "AtomicNumber",
        "ConnectionCount",
        "HeavyNeighborCount",
        "HCount",
        "Valence",
        "FormalCharge",
        "Mass",
        "MassNumber",
        "HasAromaticBond",
        "IsTerminalAtom",
        "IsRingAtom",
        "IsStereoAtom"
    };

    /**
     * Index of the "IsRingAtom" property in {@link #standardPropertyNames}
     */
    final static int IS_RING_ATOM_PROPERTY_INDEX = 10;

    /** Diameter of the circular fingerprint.
     *
     */
    private int diameter = DEFAULT_DIAMETER;

    /** Flag to indicate whether the counts are kept.
     *
     */
    private boolean keepCounts = false;

    /** Modulo value permits efficient hashing to the folded fingerprint.
     *
     */
    private int modulo;

    /** A temporary element to store references related to the parameters.
     *
     */
    private Element parameters = null;

    /**
     * List of nodes specifying property identifiers designed for
     * temporary storage.
     */
    private List<Node> propertyNodes;

    /**
     * List of indexes pointing into {@link #standardPropertyNames} for
     * standard atom information identifiers.
     * Can be {@code null}.
     */
    ArrayList<Integer> stdProperties = null;

    /**
     * List of compiled Chemical Terms expressions for custom atom information identifiers.
     * Can be {@code null}.
     */
    ArrayList<ChemJEP<AtomContext>> customProperties = null;

    /**
     * Constructs the parameters object with default values. The fingerprint length is initialized
     * to its default value {@link #DEFAULT_LENGTH}.
     *
     */
    public ECFPParameters() {
        // The descriptor object is created before setLength runs, because setLength also rebuilds
        // the length-derived fields and the generator. No XML element is attached yet, so the
        // length is not written into a document.
        this.init();
        setLength(DEFAULT_LENGTH);
    }

    /**
     * Constructs the parameters from configuration file.
     *
     * @param configFile name of the configuration file.
     *
     * @throws beldetia.descriptors.MDParametersException
     *
     */
    public ECFPParameters(File configFile) throws MDParametersException {
        // After reading, the length-derived fields and a fresh generator are rebuilt so they match
        // the length from the file.
        this.init();
        readFromXmlFile(configFile, false, true);
        initParameters();
        initGenerator();
    }

    /**
     * Constructs the parameters from a configuration string.
     *
     * @param XMLconfig contents of the configuration file.
     *
     * @throws beldetia.descriptors.MDParametersException
     *
     */
    public ECFPParameters(String XMLconfig) throws MDParametersException {
        // As with the file constructor, the derived fields and the generator are rebuilt after the
        // string has been read.
        this.init();
        readFromXmlString(XMLconfig, false, true);
        initParameters();
        initGenerator();
    }

    /**
     * Every reload gets a fresh generator object, which replaces the previous one.
     */
    @Override public void fromString(String parameterString) throws MDParametersException {
        super.fromString(parameterString);
        initGenerator();
    }

    @Override public void fromFile(File parameterFile) throws MDParametersException {
        super.fromFile(parameterFile);
        initGenerator();
    }

    /**
     * Sets the length of the internal fingerprint array.
     * @param length new length of fingerprint.
     *
     * @throws beldetia.descriptors.MDParametersException
     *
     **/
    @Override public void setLength(int length) throws MDParametersException {
        // The array holds length / 32 ints, so 1024 gives 32 ints, while 1000 is rejected before
        // any state changes. Zero and negative multiples of 32 pass this check.
        if (length % 32 != 0) {
            throw new MDParametersException("Fingerprint length should be multiple of 32.");
        }
        super.setLength(length);
        initParameters();
        initGenerator();
        // Storing the value to the xml.
        if (parameters != null) {
            // Keeps the attached XML document in step with the field. This only happens once
            // processDocument has bound the Parameters element.
            parameters.addAttribute("Length", Integer.toString(length));
        }
    }

    /**
     * Sets the diameter of the circular fingerprint. This is the double of the highest value
     * among the set of the atom radiuses to be generated around the central atom.
     * @param diameter new diameter value.
     *
     */
    public void setDiameter(int diameter) {
        // No range check is made, and no derived value depends on the diameter.
        this.diameter = diameter;
        // Storing the value to the xml.
        if (parameters != null) {
            parameters.addAttribute("Diameter", Integer.toString(diameter));
        }
    }

    /**
     * Gets the diameter of the circular fingerprint. This is the double of the highest value
     * among the set of the atom radiuses to be generated around the central atom.
     * @return diameter of fingerprint.
     *
     */
    public int getDiameter() {
        return diameter;
    }

    /** Sets if the counts are to be kept.
     *
     * @param keepCounts if the counts are to be kept.
     *
     */
    public void setKeepCounts(boolean keepCounts) {
        this.keepCounts = keepCounts;
        if (parameters != null) {
            // readValues reads back "1", "yes" or "true" as true, so "yes"/"no" round-trips.
            parameters.addAttribute("Counts", keepCounts ? "yes" : "no");
        }
    }

    /** Returns if the counts are to be kept.
     *
     * @return keepCounts if the counts are to be kept.
     *
     */
    public boolean getKeepCounts() {
        return keepCounts;
    }

    int getModulo () {
        return modulo;
    }

    /**
     * Each call discards the previous generator object and its state.
     */
    protected void initGenerator() throws MDParametersException {
        generator = new ECFPGenerator();
    }

    /**
     * Initializes the descriptor object holding the fingerprint.
     *
     */
    protected void init() {
        md = new ECFP();
    }

    /**
     * Initializes the parameters related to the length of fingerprint.
     *
     */
    @Override protected void initParameters() {
        super.initParameters();
        // Every length-derived value is reset together. For example, 1024 gives 32 ints and modulo
        // 1021. Any data sized for the old length is dropped.
        internalSize = length / 32;
        modulo = computeModulo(length);
        data = null;
    }

    /**
     * Computes the nearest lower prime for {@code length}, i.e. it tries to
     * find the maximum prime value
     * being smaller than {@code length}, that will be the divisor in the
     * array index calculations.
     */
    static int computeModulo(int length) {
        // Check special case: length is a power of 2
        switch (length) {
            // These powers of two are precomputed. Each value equals what the search below would
            // return.
            case 32:
                return 31;
            case 64:
                return 61;
            case 128:
                return 127;
            case 256:
                return 251;
            case 512:
                return 509;
            case 1024:
                return 1021;
            case 2048:
                return 2039;
            case 4096:
                return 4093;
            case 8192:
                return 8191;
        }
        // Otherwise search downwards for the largest prime by trial division
        int p = length;
        // The search starts below length, so length itself is never returned even when it is
        // prime. For example, 1000 gives 997 because 999 and 998 are composite. Lengths of 3 or
        // less fall through to 2.
        while (--p > 2) {
            boolean prime = true;
            for (int i = 2; i <= Math.sqrt(p); i++) {
                if (p % i == 0) {
                    prime = false;
                    break;
                }
            }
            if (prime) {
                return p;
            }
        }
        return 2;
    }

    protected String[] generate(Molecule m, MolecularDescriptor ecfp) throws MDGeneratorException {
        return generator.generate(m, ecfp);
    }

    @Override
    protected int getNumberOfWeights(int parametrizedMetricIndex) throws IllegalArgumentException {
        final int dissimilarityMetricIndex = metricIndexes.get(parametrizedMetricIndex);
        // Dissimilarity metric 0 takes no weights, and metric 1 takes one weight per fingerprint
        // position. Any other index is rejected.
        switch (dissimilarityMetricIndex) {
            case 0: return 0;
            case 1: return getLength();
            default:
                throw new IllegalArgumentException("Invalid metric index " + dissimilarityMetricIndex);
        }
    }

    /**
     * Retrieves the default configuration of this descriptor.
     * @return default configuration.
     *
     */
    @Override public String getDefaultDocumentFrame() {
        return DEFAULT_XML_CONFIG;
    }

    /**
     * Retrieves the default configuration of the standardizer.
     * @return default configuration.
     *
     */
    public static String getDefaultStandardizerConfiguration() {
        return DEFAULT_STANDARDIZER_XML_CONFIG;
    }

    /**
     * Reads information from the XML description of the parameters.
     *
     * @throws beldetia.descriptors.MDParametersException
     *
     */
    @Override protected void processDocument(boolean all) throws MDParametersException {

        // The version is checked before any element of the document is read.
        checkDocumentVersion("ECFPConfiguration", VersionInfo.getVersion());

        if (all) {
            // The element is kept so that later setDiameter, setKeepCounts and setLength calls
            // write their values back into this document.
            parameters = (Element) document.selectSingleNode("//ECFPConfiguration/Parameters");
            if (parameters == null) {
                throw new MDParametersException("ECFP configuration error: missing <Parameters>");
            }

            Element idConfig = (Element) document.selectSingleNode("//ECFPConfiguration/IdentifierConfiguration");
            if (idConfig == null) {
                throw new MDParametersException("ECFP configuration error: missing <IdentifierConfiguration>");
            }

            // These nodes are stored for readValues, which only reads them when called with all
            // set to true.
            propertyNodes = idConfig.selectNodes("Property");
        }

        super.processDocument(all);
    }

    /**
     * Reads information from the XML description of the parameters.
     *
     * @throws beldetia.descriptors.MDParametersException
     *
     */
    @Override protected void readValues(boolean all) throws MDParametersException {

        if (all) {
            String p = parameters.attributeValue("Length");
            // setLength is used instead of a plain assignment so that the multiple-of-32 check and
            // the derived fields apply. A missing Length attribute means 1024.
            setLength((p != null)
                    ? Integer.parseInt(p)
                    : DEFAULT_LENGTH);
            p = parameters.attributeValue("Diameter");
            if (p != null) {
                diameter = Integer.parseInt(p);
            }
            p = parameters.attributeValue("Counts");
            if (p != null) {
                // Only "1", "yes" or "true" (case ignored) turn counts on. Any other present value
                // turns them off.
                keepCounts = p.equals("1")
                        || p.equalsIgnoreCase("yes")
                        || p.equalsIgnoreCase("true");
            }
            // Fresh lists replace any selection from an earlier read.
            stdProperties = new ArrayList<>();
            customProperties = new ArrayList<>();

            final ArrayList<String> customPropertyNames = new ArrayList<String>();

            try {
                for (int i = 0; i != propertyNodes.size(); i++) {
                    final Element prop = (Element) propertyNodes.get(i);

                    // Properties with Value 0 are skipped entirely. Their text is neither checked
                    // nor compiled.
                    if (Integer.parseInt(prop.attributeValue("Value")) == 0) {
                        continue;
                    }

                    final String name = prop.attributeValue("Name");
                    boolean std = false;
                    for (int j = 0; j != standardPropertyNames.length; j++) {
                        // Names match case-insensitively. A built-in property must have empty
                        // text. A repeated built-in name adds the same index again.
                        if (name.equalsIgnoreCase(standardPropertyNames[j])) {
                            final String text = prop.getText();
                            if (text != null && text.trim().length() > 0) {
                                throw new MDParametersException("ECFP configuration error: "
                                        + "non-empty Property tag with a built-in property name '" + name + "'");
                            }
                            std = true;
                            stdProperties.add(j);
                            break;
                        }
                    }

                    // For a non-built-in name, the text is the Chemical Terms expression. The name
                    // itself only appears in error messages.
                    if (!std) {
                        final String text = prop.getText();
                        if (text == null || text.trim().isEmpty()) {
                            throw new MDParametersException("ECFP configuration error: "
                                    + "empty Chemical Terms expression for property '" + name + "'");
                        }
                        customPropertyNames.add(text.trim());
                    }
                }
            } catch (NullPointerException ne) {
                // A missing Name attribute surfaces here as a null dereference and is reported as
                // a missing attribute.
                throw new MDParametersException("ECFP configuration error: missing attribute");
            }
            // Sorting makes the resulting lists independent of the order of Property tags. Custom
            // expressions are ordered by their text, not by their names.
            Collections.sort(stdProperties);
            Collections.sort(customPropertyNames, String.CASE_INSENSITIVE_ORDER);

            for (String text : customPropertyNames) {
                try {
                    // The first expression that fails to parse aborts the read. customProperties
                    // then holds only the expressions compiled before it.
                    final Evaluator evaluator = new Evaluator();
                    customProperties.add(evaluator.compile(text, AtomContext.class));
                } catch (ParseException pe) {
                    throw new MDParametersException("ECFP configuration error: "
                            + "invalid Chemical Terms expression: '" + text + "'");

                }
            }
        }

        // Metric parameters are read whether or not all is set.
        readMetricParameters();
    }
}
