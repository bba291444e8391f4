package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String based constructor for efficient similarity calculations.
 * Supports a short-hand notation besides the name=value notation.
 * <p/>
 * Syntax:
 * <ul>
 * <li>only the following keys are supported:
 *     <ul>
 *     <li>Metrics</li>
 *     <li>tverskyWeightForQuery</li>
 *     <li>tverskyWeightForTarget</li>
 *     </ul>
 * </li>
 * <li>parameters must be split by ;</li>
 * <li>name for Metrics must be the one of values defined at the enumeration MetricsType</li>
 * </ul>
 * <p/>
 * Examples:
 * <ul>
 * <li>"EUCLIDEAN"</li>
 * <li>"TVERSKY;0.5;0.5"</li>
 * <li>"TVERSKY"</li>
 * <li>"Metrics=EUCLIDEAN"</li>
 * <li>"Metrics=TVERSKY;tverskyWeightForQuery=0.5;tverskyWeightForTarget=0.5"</li>
 * <li>"Metrics=TVERSKY"</li>
 * </ul>
 *
 * @see MetricsType
 */
@PublicApi
public class SimilarityCalculatorFactory {

    private static final System.Logger log = System.getLogger(SimilarityCalculatorFactory.class.getName());
    public enum Representation { SCALAR, INTEGER_ARRAY, INTEGER_ARRAY_BIT_REPR, FLOAT_ARRAY, ALIGNMENT }
    private static final System.Logger.Level logLevel = System.Logger.Level.DEBUG;

    /**
     * Always INTEGER_ARRAY_BIT_REPR, so create() only ever returns bit-array calculators.
     */
    private final Representation rep = Representation.INTEGER_ARRAY_BIT_REPR;

    public static final String SEPARATOR = ";";
    private static final String betweenNameAndValue = "=";

    private MetricsType mt;
    
    /* default value is for EUCLIDEAN and TANIMOTO */
    private float tverskyWeightForQuery = 1.0f;
    private float tverskyWeightForTarget = 1.0f;

    /* 0-Metrics
       1-tverskyWeightForQuery
       2-tverskyWeightForTarget
     */
    private final BitSet wasAlreadySettedInParamString;

    /**
     * The regex is compiled on every call; "=" has no special meaning in a regex.
     */
    private static boolean isThere(String s, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(s);
        return matcher.find();
    }

    private void setMetricsType(String metricName) throws ParseException {
        // the metric may be defined only once
        if (this.wasAlreadySettedInParamString.get(0)) {
            // A second Metrics entry is rejected. An unknown name makes valueOf throw
            // IllegalArgumentException, not ParseException.
            throw new ParseException("Metric name was already defined.", 0);
        }
        
        this.mt = MetricsType.valueOf(metricName);

        // These presets apply when the metric is read. In name=value form, a weight given before
        // Metrics is overwritten here; one given after overrides the preset.
        if (this.mt == MetricsType.SUBSTRUCTURE) {
            this.tverskyWeightForQuery = 1.0f;
            this.tverskyWeightForTarget = 0.0f;
        } else if (this.mt == MetricsType.SUPERSTRUCTURE) {
            this.tverskyWeightForQuery = 0.0f;
            this.tverskyWeightForTarget = 1.0f;
        } else if (this.mt == MetricsType.DICE) {
            this.tverskyWeightForQuery = 0.5f;
            this.tverskyWeightForTarget = 0.5f;
        }

        // DEFAULT stands for TANIMOTO
        if (this.mt == MetricsType.DEFAULT) {
            this.mt = MetricsType.TANIMOTO;
        }
        this.wasAlreadySettedInParamString.set(0, true);
    }
    
