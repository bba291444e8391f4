/*
 * Builds custom descriptors of FLOAT, INTEGER and BINARY type directly or from a configuration. It
 * checks value access, text and byte round trips and cloning, and compares the distance of each
 * parametrized metric with hand-worked numbers. The shared METRICS list defines nine metrics whose
 * positions are the indices the dissimilarity test uses.
 */
package beldetia.descriptors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The custom descriptor: user values of the three types, their string, byte and float forms,
 * and the dissimilarities its configuration's parametrized metrics select.
 */
class CustomDescriptorTest {

    /**
     * Positions 0 to 8 are the metric indices. Metric is written in any case, and Normalized as
     * true, 1 or yes.
     */
    private static final String METRICS = "<ParametrizedMetric Name=\"T\" Metric=\"Tanimoto\"/>"
            + "<ParametrizedMetric Name=\"E\" Metric=\"Euclidean\"/>"
            + "<ParametrizedMetric Name=\"AT\" Metric=\"Tanimoto\" AsymmetryFactor=\"0.75\"/>"
            + "<ParametrizedMetric Name=\"ST\" Metric=\"tanimoto\" ScalingHypothesis=\"0 1 0 0\" ScaleFactor=\"2\"/>"
            + "<ParametrizedMetric Name=\"SAT\" Metric=\"Tanimoto\" ScalingHypothesis=\"0 1 0 0\" ScaleFactor=\"2\""
            + " AsymmetryFactor=\"0.75\"/>"
            + "<ParametrizedMetric Name=\"N\" Metric=\"Euclidean\" Normalized=\"true\"/>"
            + "<ParametrizedMetric Name=\"AN\" Metric=\"EUCLIDEAN\" AsymmetryFactor=\"0.75\" Normalized=\"1\"/>"
            + "<ParametrizedMetric Name=\"W\" Metric=\"Euclidean\" Weights=\"2 1 3 1\"/>"
            + "<ParametrizedMetric Name=\"WAN\" Metric=\"Euclidean\" Weights=\"2 1 3 1\" AsymmetryFactor=\"0.75\""
            + " Normalized=\"yes\"/>";

    private static String config(String type, int length, String metrics) {
        return "<CustomDescriptorConfiguration><Parameters Length=\"" + length + "\" Type=\"" + type + "\"/>"
                + "<ScreeningConfiguration><ParametrizedMetrics>" + metrics
                + "</ParametrizedMetrics></ScreeningConfiguration></CustomDescriptorConfiguration>";
    }

    /** A configured descriptor holding the given values. */
    private static CustomDescriptor descriptor(int type, String typeName, float... values) {
        // The length is the number of values given, and the configuration uses the same type name
        // and length.
        CustomDescriptor d = new CustomDescriptor(type, values.length);
        d.setParameters(config(typeName, values.length, METRICS));
        d.fromFloatArray(values);
        return d;
    }

    @Test
    void floatValues() throws Exception {
        CustomDescriptor d = new CustomDescriptor(CDParameters.FLOAT_DESCRIPTOR, 4);
        d.set(0, 1F);
        d.set(1, 2.5F);
        d.set(3, -3F);
        assertEquals(2.5F, d.getFloat(1));
        // Whole floats print without a decimal part, values are tab-separated, and the unset index
        // 2 prints as 0.
        assertEquals("1\t2.5\t0\t-3", d.toString());
        CustomDescriptor e = new CustomDescriptor(CDParameters.FLOAT_DESCRIPTOR, 4);
        // Reading accepts spaces and tabs alike as separators.
        e.fromString("1 2.5 0\t-3");
        assertArrayEquals(new float[] {1, 2.5F, 0, -3}, e.toFloatArray());
        byte[] data = d.toData();
        // 1.0F is 0x3F800000, written big-endian after the first byte
        assertArrayEquals(new byte[] {0x3F, (byte) 0x80, 0, 0}, Arrays.copyOfRange(data, 1, 5));
        e = new CustomDescriptor(CDParameters.FLOAT_DESCRIPTOR, 4);
        e.fromData(data);
        assertArrayEquals(d.toFloatArray(), e.toFloatArray());
        CustomDescriptor copy = d.clone();
        copy.set(0, 7F);
        // The clone has its own values: setting copy's index 0 leaves d's at 1.
        assertEquals(List.of(1F, 7F, -3F), List.of(d.getFloat(0), copy.getFloat(0), copy.getFloat(3)));
        // Too few values and a non-numeric token both throw ParseException.
        assertThrows(ParseException.class, () -> new CustomDescriptor(CDParameters.FLOAT_DESCRIPTOR, 4).fromString("1 2"));
        assertThrows(ParseException.class, () -> new CustomDescriptor(CDParameters.FLOAT_DESCRIPTOR, 4).fromString("1 2 x 4"));
    }

    @Test
    void lengthIsCheckedForTheConfiguredType() throws Exception {
        // a FLOAT descriptor of 4 values needs no multiple of 32; a BINARY one of 100 bits is refused
        CustomDescriptor x = new CustomDescriptor("<CustomDescriptorConfiguration Version=\"0.3\">"
                + "<Parameters Length=\"4\" Type=\"FLOAT\"/><ScreeningConfiguration><ParametrizedMetrics>"
                + "<ParametrizedMetric Name=\"Euclidean\" ActiveFamily=\"Generic\" Metric=\"Euclidean\" Threshold=\"10\"/>"
                + "</ParametrizedMetrics></ScreeningConfiguration></CustomDescriptorConfiguration>");
        CustomDescriptor y = x.clone();
        x.fromFloatArray(new float[] {1, 2, 0, 4});
        y.fromFloatArray(new float[] {1, 2, 3, 4});
        // The only difference is 3 at index 2, so Euclidean gives sqrt(9) = 3.
        assertEquals(3, x.getDissimilarity(y, 0), 1e-6);
        assertThrows(MDParametersException.class, () -> new CustomDescriptor(config("BINARY", 100, METRICS)));
    }

