package beldetia.descriptors;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.version.VersionInfo;

import java.io.File;

import org.dom4j.Element;

/**
 * Contains parameters for molecular descriptors used in similarity screening. <p>
 * The configuration XML string of a CFParameters object looks like:
 * <br><br>
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?>
 * &lt;ChemicalFingerprintConfiguration Version="0.3" schemaLocation="cfp.xsd">
 *   &lt;Parameters Length="1024" BondCount="7" BitCount="2"/>
 *   &lt;ScreeningConfiguration>
 *      &lt;ParametrizedMetrics>
 *            &lt;ParametrizedMetric Name="Tanimoto" ActiveFamily="Generic"
 *                 Metric="Tanimoto" Threshold="0.2"/>
 *      &lt;/ParametrizedMetrics>
 *   &lt;/ScreeningConfiguration>
 * &lt;/ChemicalFingerprintConfiguration>
 * </pre>
 */
@PublicApi
public class CFParameters extends MDParameters {

    /**
     * The default length of the generated fingerprints in bits.
     */
    public static final int DEFAULT_LENGTH = 1024;

    /**
     * Maximal bond count on the path.
     */
    public static final int DEFAULT_BOND_COUNT = 7;

    /**
     * Number of bits set per path.
     */
    public static final int DEFAULT_BITS_SET = 2;

    /**
     * The Parameters values match DEFAULT_LENGTH, DEFAULT_BOND_COUNT and DEFAULT_BITS_SET.
     */
    private static final String DEFAULT_XML_CONFIG =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n" +
            "<ChemicalFingerprintConfiguration Version =\"0.3\" schemaLocation=\"cfp.xsd\">\n" +
            "<Parameters Length=\"1024\" BondCount=\"7\" BitCount=\"2\"/>\n" +
            "<ScreeningConfiguration>\n" +
            "   <ParametrizedMetrics>\n" +
            "        <ParametrizedMetric Name=\"Tanimoto\" ActiveFamily=\"Generic\"\n" +
            "             Metric=\"Tanimoto\" Threshold=\"0.2\"/>\n" +
            "        <ParametrizedMetric Name=\"Euclidean\" ActiveFamily=\"Generic\"\n" +
            "             Metric=\"Euclidean\" Threshold=\"10\"/>\n" +
            "        <ParametrizedMetric Name=\"Tversky\" ActiveFamily=\"Generic\"\n" +
            "             Metric=\"Tversky\" Threshold=\"0.5\" TverskyAlpha=\"1\" TverskyBeta=\"1\"/>\n" +
            "   </ParametrizedMetrics>\n" +
            "</ScreeningConfiguration>\n" +
            "</ChemicalFingerprintConfiguration>\n";


    //----------------------------------------------------private attributes

    private int     bondCount = DEFAULT_BOND_COUNT;
    /**
     * Both fields start at the DEFAULT_ constants. The setters also write them into the document
     * when one is loaded.
     */
    private int     bitCount = DEFAULT_BITS_SET;

    /**
     * This stays null until processDocument runs with all set. Until then, the setters change only
     * the fields.
     */
    private Element parameters = null;


    //---------------------------------------------------public constructor

    /**
     * Initializes a new instance, with the default fingerprint length of DEFAULT_LENGTH
     */
    public CFParameters() {
        super();
        init();
        // setLength also runs initParameters and initGenerator, so the default constructor needs
        // no separate calls.
        setLength(DEFAULT_LENGTH);
    }

    /**
     * Initializes a new instance from an XML configuration file. Default values are replaced with the ones in file.
     * @param configFile The configuration file.
     * @throws MDParametersException
     */
    public CFParameters(File configFile) throws MDParametersException {
        super();
        init();
        // The document is read before the buffer and the generator are built from its values.
        readFromXmlFile(configFile, false, true);
        initParameters();
        initGenerator();
    }



    /**
     * Initializes a new instance from an XML configuration string. Default values are replaced with the ones in string.
     * @param XMLconfig The configuration string.
     * @throws MDParametersException
     *
     */
    public CFParameters(String XMLconfig)
            throws MDParametersException {
        super();
        init();
        readFromXmlString(XMLconfig, false, true);
        initParameters();
        initGenerator();
    }

    /**
     * Replaces the main configuration document (including also screening parameters) with the content of another one.
     * @param parameterString New configuration string.
     * @throws MDParametersException
     * @see beldetia.descriptors.MDParameters#fromString(java.lang.String)
     */
    public void fromString(String parameterString)
        throws MDParametersException{
        super.fromString(parameterString);

        initGenerator();
    }

    /**
     * Replaces the main configuration document (including also screening parameters) with the content of another one.
     * @param parameterFile New configuration file.
     * @throws MDParametersException
     */
    public void fromFile(File parameterFile)
        throws MDParametersException{
        super.fromFile(parameterFile);

        initGenerator();
    }

