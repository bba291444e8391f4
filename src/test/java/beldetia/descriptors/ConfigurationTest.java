/*
 * Builds each parameters class from null or empty input, a configuration string, a file and its
 * own toString output, and checks the values read back. Malformed roots, versions, lengths and
 * metric attributes must throw MDParametersException. The helpers write one cfg.xml per temporary
 * directory, build a custom descriptor document from raw attribute text, and wrap assertThrows.
 */
package beldetia.descriptors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.beldetia.version.VersionInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.function.Executable;

/**
 * Configuration of the parameters classes: the default frame, a string and a file; the XML of
 * {@code toString()} read back; wrong roots, versions and values rejected.
 */
class ConfigurationTest {

    private static File write(Path dir, String xml) throws Exception {
        // Files.writeString truncates an existing file, so a second call in the same test replaces
        // the first configuration.
        return Files.writeString(dir.resolve("cfg.xml"), xml).toFile();
    }

    private static String cd(String length, String type, String metric) {
        // The length argument is inserted as raw attribute text, so an empty string leaves Length
        // out. The metric text is raw as well, and an empty one leaves a metric with only a name.
        return "<CustomDescriptorConfiguration><Parameters " + length + " Type=\"" + type + "\"/>"
                + "<ScreeningConfiguration><ParametrizedMetrics><ParametrizedMetric Name=\"M\" " + metric
                + "/></ParametrizedMetrics></ScreeningConfiguration></CustomDescriptorConfiguration>";
    }

    private static void rejected(Executable e) {
        assertThrows(MDParametersException.class, e);
    }

    @Test
    void chemicalFingerprint(@TempDir Path dir) throws Exception {
        for (CFParameters p : List.of(new CFParameters((String) null), new CFParameters(""))) {
            // Defaults: 1024 bits in 32 int words, bond count 7, bit count 2 and three
            // parametrized metrics.
            assertEquals(List.of(1024, 32, 7, 2, 3), List.of(p.getLength(), p.getInternalSize(),
                    p.getBondCount(), p.getBitCount(), p.getParametrizedMetricCount()));
        }
        CFParameters p = new CFParameters((String) null);
        p.setCurrentParametrizedMetric(2);
        assertEquals("Tversky", p.getParametrizedMetricName(2));
        // Selecting metric 2 makes Tversky current, with internal index 2, threshold 0.5 and alpha
        // 1.
        assertEquals(List.of(2, 0.5F, 1F), List.of(p.getInternalMetricIndex(), p.getThreshold(), p.getTverskyAlpha()));
        // the setters write into the document, so its XML carries them
        p.setLength(256);
        p.setBondCount(5);
        p.setBitCount(3);
        // fromFile reloads an instance that was built with defaults.
        CFParameters fromFile = new CFParameters((String) null);
        fromFile.fromFile(write(dir, p.toString()));
        for (CFParameters q : List.of(new CFParameters(p.toString()), new CFParameters(dir.resolve("cfg.xml").toFile()), fromFile)) {
            // 256 bits need 256 / 32 = 8 int words.
            assertEquals(List.of(256, 8, 5, 3), List.of(q.getLength(), q.getInternalSize(), q.getBondCount(), q.getBitCount()));
        }
    }

    @Test
    void ecfp(@TempDir Path dir) throws Exception {
        ECFPParameters p = new ECFPParameters("");
        assertEquals(List.of(1024, 4, false, 1021), List.of(p.getLength(), p.getDiameter(), p.getKeepCounts(), p.getModulo()));
        // the weight count is that of the metric asked for, while Tanimoto is the current one
        assertEquals(List.of(0, 1024), List.of(p.getNumberOfWeights(0), p.getNumberOfWeights(1)));
        assertEquals(List.of(0, 2, 3, 5, 10), p.stdProperties);
        assertNotNull(p.standardizer);
        String xml = "<ECFPConfiguration><Parameters Length=\"512\" Diameter=\"6\" Counts=\"yes\"/><IdentifierConfiguration>"
                + "<Property Name=\"isringatom\" Value=\"1\"/><Property Name=\"AtomicNumber\" Value=\"1\"/>"
                + "<Property Name=\"HCount\" Value=\"0\"/></IdentifierConfiguration></ECFPConfiguration>";
        p = new ECFPParameters(xml);
        // The file written from toString must give the same values as the string it came from.
        for (ECFPParameters q : List.of(p, new ECFPParameters(write(dir, p.toString())))) {
            assertEquals(List.of(512, 6, true, 509), List.of(q.getLength(), q.getDiameter(), q.getKeepCounts(), q.getModulo()));
            assertEquals(List.of(0, 10), q.stdProperties);
            // The default frame carries a standardizer, while this configuration has no
            // standardizer section, and none is built.
            assertNull(q.standardizer);
        }
        p.setDiameter(2);
        p.setKeepCounts(false);
        ECFPParameters q = new ECFPParameters(p.toString());
        // Setter changes reach toString, and the untouched length of 512 survives too.
        assertEquals(List.of(512, 2, false), List.of(q.getLength(), q.getDiameter(), q.getKeepCounts()));
    }