    @Test
    void integerAndBitValues() throws Exception {
        CustomDescriptor d = new CustomDescriptor(CDParameters.INTEGER_DESCRIPTOR, 3);
        d.set(2, 5);
        d.fromFloatArray(new float[] {2.9F, -2.9F});
        // Two floats fill indices 0 and 1, truncated toward zero (2.9 to 2 and -2.9 to -2), while
        // index 2 keeps 5.
        assertEquals("2\t-2\t5", d.toString());
        assertEquals(-2, d.getInt(1));
        CustomDescriptor e = new CustomDescriptor(CDParameters.INTEGER_DESCRIPTOR, 3);
        e.fromData(d.toData());
        assertArrayEquals(new float[] {2, -2, 5}, e.toFloatArray());

        // bits from the most significant end: bit 0 is word 0's sign bit, bit 33 word 1's 0x40000000
        CustomDescriptor b = new CustomDescriptor(CDParameters.BINARY_DESCRIPTOR, 64);
        b.set(0, 1);
        b.set(33, 1);
        assertEquals(List.of(1, 0, 1), List.of(b.getBit(0), b.getBit(1), b.getBit(33)));
        assertEquals("-2147483648\t1073741824", b.toString());
        CustomDescriptor c = b.clone();
        c.set(1, 1);
        assertEquals(List.of(0, 1, 1), List.of(b.getBit(1), c.getBit(1), c.getBit(33)));
        // fromString replaces every word, so bit 1 set on the clone is cleared again.
        c.fromString(b.toString());
        assertEquals(0, c.getBit(1));
        c.clear();
        // After clear, fromData alone brings back bits 0 and 33.
        c.fromData(b.toData());
        assertEquals(List.of(1, 0, 1), List.of(c.getBit(0), c.getBit(1), c.getBit(33)));
    }

    @Test
    void dissimilarityByParametrizedMetric() {
        // x - y = -1 0 2 0; sum of minima 4, of maxima 7
        CustomDescriptor x = descriptor(CDParameters.FLOAT_DESCRIPTOR, "FLOAT", 1, 2, 3, 0);
        CustomDescriptor y = x.clone();
        y.fromFloatArray(new float[] {2, 2, 1, 0});
        // Worked: Tanimoto is 1 - 4/7 and Euclidean sqrt(1 + 4). With factor 0.75, x's excess of 2
        // counts 1.5 and y's excess of 1 counts 0.5, so 4 + 3 + 0.5 = 7.5. The scaled rows read as
        // 2*4 over 2*4 + 2 + 1 = 11 and over 8 + 3 + 0.5 = 11.5. Normalized divides by the 4
        // values, or by the weight sum 7 when weighted. The weights give 2*1 + 3*4 = 14 and (2*0.5
        // + 3*4*1.5)/7 = 19/7.
        double[][] expected = {
            {0, 1 - 4.0 / 7}, {1, Math.sqrt(5)}, {2, 1 - 4 / 7.5}, {3, 1 - 8.0 / 11}, {4, 1 - 8 / 11.5},
            {5, Math.sqrt(5.0 / 4)}, {6, Math.sqrt(6.5 / 4)}, {7, Math.sqrt(14)}, {8, Math.sqrt(19.0 / 7)}};
        CustomDescriptor xi = descriptor(CDParameters.INTEGER_DESCRIPTOR, "INTEGER", 1, 2, 3, 0);
        CustomDescriptor yi = xi.clone();
        yi.fromFloatArray(new float[] {2, 2, 1, 0});
        for (double[] e : expected) {
            int i = (int) e[0];
            assertEquals(e[1], x.getDissimilarity(y, i), 1e-6, x.getParameters().getParametrizedMetricName(i));
            // INTEGER values 1 2 3 0 and 2 2 1 0 must give the same distances as the FLOAT ones.
            assertEquals(e[1], xi.getDissimilarity(yi, i), 1e-6, x.getParameters().getParametrizedMetricName(i));
            assertEquals(0, x.getDissimilarity(x.clone(), i), 1e-6);
        }
        // Metric names are looked up regardless of case.
        assertEquals(8, x.getMetricIndex("wan"));
        // the asymmetry factor weighs what only the first descriptor has
        assertEquals(1 - 4 / 6.5, y.getDissimilarity(x, x.getMetricIndex("AT")), 1e-6);
        assertEquals(Math.sqrt((2 * 1.5 + 3 * 4 * 0.5) / 7), y.getDissimilarity(x, x.getMetricIndex("WAN")), 1e-6);

        // bits 0 1 against bits 0 2 of 32
        CustomDescriptor b = new CustomDescriptor(CDParameters.BINARY_DESCRIPTOR, 32);
        b.setParameters(config("BINARY", 32, "<ParametrizedMetric Name=\"T\" Metric=\"Tanimoto\"/>"
                + "<ParametrizedMetric Name=\"N\" Metric=\"Euclidean\" Normalized=\"true\"/>"));
        CustomDescriptor c = b.clone();
        b.set(0, 1);
        b.set(1, 1);
        c.set(0, 1);
        c.set(2, 1);
        // One bit in common out of three set in either gives 1 - 1/3. Normalized Euclidean takes
        // two differing bits over 32: sqrt(2/32) = 0.25.
        assertEquals(2F / 3, b.getDissimilarity(c, 0), 1e-6);
        assertEquals(0.25, b.getDissimilarity(c, 1), 1e-6);
    }
}
