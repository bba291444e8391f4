package beldetia.descriptors;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Element;

/**
 * Contains the necessary parameters for BCUT calculation. The configuration XML string
 * of a BCUTParameters object looks like:
 * <br>
 * <pre>
 * &lt;BCUTConfiguration Version="...">
 *     &lt;BCUTDescriptors>
 *         &lt;BCUT Type="RawDijkstra" Lowest="2" Highest="0"/>
 *     &lt;/BCUTDescriptors>
 * &lt;/BCUTConfiguration>
 * </pre>
 */
@PublicApi
public class BCUTParameters extends MDParameters {

    /**
     * The root element here is BCUTDescriptorsConfiguration, which readValues looks for first. The
     * one Burden type with 2 lowest and 2 highest eigenvalues gives a descriptor length of 4.
     */
    private static final String DEFAULT_XML_CONFIG =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
        "<BCUTDescriptorsConfiguration Version=\"\" schemaLocation=\"\">\n" +
        "    <BCUTDescriptors>\n" +
        "        <BCUT Type=\"Burden\" Lowest=\"2\" Highest=\"2\" />\n" +
        "    </BCUTDescriptors>\n" +
        "    <ScreeningConfiguration>\n" +
        "        <ParametrizedMetrics>\n" +
        "            <ParametrizedMetric Name=\"Euclidean\" ActiveFamily=\"Generic\"\n" +
        "                Metric=\"Euclidean\" Threshold=\"1500\" />\n"+
        "        </ParametrizedMetrics>\n"+
        "    </ScreeningConfiguration>\n" +
        "</BCUTDescriptorsConfiguration>\n";


    /**
     * lowestCount, highestCount and type are parallel arrays, one slot per BCUT element, in
     * document order. Only readValues fills them.
     */
    private int[] lowestCount;
    private int[] highestCount;
    private String[] type;
    private BCUTGenerator generator = null;


    /**
     * Initializes a new instance with the default configuration.
     *
     */
    public BCUTParameters() {
        super();
        md = new BCUT();
        // initParameters sums lowestCount and highestCount, so both arrays must already be
        // populated before this call.
        readFromXmlString(getDefaultDocumentFrame(), false, true);
        initParameters();
    }

    /**
     * Initializes a new instance from an XML configuration file. Default values are replaced with the ones in file.
     * @param configFile The configuration file.
     * @throws MDParametersException
     *
     */
    public BCUTParameters(File configFile) throws MDParametersException {
        super();
        md = new BCUT();
        // The file has to be read before initParameters, because the length and the data buffer
        // come from the counts read here.
        readFromXmlFile(configFile, false, true);
        initParameters();
    }

    /**
     * Initializes a new instance from an XML configuration string. Default values are replaced with the ones in string.
     * @param XMLconfig The configuration string.
     * @throws MDParametersException
     *
     */
    public BCUTParameters(String XMLconfig)
            throws MDParametersException {
        super();
        md = new BCUT();
        readFromXmlString(XMLconfig, false, true);
        initParameters();
    }


    /**
     * Returns an XML representation of the parameters
     * @return XML string, or null if it cannot be created
     *
     */

    public String toString() {
        try{
            return super.toString();
        } catch (MDParametersException e) {
            // A serialization failure comes back as null rather than an exception, so callers must
            // check for null.
            return null;
        }

    }

    /**
     * Replaces the configuration with the content of the given string.
     * @see beldetia.descriptors.MDParameters#fromString(java.lang.String)
     */
    public void fromString(String parameterString)
      throws MDParametersException{
        super.fromString(parameterString);
    }




    //--------------------------------------------------BCUT specific functions

    /**
     * @param idx The index of the type
     * @return the number of given lowest eigenvalues
     *
     */
    public int getLowestEigenvaluesCount(int idx) {
        return lowestCount[idx];
    }

    /**
     * @param idx The index of the type
     * @return the number of given highest eigenvalues
     *
     */
    public int getHighestEigenvaluesCount(int idx) {
        return highestCount[idx];
    }

    /**
     * @param idx The index of the type
     * @return the type
     *
     */
    public String getType(int idx) {
        return type[idx];
    }