    public void setLength(int length)
        throws MDParametersException{
        // The length must fill whole 32-bit ints, so 1024 passes and 1000 is rejected.
        if ((length % 32) != 0) {
            throw new MDParametersException("Fingerprint length should be multiple of 32.");
        }
        super.setLength(length);
        // Every length change reallocates the data buffer and replaces the generator.
        initParameters(); //class-specific initialization
        initGenerator();
        // This keeps the loaded document's Length in step with the field.
        if (parameters != null) {
            parameters.addAttribute("Length", Integer.toString(length));
        }
    }

    /**
     * Sets the bond count.
     * @param bondCount
     */
    public void setBondCount(int bondCount) {
        this.bondCount = bondCount;
        if (parameters != null) {
        // The loaded document is kept in step so it carries the new bond count.
        parameters.addAttribute("BondCount", Integer.toString(bondCount));
        }
    }

    /**
     * Sets the number of bits set per path.
     * @param bitCount
     */
    public void setBitCount(int bitCount) {
        this.bitCount = bitCount;
        if (parameters != null) {
            parameters.addAttribute("BitCount", Integer.toString(bitCount));
        }
    }

    /**
     * Initialize the data generator of these parameters.
     * @throws MDParametersException
     */
    protected void initGenerator()
        throws MDParametersException{

        generator = new CFGenerator();
    }

    /**
     * Initialize a molecular descriptor built with these parameters.
     */
    protected void init() {
        md = new ChemicalFingerprint();
    }


    //------------------------------------------------------ protected (used)

    /**
     * Sets internalSize and initializes the byte array according to the new attributes.
     */
    protected void initParameters() {

        super.initParameters();
        // For example, 1024 bits gives 32 ints and a buffer of 129 bytes.
        internalSize = length/32;
        data = new byte [4*internalSize + 1];
    }

    /** Generates a fingerprint to a given molecule, according to the parameters.
     * @param molecule The molecule whose descriptor is to be calculated.
     * @param descriptor The object where the result is stored.
     * @return The result of the generator.
     * @throws MDGeneratorException
     */
    protected String[] generate(Molecule molecule, MolecularDescriptor descriptor)
        throws MDGeneratorException {

        return generator.generate(molecule, descriptor);
    }



    /**
     * Gets the maximal bond number.
     * @return the maximal bond number.
     */
    public int getBondCount() {
        return bondCount;
    }

    /**
     * Gets the number of bits set per path.
     * @return bitCount
     */
    public int getBitCount() {
        return bitCount;
    }



    /**
     * Returns the number of weights based on the dissimilarity metric of the given parametrized metric.
     * @param parametrizedMetricIndex Index of the parametrized metric
     * @return The number of weights.
     * @throws IllegalArgumentException
     */
    protected int getNumberOfWeights(int parametrizedMetricIndex)
        throws IllegalArgumentException {

        int dissimilarityMetricIndex = metricIndexes.get(parametrizedMetricIndex);

        // Metrics 0 and 2 need no weights, and metric 1 needs one per bit.
        switch (dissimilarityMetricIndex) {
        case 0: return 0;
        case 1: return getLength();
        case 2: return 0;
        default:
            throw new IllegalArgumentException("Invalid metric index " + dissimilarityMetricIndex);
        }
    }

    public String getDefaultDocumentFrame() {
        return DEFAULT_XML_CONFIG;
    }


    protected void processDocument(boolean all)
        throws MDParametersException{

        checkDocumentVersion("ChemicalFingerprintConfiguration", VersionInfo.getVersion()); //throws if incorrect doc version

        if (all) {
            // Unlike CDParameters, a missing Parameters element is rejected here.
            parameters = (Element)document.selectSingleNode("//ChemicalFingerprintConfiguration/Parameters");
            if (parameters == null) {
                throw new MDParametersException("Parameter configuration error. ");
            }
        }

        super.processDocument(all);
    }

    protected void readValues(boolean all)
        throws MDParametersException{

        if (all) {
            String value = parameters.attributeValue("Length");
            // A missing Length falls back to DEFAULT_LENGTH. A non-numeric value throws
            // NumberFormatException.
            setLength(value != null ? Integer.parseInt(value) : DEFAULT_LENGTH); //throws if it's incorrect

            value = parameters.attributeValue("BondCount");
            if (value != null) {
                // The field is assigned directly, so the attribute is not written back. It already
                // holds this value.
                bondCount = Integer.parseInt(value);
            }

            value = parameters.attributeValue("BitCount");
            if (value != null) {
                bitCount = Integer.parseInt(value);
            }
        }

        // Metric parameters are read even when all is false.
        readMetricParameters();
    }
}