    @Test
    void customDescriptor(@TempDir Path dir) throws Exception {
        CDParameters p = new CDParameters(cd("Length=\"64\"", "BINARY", "Metric=\"euclidean\" Threshold=\"3\""));
        // A BINARY descriptor of 64 bits is held in 2 int words, and the lowercase metric name
        // euclidean still resolves, to internal index 1.
        assertEquals(List.of(CDParameters.BINARY_DESCRIPTOR, 64, 2, 1), List.of(p.getDescrType(), p.getLength(),
                p.getInternalSize(), p.getInternalMetricIndex()));
        p = new CDParameters(cd("Length=\"64\"", "INTEGER", "Metric=\"Tanimoto\" Threshold=\"3\""));
        for (CDParameters q : List.of(p, new CDParameters(p.toString()), new CDParameters(write(dir, p.toString())))) {
            // An INTEGER descriptor keeps one internal element per value, and Tanimoto is internal
            // index 0.
            assertEquals(List.of(CDParameters.INTEGER_DESCRIPTOR, 64, 64, 0, 3F), List.of(q.getDescrType(),
                    q.getLength(), q.getInternalSize(), q.getInternalMetricIndex(), q.getThreshold()));
        }
    }

    @Test
    void bcut(@TempDir Path dir) throws Exception {
        for (BCUTParameters p : List.of(new BCUTParameters(), new BCUTParameters((String) null))) {
            // The default BCUT frame has one Burden entry with two lowest and two highest
            // eigenvalues, 4 values in all.
            assertEquals(List.of(1, "Burden", 2, 2, 4, 1), List.of(p.getTypeCount(), p.getType(0),
                    p.getLowestEigenvaluesCount(0), p.getHighestEigenvaluesCount(0), p.getLength(), p.getParametrizedMetricCount()));
        }
        String xml = "<BCUTConfiguration><BCUTDescriptors><BCUT Type=\"Burden\" Lowest=\"1\"/>"
                + "<BCUT Type=\"RawDijkstra\" Lowest=\"2\" Highest=\"3\"/></BCUTDescriptors></BCUTConfiguration>";
        BCUTParameters p = new BCUTParameters(xml);
        for (BCUTParameters q : List.of(p, new BCUTParameters(p.toString()), new BCUTParameters(write(dir, p.toString())))) {
            // A missing Highest reads as 0, so the length is 1 + 0 + 2 + 3 = 6.
            assertEquals(List.of(2, "RawDijkstra", 1, 0, 2, 3, 6), List.of(q.getTypeCount(), q.getType(1),
                    q.getLowestEigenvaluesCount(0), q.getHighestEigenvaluesCount(0), q.getLowestEigenvaluesCount(1),
                    q.getHighestEigenvaluesCount(1), q.getLength()));
        }
    }