    /**
     * @return The number of different types of descriptors.
     *
     */
    public int getTypeCount() {
        return type.length;
    }


    //---------------------------------------------------inherited

    /**
     * Returns the default configuration document as an XML string.
     *
     */
    public String getDefaultDocumentFrame() {
        return DEFAULT_XML_CONFIG;
    }

    /**
     * Inits internal attributes (data) based on main parameters.
     *
     */
    protected void initParameters() {
        super.initParameters();

        // The length is the total number of eigenvalues across all types. For the default Burden
        // entry it is 2 + 2 = 4.
        int length = 0;
        for (int i = 0; i < lowestCount.length; i++) {
          length += lowestCount[i] + highestCount[i];
        }
        setLength(length);
        // The buffer holds four bytes per value plus one, so length 4 gives 17 bytes.
        data = new byte [4*getLength() + 1];

        // Every call to initParameters replaces the generator with a new one.
        generator = new BCUTGenerator();
    }

    /** Generates a descriptor to a given molecule, according to the parameters.
     * @param molecule The molecule whose descriptor is to be calculated.
     * @param descriptor The object where the result is stored.
     * @return The result of the generator.
     * @throws MDGeneratorException
     * @see beldetia.descriptors.MDGeneratorException
     */
    protected String[] generate(Molecule molecule, MolecularDescriptor descriptor)
        throws MDGeneratorException {

        return generator.generate(molecule, descriptor);
    }


    /**
     * Returns the number of weights based on the dissimilarity metric of the given parametrized metric.
     * @param parametrizedMetricIndex The index of the parametrized metric
     * @return The number of weights (in this case the descriptor length).
     * @throws IllegalArgumentException
     */
    protected int getNumberOfWeights(int parametrizedMetricIndex)
        throws IllegalArgumentException {

        int dissimilarityMetricIndex = metricIndexes.get(parametrizedMetricIndex);

        // Only dissimilarity metric 0 is accepted, with one weight per eigenvalue. Any other index
        // throws IllegalArgumentException.
        switch (dissimilarityMetricIndex) {
        case 0: return getLength();
        default:
            throw new IllegalArgumentException("Invalid metric index " + dissimilarityMetricIndex);
        }
    }

    protected void readValues(boolean all) throws MDParametersException{


        // The root used by the default frame is tried first.
        List<Element> bcutNodes = document.selectNodes("//BCUTDescriptorsConfiguration/BCUTDescriptors/BCUT")
                .stream()
                .map(node->(Element)node)
                .collect(Collectors.toList());

        // falls back to the BCUTConfiguration root element
        if (bcutNodes.isEmpty()) {
            bcutNodes = document.selectNodes("//BCUTConfiguration/BCUTDescriptors/BCUT")
                    .stream()
                    .map(node->(Element)node)
                    .collect(Collectors.toList());

        }

        // A document with no BCUT element under either root is rejected.
        if (!bcutNodes.isEmpty()) {
            int descriptorCount = bcutNodes.size();
            type = new String[descriptorCount];
            lowestCount = new int[descriptorCount];
            highestCount = new int[descriptorCount];

            for (int i = 0; i < descriptorCount; i++) {
                // Type stays null when the attribute is absent.
                type[i] = bcutNodes.get(i).attributeValue("Type");

                // A missing Lowest counts as 0. A non-numeric value throws NumberFormatException,
                // not MDParametersException.
                String lowest = bcutNodes.get(i).attributeValue("Lowest");
                if (lowest != null) {
                    lowestCount[i] = Integer.parseInt(lowest);
                } else {
                    lowestCount[i] = 0;
                }

                // A missing Highest counts as 0, with the same parsing rule as Lowest.
                String highest = bcutNodes.get(i).attributeValue("Highest");
                if (highest != null) {
                    highestCount[i] = Integer.parseInt(highest);
                } else {
                    highestCount[i] = 0;
                }
            }

            // Metric parameters are read only after the BCUT list has been parsed successfully.
            readMetricParameters();
        } else {
            throw new MDParametersException("Parameter configuration error. ");
        }
    }
}
