/*
 * Holds the shape descriptor's configuration, read from XML whose default frame is assembled in
 * the static block. Each constructor embeds a ShapeDescriptor, reads the given XML if any, and
 * calls initGenerator last. initGenerator builds an alignment molecule factory from the ring
 * limits and coloring read, plus a ShapeGenerator with the same coloring. fromString and fromFile
 * rerun initGenerator after the superclass reads, so both follow the new values. readValues here
 * does not touch the flexible flag; only setFlexible changes it.
 */
package beldetia.descriptors;

import beldetia.marvin.alignment.AlignmentMoleculeFactory;
import beldetia.marvin.alignment.AlignmentProperties;

import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;
import com.beldetia.version.VersionInfo;

import java.io.File;

import org.dom4j.Element;

/**
 * Automatic set-up for 3D-shape descriptors
 */
@PublicApi
@Beta
public class ShapeParameters extends MDParameters {
    /**
     * Assigned once in the static block, where DEFAULT_XML_CONFIG embeds the other two.
     */
    private static final String DEFAULT_STANDARDIZER_XML_CONFIG;
    private static final String DEFAULT_GENERATOR_XML_CONFIG;
    private static final String DEFAULT_XML_CONFIG;

    /**
     * The <Generator> element, selected only when processDocument runs with all set to true;
     * readValues reads from it.
     */
    private Element generatorConfig;

    /**
     * Replaced on each initGenerator; ShapeDescriptor uses it to build query and target alignment
     * molecules.
     */
    private AlignmentMoleculeFactory amf;

    /**
     * When true, the query and target both use TRANSLATE_ROTATE_FLEXIBLE; otherwise the query is
     * FIXED and the target is TRANSLATE_ROTATE.
     */
    private boolean flexible = false;

    /**
     * -1 means not read, and initGenerator passes only values above -1 to the factory; the default
     * XML gives 8 and 4.
     */
    private int flexibleRingSize = -1;
    private int flexibleRingBonds = -1;

    /**
     * Shared by the factory and the generator; replaced by the value parsed from XML.
     */
    private AlignmentProperties.ColoringScheme color = AlignmentProperties.ColoringScheme.EXTENDED_ATOMTYPES;

    /**
     * Reads no XML, so the ring limits stay -1 and the coloring stays EXTENDED_ATOMTYPES.
     */
    public ShapeParameters() {
        initEmbeddedMD();
        initGenerator();
        currentMetricIndex = 0;
    }

    public ShapeParameters(final File configFile) throws MDParametersException {
        initEmbeddedMD();
        readFromXmlFile(configFile, false, true);
        // initGenerator comes last so the factory sees the values read from the file.
        initParameters();
        initGenerator();
        
        currentMetricIndex = 0;
    }

    public ShapeParameters(final String XMLconfig) throws MDParametersException {
        initEmbeddedMD();
        readFromXmlString(XMLconfig, false, true);

        initParameters();
        initGenerator();

        currentMetricIndex = 0;
    }

    @Override
    public void fromString(String parameterString) throws MDParametersException {
        super.fromString(parameterString);
        // Rebuilds the factory and generator so they match the newly parsed ring limits and
        // coloring.
        initGenerator();
    }

    public void setFlexible(boolean flexible) {
        this.flexible = flexible;
    }

    boolean isFlexible() {
        return flexible;
    }

    AlignmentMoleculeFactory getAlignmentMoleculeFactory() {
        return amf;
    }

    protected final void initGenerator() throws MDParametersException {
        // Each call makes a fresh factory, so settings from an earlier configuration do not
        // linger.
        amf = new AlignmentMoleculeFactory();
        amf.setGenerateDistanceRanges(true);
        amf.setNotSpecCase(AlignmentProperties.ColorNotSpecifiedCase.ACCEPT_ONLY_SAME);

        // E.g. with the default XML the value 8 is passed, while -1 leaves the factory's own
        // setting.
        if (flexibleRingSize > -1) {
            amf.setFlexibleRingSize(flexibleRingSize);
        }
        
        if (flexibleRingBonds > -1) {
            amf.setFlexibleRingRotatableBondCount(flexibleRingBonds);
        }

        amf.setColor(color);

        // Sets the generator that ShapeDescriptor.generate calls.
        generator = new ShapeGenerator(color);
    }

