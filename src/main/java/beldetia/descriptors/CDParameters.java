package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.version.VersionInfo;

import java.io.File;

import org.dom4j.Element;

/**
 * Container for parameters used in the generation of a custom descriptor.
 * The configuration XML string of a CDParameters object looks like:
 * <br>
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?>
 * &lt;CustomDescriptorConfiguration Version="0.3">
 *   &lt;Parameters Length="" Type=""/>
 * &lt;/CustomDescriptorConfiguration>
 * </pre>
 */
@PublicApi
public class CDParameters extends MDParameters {

    /**
     * Binary type custom descriptor. (passed to constructor).
     **/
    public final static int BINARY_DESCRIPTOR = 0;
    /**
     * Integer type custom descriptor. (passed to constructor).
     **/
     public final static int INTEGER_DESCRIPTOR = 1;
    /**
     * Float type custom descriptor. (passed to constructor).
     **/
    public final static int FLOAT_DESCRIPTOR = 2;


    /**
     * The default type is BINARY_DESCRIPTOR, which is why the no-argument constructor builds a
     * binary descriptor.
     */
    protected int descrType = BINARY_DESCRIPTOR;


    /**
     * The parameters node in an XML document.
     */
    protected Element parameters = null;

    private static final System.Logger logger = System.getLogger(CDParameters.class.getName());


    //---------------------------------------------------public constructor

    /**
     * Initializes a new instance of a binary descriptor.
     */
    public CDParameters() {
        super();
        init();
    }

    /**
     * Initializes a new instance of a descriptor with the given type.
     *
     */
    public CDParameters(int type) {
        super();
        if (type != BINARY_DESCRIPTOR &&
            type != INTEGER_DESCRIPTOR &&
            type != FLOAT_DESCRIPTOR) {
             // Only the three type constants 0, 1 and 2 are accepted.
             throw new IllegalArgumentException("Invalid CustomDescriptor type: " + type);
        }
        descrType = type;
        init();
    }

    /**
     * Initializes a new instance from an XML configuration file. Default values are replaced with the ones in file.
     * @param configFile The configuration file.
     * @throws MDParametersException
     *
     */
    public CDParameters(File configFile) throws MDParametersException {
        super();
        // md is created before the document is read. After that, initParameters sizes the buffer
        // and initGenerator runs last.
        init();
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
    public CDParameters(String XMLconfig)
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
        // The generator is rebuilt after every reload. Here it is null, and subclasses override
        // initGenerator to supply one.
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


    /**
     * Sets the length of the descriptor
     * @param length
     * @throws MDParametersException
     */
    public void setLength(int length)
        throws MDParametersException{
        // The check uses the descrType in effect at call time. readValues reads Type before it
        // calls this. For a binary descriptor, 96 passes and 100 fails.
        if (descrType == BINARY_DESCRIPTOR && (length%32) != 0) {
            throw new MDParametersException("Fingerprint length should be multiple of 32.");
        }
        super.setLength(length);
    }

    /**
     * Initialize the data generator of these parameters.
     * @throws MDParametersException
     */
    protected void initGenerator()
        throws MDParametersException{
        //can be overriden
        generator = null;
    }

    /**
     * Initialize a molecular descriptor built with these parameters.
     */
    protected void init() {
        md = new CustomDescriptor();
    }

    protected void initParameters() {
        // The guard avoids building the message when TRACE is off.
        if (logger.isLoggable(System.Logger.Level.TRACE)) {
            logger.log(System.Logger.Level.TRACE, "initParameters length: \n" + length);
        }
        if (descrType == BINARY_DESCRIPTOR) {
            // Only binary descriptors recompute internalSize, as length / 32 ints, so 1024 gives
            // 32. Other types keep the current internalSize.
            internalSize = length/32;
        }
        // This allocates four bytes per internal element plus one, so 32 elements give 129 bytes.
        data = new byte [4*internalSize + 1];
        super.initParameters();
    }


    /**
     * Gets the type of this molecular descriptor.
     * @return descrType
     */
    public int getDescrType() {
        return descrType;
    }

    /* (non-Javadoc)
     * @see beldetia.descriptors.ParametrizedMDComparator#getNumberOfWeights(int)
     */
    protected int getNumberOfWeights(int parametrizedMetricIndex)
        throws IllegalArgumentException {

        int dissimilarityMetricIndex = metricIndexes.get(parametrizedMetricIndex);

        // Metric 0 needs no weights, and metric 1 needs one per length element.
        switch (dissimilarityMetricIndex) {
        case 0:
            return 0;
        case 1:
            return getLength();
        default:
            throw new IllegalArgumentException("Invalid metric index " + dissimilarityMetricIndex);
        }
    }

    public String getDefaultDocumentFrame() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n"+
        "<CustomDescriptorConfiguration Version =\"0.3\" >\n" +
        "<Parameters Length=\"\" Type=\"\"/>\n"+
        "</CustomDescriptorConfiguration>\n";
    }


    protected void processDocument(boolean all)
        throws MDParametersException{

        // This throws when the root element or its version does not match.
        checkDocumentVersion("CustomDescriptorConfiguration", VersionInfo.getVersion()); //throws if incorrect doc version

        if (all) {
            // The first Parameters element under any root is used. It is located only when all is
            // true, the same condition under which readValues reads it.
            parameters = (Element)document.selectSingleNode("//*/Parameters");
        }

        super.processDocument(all);
    }

    protected void readValues(boolean all)
        throws MDParametersException{

        if (all) {
            String value = parameters.attributeValue("Type");
            // When Type is missing, the current descrType is kept. Matching is case-sensitive, and
            // any other value is rejected.
            if (value != null){
                if (value.equals("FLOAT")){
                    descrType = FLOAT_DESCRIPTOR;
                } else if (value.equals("INTEGER")) {
                    descrType = INTEGER_DESCRIPTOR;
                } else if (value.equals("BINARY")) {
                    descrType = BINARY_DESCRIPTOR;
                } else {
                    throw new MDParametersException("Type attribute has an invalid value: " + value);
                }
            }

            // Length is mandatory, and a non-numeric value throws NumberFormatException.
            value = parameters.attributeValue("Length");
            if (value == null) {
                throw new MDParametersException("Length parameter is mandatory.");
            }
            setLength(Integer.parseInt(value)); //throws if it's incorrect
        }
        // Metric parameters are read even when all is false.
        readMetricParameters();
    }
}