    /**
     * Parse a params string.
     */
    private SimilarityCalculatorFactory(String params) throws ParseException {
        if (log.isLoggable(logLevel)) 
            log.log(logLevel, "Construct; params: " + params);
        
        // String.split drops trailing empty tokens, so "TVERSKY;0.5;" yields two tokens.
        String[] tokens = params.split(SEPARATOR);
        
        if (log.isLoggable(logLevel)) 
            log.log(logLevel, "a: " + Arrays.toString(tokens));
        
        this.wasAlreadySettedInParamString = new BitSet();
        // shorthand notation has no equal signs, e.g.
        // TANIMOTO
        // EUCLIDEAN
        // TVERSKY;weight_query;weight_target
        // otherwise every token must be a name=value pair
        int count = 0; // name=value count
        for (int i = 0; i < tokens.length; i++) {
            if (isThere(tokens[i], SimilarityCalculatorFactory.betweenNameAndValue)) {
                count++;
            }
        }
        // For example, "TVERSKY;tverskyWeightForQuery=0.5" has one pair among two tokens and is
        // rejected.
        if (count > 0 && count < tokens.length) {
            throw new ParseException("Do not mix the short hand notation with the normal parameter style.", 0);
        }
        
        // Extra tokens are read only for TVERSKY; other metrics ignore them. "TVERSKY;0.3" gives
        // weights 0.3 for the query and 1.0 for the target.
        if (count == 0) {
            // shorthand notation is used 
            setMetricsType(tokens[0].trim().toUpperCase());
            if (this.mt == MetricsType.TVERSKY) {
                if (tokens.length > 1) {
                    this.tverskyWeightForQuery = parse(tokens[1]);
                    if (log.isLoggable(logLevel)) 
                        log.log(logLevel, "tvq: " + this.tverskyWeightForQuery);
                }
                if (tokens.length > 2) {
                    this.tverskyWeightForTarget = parse(tokens[2]);
                    if (log.isLoggable(logLevel)) 
                        log.log(logLevel, "tvt: " + this.tverskyWeightForTarget);
                }
            }
            if (log.isLoggable(logLevel))
                log.log(logLevel, "count == 0; mt: " + this.mt);
        } else {
            for (int i = 0; i < tokens.length; i++) {
                // An empty value ("name=") stays an empty second element.
                String[] pair = tokens[i].split(betweenNameAndValue, -1);
                String name = pair[0].trim();
                String val = pair[1].trim();
                // Names are matched ignoring case; unrecognised names are skipped without error.
                if (name.equalsIgnoreCase("Metrics")) {
                    setMetricsType(val.toUpperCase());
                } else if (name.equalsIgnoreCase("tverskyWeightForQuery")) {
                    if (wasAlreadySettedInParamString.get(1)) {
                        throw new ParseException("tverskyWeightForQuery was already defined.", 0);
                    }
                    wasAlreadySettedInParamString.set(1, true);
                    this.tverskyWeightForQuery = parse(val);
                } else if (name.equalsIgnoreCase("tverskyWeightForTarget")) {
                    if (wasAlreadySettedInParamString.get(2)) {
                        throw new ParseException("tverskyWeightForTarget was already defined.", 0);
                    }
                    wasAlreadySettedInParamString.set(2, true);
                    this.tverskyWeightForTarget = parse(val);
                }
            }
            if (this.mt == null) {
                throw new ParseException("Metrics is not defined.", 0);
            }
        }

        if (log.isLoggable(logLevel)) 
            log.log(logLevel, "mt: " + mt + " tvq: " + tverskyWeightForQuery + " tvt: " + tverskyWeightForTarget);
    }

    public static SimilarityCalculator<int[]> create(String params) throws ParseException {
        // -1 is passed through to the calculators as both from and to.
        return SimilarityCalculatorFactory.create(params, -1, -1);
    }

    public static SimilarityCalculator<int[]> create(String params, int from, int to) throws ParseException {
        SimilarityCalculatorFactory f = new SimilarityCalculatorFactory(params);

        // an unsupported metric/representation combination is rejected
        // instead of silently returning nothing

        if (f.mt == MetricsType.EUCLIDEAN && f.rep == Representation.INTEGER_ARRAY_BIT_REPR) {
            return new SimilarityCalculators.BinaryEuclidean(from, to);
        } else if (f.mt == MetricsType.TANIMOTO && f.rep == Representation.INTEGER_ARRAY_BIT_REPR) {
            return new SimilarityCalculators.BinaryTanimoto(from, to);
        } else if ((f.mt == MetricsType.TVERSKY || f.mt == MetricsType.DICE || 
                f.mt == MetricsType.SUBSTRUCTURE || f.mt == MetricsType.SUPERSTRUCTURE)
                && f.rep == Representation.INTEGER_ARRAY_BIT_REPR) {
            return new SimilarityCalculators.BinaryTversky(f.tverskyWeightForQuery,
                    f.tverskyWeightForTarget, from, to);
        } else if (f.mt == MetricsType.NORMALIZED_EUCLIDEAN && f.rep == Representation.INTEGER_ARRAY_BIT_REPR) {
            return new SimilarityCalculators.BinaryNormalizedEuclidean(from, to);
        } else {
            // Reached by any metric not listed above.
            throw new UnsupportedOperationException("[BUG] If the param string is parsed "
                    + "the correct SimilarityCalculator object is returned. if do not "
                    + "ParseException is thrown. This point must not be reached at all. Sorry.");
        }
    }

    /**
     * This method is used to be used for getting decimal numbers both in the case
     * if the locale variant does not matter (end number) or decimal is separated 
     * by dot or comma.
     *
     * @param number is a String representation of a decimal number
     * @return float number represented by the String, original or its locale-independent variant
     * @throws ParseException if the parse impossible in any case
     */
    public static float parse(String number) throws ParseException {
        try {
            // Dot and comma decimals ("0.5", "0,5") parse here in any locale. Other strings fall
            // back to the default locale's format, which throws ParseException if no number can
            // be read.
            return Float.parseFloat(number.trim().replace(',', '.'));
        } catch (NumberFormatException nfe) {
            return (float) SimilarityCalculatorFactory.getNumberFormat().parse(number.trim()).doubleValue();
        }

    }

    /**
     * @return default number format
     */
    public static NumberFormat getNumberFormat() {
        System.err.println(Locale.getDefault().toString());
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        nf.setMaximumFractionDigits(30);
        // With grouping off, a comma is never taken as a thousands separator.
        nf.setGroupingUsed(false);
        return nf;
    }
}