    @Test
    void shapeAndScalar(@TempDir Path dir) throws Exception {
        ShapeParameters shape = new ShapeParameters((String) null);
        assertNotNull(shape.standardizer);
        assertEquals(2, shape.getParametrizedMetricCount());
        // After the atom type value is swapped, reading the XML back from a file must still give
        // byte-for-byte the same XML.
        String xml = shape.toString().replace("EXTENDED_ATOMTYPES", "atomtypes");
        assertEquals(xml, new ShapeParameters(write(dir, xml)).toString());
        rejected(() -> new ShapeParameters(xml.replace("atomtypes", "rainbow")));

        SDParameters sd = new SDParameters("");
        assertEquals(List.of(1, "Euclidean", 0, 1F), List.of(sd.getLength(), sd.getParametrizedMetricName(0),
                sd.getInternalMetricIndex(), sd.getThreshold()));
        // Only the threshold text is changed, so the other defaults stay as asserted above.
        String sdXml = sd.toString().replace("Threshold=\"1\"", "Threshold=\"2.5\"");
        assertEquals(2.5F, new SDParameters(sdXml).getThreshold());
        assertEquals(2.5F, new SDParameters(write(dir, sdXml)).getThreshold());
    }

    @Test
    void versionCheck() {
        String tail = "><Parameters/></ChemicalFingerprintConfiguration>";
        // An empty version, an older one and the running version are all accepted.
        for (String version : List.of("", "0.3", VersionInfo.getVersion())) {
            assertEquals(1024, new CFParameters("<ChemicalFingerprintConfiguration Version=\"" + version + "\"" + tail).getLength());
        }
        // A version beyond the running one, made by appending .1, is refused, as is a non-numeric
        // one.
        rejected(() -> new CFParameters("<ChemicalFingerprintConfiguration Version=\"" + VersionInfo.getVersion() + ".1\"" + tail));
        rejected(() -> new CFParameters("<ChemicalFingerprintConfiguration Version=\"x\"" + tail));
    }

    @Test
    void rejectedConfigurations() {
        // wrong root elements
        rejected(() -> new CFParameters("<ECFPConfiguration><Parameters/></ECFPConfiguration>"));
        rejected(() -> new ECFPParameters(new CFParameters("").toString()));
        rejected(() -> new CDParameters(cd("Length=\"32\"", "BINARY", "").replace("Custom", "Chemical")));
        rejected(() -> new BCUTParameters("<BCUTs><BCUTDescriptors><BCUT Lowest=\"1\"/></BCUTDescriptors></BCUTs>"));
        rejected(() -> new ShapeParameters(new SDParameters("").toString()));
        rejected(() -> new SDParameters(new ShapeParameters("").toString()));
        // An unclosed root element fails to parse and is refused like a wrong root.
        rejected(() -> new CFParameters("<ChemicalFingerprintConfiguration>"));
        // CD Length is mandatory; bit lengths fill whole int words
        rejected(() -> new CDParameters(cd("", "FLOAT", "")));
        rejected(() -> new CDParameters(cd("Length=\"100\"", "BINARY", "")));
        // replace changes every 1024 in the default XML, giving a length of 1000, which is not a
        // multiple of 32.
        rejected(() -> new CFParameters(new CFParameters("").toString().replace("1024", "1000")));
        rejected(() -> new ECFPParameters(new ECFPParameters("").toString().replace("1024", "1000")));
        // Euclidean takes one weight per element, Tanimoto none
        assertEquals(32, new CDParameters(cd("Length=\"32\"", "BINARY", "Metric=\"Euclidean\" Weights=\""
                + "1 ".repeat(32) + "\"")).getWeights().length);
        // Two weights for 32 elements are too few.
        rejected(() -> new CDParameters(cd("Length=\"32\"", "BINARY", "Metric=\"Euclidean\" Weights=\"1 2\"")));
        rejected(() -> new CDParameters(cd("Length=\"32\"", "BINARY", "Metric=\"Tanimoto\" Weights=\"1\"")));
        // metric attributes are numbers
        rejected(() -> new CDParameters(cd("Length=\"32\"", "BINARY", "Metric=\"Tanimoto\" Threshold=\"high\"")));
        // A decimal comma is not read as a number.
        rejected(() -> new CDParameters(cd("Length=\"32\"", "BINARY", "Metric=\"Tanimoto\" AsymmetryFactor=\"0,7\"")));
        // Every space-separated token of the scaling hypothesis must be numeric.
        rejected(() -> new CDParameters(cd("Length=\"32\"", "BINARY", "Metric=\"Tanimoto\" ScalingHypothesis=\"1 a\"")));
    }
}