    @Override
    public void fromFile(File parameterFile) throws MDParametersException {
        super.fromFile(parameterFile);
        initGenerator();
    }

    protected final void initEmbeddedMD() {
        md = new ShapeDescriptor();
    }

    @Override
    public String getDefaultDocumentFrame() {
        return DEFAULT_XML_CONFIG;
    }

    public static String getDefaultStandardizerConfiguration() {
        return DEFAULT_STANDARDIZER_XML_CONFIG;
    }

    @Override
    protected void processDocument(boolean all) throws MDParametersException {
        // The document version is checked before any element is read.
        checkDocumentVersion("ShapeConfiguration", VersionInfo.getVersion());

        if (all) {
            // A missing <Generator> aborts with an MDParametersException; when all is false, the
            // previous element is kept.
            generatorConfig = (Element) document.selectSingleNode("//ShapeConfiguration/Generator");
            if (generatorConfig == null) {
                throw new MDParametersException("Shape configuration error: missing <Generator>");
            }
        }

        super.processDocument(all);
    }

    @Override
    protected void readValues(boolean all) throws MDParametersException {
        super.readValues(all);
        
        // Integer.parseInt throws NumberFormatException for a Value that is not an integer.
        flexibleRingSize = Integer.parseInt(generatorConfig.element("FlexibleRingSize").attributeValue("Value"));
        
        flexibleRingBonds = Integer.parseInt(generatorConfig.element("FlexibleRingRotatableBondCount").attributeValue("Value"));

        String color = generatorConfig.element("Coloring").attributeValue("Value");
        // Reset to null so that a name matching no scheme is detected after the loop.
        this.color = null;
        for (int i = 0; i < AlignmentProperties.ColoringScheme.values().length; i++) {
            // Matching ignores case, so "extended_atomtypes" selects EXTENDED_ATOMTYPES.
            if (color.equalsIgnoreCase(AlignmentProperties.ColoringScheme.values()[i].name())) {
                this.color = AlignmentProperties.ColoringScheme.values()[i];
            }
        }
        if (this.color == null) {
            throw new MDParametersException("Invalid coloring scheme is defined in the xml: " + color);
        }

    }

    static {
        // Returned on its own by getDefaultStandardizerConfiguration and also embedded in the full
        // frame.
        DEFAULT_STANDARDIZER_XML_CONFIG = "    <StandardizerConfiguration Version =\"0.1\">\n"
                +"        <Actions>\n"
                +"            <Action ID=\"aromatize\" Act=\"aromatize\" type=\"basic\"/>\n"
                +"            <RemoveExplicitH ID=\"RemoveExplicitH\" Groups=\"target\"/>\n"
                +"        </Actions>\n"
                +"    </StandardizerConfiguration>\n";
        DEFAULT_GENERATOR_XML_CONFIG = "    <Generator>\n"
                +"        <FlexibleRingSize Value=\"8\" />\n"
                +"        <FlexibleRingRotatableBondCount Value=\"4\"/>\n"
                +"        <Coloring Value=\"EXTENDED_ATOMTYPES\"/>\n"
                +"    </Generator>\n";

        // The full default document defines two metrics: Tanimoto with threshold 0.2 and Euclidean
        // with threshold 10.
        DEFAULT_XML_CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                +"<ShapeConfiguration Version =\"0.1\" schemaLocation=\"\">\n"
                +DEFAULT_STANDARDIZER_XML_CONFIG
                +DEFAULT_GENERATOR_XML_CONFIG
                +"    <ScreeningConfiguration>\n"
                +"       <ParametrizedMetrics>\n"
                +"            <ParametrizedMetric Name=\"Tanimoto\" ActiveFamily=\"Generic\"\n"
                +"                 Metric=\"Tanimoto\" Threshold=\"0.2\"/>\n"
                +"            <ParametrizedMetric Name=\"Euclidean\" ActiveFamily=\"Generic\"\n"
                +"                 Metric=\"Euclidean\" Threshold=\"10\"/>\n"
                +"       </ParametrizedMetrics>\n"
                +"    </ScreeningConfiguration>\n"
                +"</ShapeConfiguration>\n";
    }

}
