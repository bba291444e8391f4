package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * CustomDescriptor implements a generic, flexible, general purpose molecular descriptor.
 * The descriptor accepts any user-defined numbers, and provides a set of distance metrics
 * in order to compute dissimilarity between two descriptors.
 * <p>
 * Use {@link CustomDescriptor#CustomDescriptor(int, int)} to initialize a new CustomDescriptor instance.
 * Use {@link MolecularDescriptor#setParameters(String)} to set the allowed metrics for dissimilarity computation.
 * Use {@link CustomDescriptor#set(int, int[])} to set, retrieve and clear values at particular index positions.
 * </p>
 * <important>Setting the descriptor parameters <i>resets</i> the descriptor values!</important>
 *
 * @cxasdoc
 *
*/
@PublicApi
public class CustomDescriptor extends MolecularDescriptor {

	/** Array to store custom floating-point descriptor elements. */
	protected float[] floatDescr = null;

	/** Array to store custom integer descriptor elements. */
	protected int[] intDescr = null;

	/**
	 * Names of the offered metrics. defaultThresholds below is matched to this array by position,
	 * so both must be reordered together.
	 */
	private static final String[] metrics = new String[] { "Tanimoto", "Euclidean", "Tversky" };

	/**
	 * Default threshold per metric, in the same order as metrics, e.g. 20 for Euclidean.
	 */
	private static final float[] defaultThresholds = new float[] { 0.2F, 20F, 0.2F };

	/**
	 * Default constructor. Creates an inconsistent state instance.
	 */
	public CustomDescriptor() {}

	/**
	 * Constructor specifying the type and the length of the descriptor.
   *
   * @cxasdoc
	 *
	 * @param descrType
	 *            the type of the descriptor. <code>CDParameters.BINARY_DESCRIPTOR</code>,
	 *            <code>CDParameters.INTEGER_DESCRIPTOR</code>, or
	 *            <code>CDParameters.FLOAT_DESCRIPTOR</code> are valid values.
	 * @param length
	 *            the number of elements in the descriptor. In case of
	 *            CDParameters.BINARY_DESCRIPTOR, this dimension is the number of bits
	 *            multiplied by 32.
	 * @throws IllegalArgumentException
	 *             if an invalid type is given
	 */
	public CustomDescriptor(int descrType, int length) {
		// params is assigned before the type check, so an invalid type throws only after it has
		// been set.
		params = new CDParameters(descrType);
		params.setLength(length);
		params.initParameters();
		int type = ((CDParameters) params).getDescrType();
		if (type == CDParameters.FLOAT_DESCRIPTOR) {
			floatDescr = new float[length];
		} else if (type == CDParameters.BINARY_DESCRIPTOR) {
			// For BIT, length counts bits, packed 32 to an int: length 1024 gives 32 ints. A
			// length that is not a multiple of 32 loses its remainder, e.g. 100 gives 3 ints
			// holding 96 bits.
			intDescr = new int[length / 32];
		} else if (type == CDParameters.INTEGER_DESCRIPTOR) {
			intDescr = new int[length];
		} else {
			throw new IllegalArgumentException("Invalid type: " + descrType);
		}
	}

	/**
	 * Constructor taking descriptor parameters.
	 * 
	 * 
	 * @param p
	 *            descriptor parameters
	 */
	public CustomDescriptor(CDParameters p) {
		params = p;
		int type = p.getDescrType();
		// Unlike the (int, int) constructor, an unknown type does not throw here. Both arrays stay
		// null.
		if (type == CDParameters.FLOAT_DESCRIPTOR) {
			floatDescr = new float[p.getLength()];
		} else if (type == CDParameters.BINARY_DESCRIPTOR) {
			intDescr = new int[p.getInternalSize()];
		} else if (type == CDParameters.INTEGER_DESCRIPTOR) {
			intDescr = new int[p.getLength()];
		}
	}

	/**
	 * Basic constructor.
   *
   * @cxasdoc
	 *
	 * @param params A configuration string to set the parameters of the descriptor.
   *
	 */
	public CustomDescriptor(String params) {
		this.params = new CDParameters(params);
		int type = ((CDParameters) this.params).getDescrType();
		if (type == CDParameters.FLOAT_DESCRIPTOR) {
			floatDescr = new float[this.params.getLength()];
		} else if (type == CDParameters.BINARY_DESCRIPTOR) {
			intDescr = new int[this.params.getInternalSize()];
		} else if (type == CDParameters.INTEGER_DESCRIPTOR) {
			intDescr = new int[this.params.getLength()];
		}
	}

	/**
	 * Copy constructor.
   *
   * @cxasdoc
	 *
	 * @param cd The CustomDescriptor instance to be cloned.
	 *
	 */
	public CustomDescriptor(CustomDescriptor cd) {
		// The parameters object is shared with cd, so a change made to it through either instance
		// is seen by both.
		params = cd.params; // no need to clone it
		if (cd.floatDescr != null) {
			// Only params.getLength() values are copied, even if cd's array is longer.
			floatDescr = new float[params.getLength()];
			System.arraycopy(cd.floatDescr, 0, floatDescr, 0, params.getLength());
		} else if (cd.intDescr != null) {
			intDescr = new int[params.getInternalSize()];
			System.arraycopy(cd.intDescr, 0, intDescr, 0, params.getInternalSize());
		} else {
			intDescr = null;
			floatDescr = null;
		}
	}

	/**
	 * Clone method.
	 * 
	 * 
	 * @return the cloned descriptor
	 */
	public CustomDescriptor clone() {
		return new CustomDescriptor(this);
	}

	/**
	 * Retrieves the name of the descriptor
	 *
   * @cxasdoc
   *
	 * @return the name of the descriptor: "Custom or third party molecular descriptor"
	 */
	public String getName() {
		return "Custom or third party molecular descriptor";
	}

	/**
	 * Retrieves the short name of the descriptor.
   *
   * @cxasdoc
   *
	 * @return the short name of the descriptor: "CD"
	 */
	public String getShortName() {
		return "CD";
	}

	/**
	 * Retrieves the name of the class of parameters used by the descriptor: "beldetia.descriptors.CDParameters"
   *
   * @cxasdoc
   *
	 * @return the name of the class of parameters used by the descriptor
	 */
	public String getParametersClassName() {
		return CDParameters.class.getName();
	}

	/**
	 * Sets the descriptor's parameters and clears the descriptor values.
	 * 
	 * 
	 * @param params
	 *            the descriptor parameters to set
	 */
	public void setParameters(CDParameters params) {
		this.params = params;
		if (params.getDescrType() == CDParameters.FLOAT_DESCRIPTOR) {
			// Arrays are reallocated only when too small. A larger existing array is kept, so its
			// length may exceed the configured length, and clear() below zeroes all of it.
			if (floatDescr == null || floatDescr.length < params.getLength()) {
				floatDescr = new float[params.getLength()];
			}
		} else if (intDescr == null || intDescr.length < params.getInternalSize()) {
			// Any non-FLOAT type uses the packed internal size. The array of the other type is
			// left as it was.
			intDescr = new int[params.getInternalSize()];
		}
		clear();
	}

	/**
	 * Set the parameters for the descriptor. Resets the descriptor by clearing currently stored values.
   *
   * @cxasdoc
	 *
	 * @param params A configuration string to set the parameters of the descriptor.
	 * @throws MDParametersException
	 *             anything goes wrong while setting parameters
	 */
	public void setParameters(String params) throws MDParametersException {
		// Without existing parameters a fresh CDParameters is created. Otherwise the string is
		// parsed into the existing object, which may be shared with copies made by the copy
		// constructor.
		if (this.params == null) {
			this.params = new CDParameters();
			this.params.fromString(params);
		} else {
			this.params.fromString(params);
		}
		if (((CDParameters)this.params).getDescrType() == CDParameters.FLOAT_DESCRIPTOR) {
			if (floatDescr == null || floatDescr.length < this.params.getLength()) {
				floatDescr = new float[this.params.getLength()];
			}
		} else {
			if (intDescr == null || intDescr.length < this.params.getInternalSize()) {
				intDescr = new int[this.params.getInternalSize()];
			}
		}
		clear();
	}

	/**
	 * Builds internal data representation.
	 * 
	 * 
	 * @return the generated data
	 */
	public byte[] toData() {
		// Element i is written big-endian to bytes 4i+1..4i+4, and byte 0 keeps whatever getData()
		// put there. For example the int 0x01020304 at i = 0 gives d[1..4] = 1, 2, 3, 4. The
		// buffer must hold at least 1 + 4 × array length bytes.
		byte[] d = params.getData();
		if (((CDParameters) params).getDescrType() == CDParameters.FLOAT_DESCRIPTOR) {
			for (int i = 0; i < floatDescr.length; i++) {
				// The raw float bits are stored, so the value comes back from fromData without
				// rounding.
				int v = Float.floatToIntBits(floatDescr[i]);
				for (int j = 3; j >= 0; j--) {
					d[i * 4 + j + 1] = (byte)(v & 0xff);
					v >>>= 8;
				}
			}
		} else {
			for (int i = 0; i < intDescr.length; i++) {
				int v = intDescr[i];
				for (int j = 3; j >= 0; j--) {
					d[i * 4 + j + 1] = (byte)(v & 0xff);
					v >>>= 8;
				}
			}
		}
		return d;
	}

	/**
	 * Reads the descriptor from data representation.
	 * 
	 * 
	 * @param dbRepr
	 *            descriptor data to be parsed
	 */
	public void fromData(byte[] dbRepr) {
		// Reverses toData by reading 4 big-endian bytes per element from offset 1, ignoring byte
		// 0. The count read is the current array length, not the data length.
		if (((CDParameters)this.params).getDescrType() == CDParameters.FLOAT_DESCRIPTOR) {
			for (int i = 0; i < floatDescr.length; i++) {
				int v = 0;
				for (int j = 0; j < 4; j++) {
					v <<= 8;
					// Maps the signed byte to 0..255: byte -1 becomes (256 - 1) % 256 = 255.
					v += (256 + dbRepr[i * 4 + j + 1]) % 256;
				}
				floatDescr[i] = Float.intBitsToFloat(v);
			}
		} else {
			for (int i = 0; i < intDescr.length; i++) {
				int v = 0;
				for (int j = 0; j < 4; j++) {
					v <<= 8;
				v += (256 + dbRepr[i * 4 + j + 1]) % 256;
				}
				intDescr[i] = v;
			}
		}
	}

	/**
	 * Sets a cell in the floating point descriptor with a particular value.
   *
   * @cxasdoc
	 *
	 * @param cell The cell to be set.
	 * @param values The values to be set.
   *
	 */
	public void set(int cell, float[] values) {
		// Copies all of values starting at cell. It throws if cell + values.length exceeds the
		// array.
		System.arraycopy(values, 0, floatDescr, cell, values.length);
	}

	/**
	 * Sets a cell in the floating point descriptor with a particular value.
   *
   * @cxasdoc
	 *
	 * @param cell The cell to be set.
	 * @param value The value to be set.
   *
	 */
	public void set(int cell, float value) {
		floatDescr[cell] = value;
	}

	/**
	 * Sets a cell in the integer array descriptor with a particular value.
   *
   * @cxasdoc
	 *
	 * @param cell The cell to be set.
	 * @param values The values to be set.
   *
	 */
	public void set(int cell, int[] values) {
		System.arraycopy(values, 0, intDescr, cell, values.length);
	}

	/**
	 * Sets a bit to 1 in the integer descriptor. In case of CDParameters.INTEGER_DESCRIPTOR, sets the particular descriptor element to
	 * the passed value instead.
   *
   * @cxasdoc
	 *
	 * @param cell The cell to be set.
	 * @param value The value to be set.
   *
	 */
	public void set(int cell, int value) {
		// INT stores the value itself. Any other type treats cell as a bit index and ignores
		// value.
		if (((CDParameters) params).getDescrType() == CDParameters.INTEGER_DESCRIPTOR) {
			intDescr[cell] = value;
		} else {
			// Bits are numbered from the most significant end: cell 0 is bit 31 of word 0, and
			// cell 33 is bit 30 of word 1. This only sets bits, and clear() is what resets them.
			intDescr[cell / 32] |= 1 << (31 - (cell % 32));
		}
	}

	/**
	 * Retrieves the value of a bit in the integer descriptor at a particular cell.
	 * 
	 * 
	 * @param cell
	 *            the integer descriptor cell
	 * @return descriptor value at the integer descriptor cell
	 */
	public int getBit(int cell) {
		// Uses the same bit layout as set(int, int) and returns 0 or 1.
		return ((intDescr[cell / 32] & (1 << (31 - (cell % 32)))) == 0) ? 0 : 1;
	}

	/**
	 * Retrieves the value in the integer descriptor at a particular cell.
	 * 
	 * 
	 * @param cell
	 *            the integer descriptor cell
	 * @return descriptor value at the integer descriptor cell
	 */
	public int getInt(int cell) {
		return intDescr[cell];
	}

	/**
	 * Retrieves the value in the floating point descriptor at a particular cell.
	 * 
	 * 
	 * @param cell
	 *            the floating point descriptor cell
	 * @return descriptor value at the floating point descriptor cell
	 */
	public float getFloat(int cell) {
		return floatDescr[cell];
	}

	/**
	 * Clears the descriptor values.
	 */
	public void clear() {
		if (floatDescr != null) {
			Arrays.fill(floatDescr, 0.F);
		}
		if (intDescr != null) {
			Arrays.fill(intDescr, 0);
		}
	}

	/**
	 * Returns the decimal String representation of the descriptor. Values are formatted with the formatter provided by
	 * params.getDecForm().
	 */
	public String toString() {
		return toDecimalString();
	}

	/**
	 * Returns the outputString for different descriptors.
   *
   * @cxasdoc
	 *
	 */
	public String toDecimalString() {
		DecimalFormat df = params.getDecForm();
		StringBuilder sb = new StringBuilder();
		// A non-null float array decides the format, whatever the type. BIT descriptors print
		// their packed words as integers, not as single bits.
		if (floatDescr != null) {
			for (int i = 0; i < floatDescr.length; i++) {
				if (sb.length() > 0) {
					sb.append('\t');
				}
				sb.append(df.format(floatDescr[i]));
			}
		} else {
			for (int i = 0; i < intDescr.length; i++) {
				if (sb.length() > 0) {
					sb.append('\t');
				}
				sb.append(df.format(intDescr[i]));
			}
		}
		return sb.toString();
	}

	/**
	 * Creates the descriptor from a string representation. Basic approach, no parsing for extra data.
	 * 
	 * 
	 * @param descr
	 *            the descriptor data in String representation
	 */
	public void fromString(String descr) throws ParseException {
		// Because values are cleared first, a parse failure leaves the values read so far followed
		// by zeros.
		clear();
		try {
			// Values may be separated by tabs or spaces. Tokens beyond the array length are
			// ignored.
			StringTokenizer st = new StringTokenizer(descr,"\t ");
			if (((CDParameters)params).getDescrType() == CDParameters.FLOAT_DESCRIPTOR) {
				for (int i = 0; i < floatDescr.length; i++) {
					floatDescr[i] = Float.parseFloat(st.nextToken());
				}
			} else {
				for (int i = 0; i < intDescr.length; i++) {
					intDescr[i] = Integer.parseInt(st.nextToken());
				}
			}
		} catch (NullPointerException | NoSuchElementException npe) {
			// The tokenizer runs out of tokens when the string is too short.
			throw new ParseException(descr + " too short", 0);
		} catch (NumberFormatException nfe) {
			throw new ParseException(descr + " contains invalid numbers", 0);
		}
	}

	/**
	 * Get the hybrid numeric descriptor into a floating point array. If descriptor is of CDParameters.BINARY_DESCRIPTOR type, a floating point array is constructed from intDescr array. If the descriptor is of
	 * CDParameters.INTEGER_DESCRIPTOR type, then an array of the same dimension is returned with the intDescr values converted to
	 * float values. If the descriptor is of CDParameters.FLOAT_DESCRIPTOR type, a copy of the floatDescr array is returned.
	 * 
	 * 
	 * @return a floating point array representation of the descriptor
	 */
	public float[] toFloatArray() {
		if (((CDParameters)params).getDescrType() == CDParameters.FLOAT_DESCRIPTOR) {
			return floatDescr.clone();
		} else {
			// BIT descriptors yield one float per packed 32-bit word, not one per bit. Ints above
			// 2^24 in magnitude may lose precision as floats.
			float[] descr = new float[intDescr.length];
			for (int i = 0; i < descr.length; i++) {
				descr[i] = intDescr[i];
			}
			return descr;
		}
	}

	/**
	 * Fills the internal data representation arrays with values of a float array. If the
	 * descriptor is of CDParameters.BINARY_DESCRIPTOR or CDParameters.INTEGER_DESCRIPTOR types then the passed float array is copied to the inner
	 * intDescr array. If the descriptor is of CDParameters.FLOAT_DESCRIPTOR types then descr is copied to floatDescr directly.
	 * 
	 * 
	 * @param descr
	 *            a floating point array that is used to fill the descriptor's inner arrays
	 */
	public void fromFloatArray(float[] descr) {
		if (((CDParameters)params).getDescrType() == CDParameters.FLOAT_DESCRIPTOR) {
			// Exactly floatDescr.length values are copied, so a shorter descr throws.
			System.arraycopy(descr, 0, floatDescr, 0, floatDescr.length);
		} else {
			// Here descr.length drives the loop. Each float is truncated toward zero, e.g. 2.9
			// becomes 2 and -2.9 becomes -2.
			for (int i = 0; i < descr.length; i++) {
				intDescr[i] = (int) descr[i];
			}
		}
	}

	/**
	 * 
	 * Gets the list of dissimilarity metrics for CustomDescriptor.
	 * @return supported metrics
	 */
	public String[] getDissimilarityMetrics() {
		// The same static array is returned to every caller.
		return metrics;
	}

	/**
	 * 
	 * Gets the default thresholds for the metrics.
	 * @return default thresholds
	 */
	public float[] getDefaultDissimilarityMetricThresholds() {
		return defaultThresholds;
	}

	/**
	 * Returns the Tanimoto dissimilarity of the current descriptor and a given
	 * one. Note that the method assumes that parameters are properly set for
	 * the current descriptor and the given one. Using with an instance of
	 * different type than current one will probably lead to ClassCastException.
	 * 
	 * 
	 * @param f
	 *            the second descriptor
	 * @return the Tanimoto dissimilarity of the current descriptor and a given
	 *         one
	 */
	public float getTanimoto(CustomDescriptor f) {
		switch (((CDParameters)params).getDescrType()) {
			case CDParameters.BINARY_DESCRIPTOR:
				return params.isAsymmetric() ? Metrics.binaryAsymmetricTanimoto(intDescr, f.intDescr,
						params.getAsymmetryFactor()) : Metrics.binaryTanimoto(intDescr, f.intDescr);
			case CDParameters.FLOAT_DESCRIPTOR:
				return params.isAsymmetric() ? Metrics.asymmetricTanimoto(floatDescr, f.floatDescr,
						params.getAsymmetryFactor()) : Metrics.tanimoto(floatDescr, f.floatDescr);
			case CDParameters.INTEGER_DESCRIPTOR:
				return params.isAsymmetric() ? Metrics.asymmetricTanimoto(intDescr, f.intDescr,
						params.getAsymmetryFactor()) : Metrics.tanimoto(intDescr, f.intDescr);
			default:
				return 0;
		}
	}

	/**
	 * Returns the scaled Tanimoto metric dissimilarity of the current descriptor
	 * and a given one.
	 * 
	 * @see Metrics#scaledTanimoto(float[], float[], float[], float)
	 *      
	 * @param f the second descriptor
	 * 
	 * @return the scaled Tanimoto dissimilarity
	 */
	public float getScaledTanimoto(CustomDescriptor f) {
		// There is no BIT case, so a BIT descriptor yields 0.
		switch (((CDParameters)params).getDescrType()) {
			case CDParameters.INTEGER_DESCRIPTOR:
				return params.isAsymmetric() ? Metrics.scaledAsymmetricTanimoto(intDescr, f.intDescr, params
						.getScalingHypothesis().toFloatArray(), params.getScaleFactor(),
						params.getAsymmetryFactor()) : Metrics.scaledTanimoto(intDescr, f.intDescr, params
						.getScalingHypothesis().toFloatArray(), params.getScaleFactor());
			case CDParameters.FLOAT_DESCRIPTOR:
				return params.isAsymmetric() ? Metrics.scaledAsymmetricTanimoto(floatDescr, f.floatDescr, params
						.getScalingHypothesis().toFloatArray(), params.getScaleFactor(),
						params.getAsymmetryFactor()) : Metrics.scaledTanimoto(floatDescr, f.floatDescr, params
						.getScalingHypothesis().toFloatArray(), params.getScaleFactor());
			default:
				return 0;
		}
	}

	/**
	 * Returns the Euclidean dissimilarity of the current descriptor and a given
	 * one. Note that the method assumes that parameters are properly set for
	 * the current descriptor and the given one. Using with an instance of
	 * different type than current one will probably lead to ClassCastException.
	 * <p>
	 * Normalizes the result if parameters need it.
	 * </p>
	 * 
	 * 
	 * @param f
	 *            the second descriptor
	 * @return the Euclidean dissimilarity of the current descriptor and the given one
	 */
	public float getEuclidean(CustomDescriptor f) {
		switch (((CDParameters)params).getDescrType()) {
			case CDParameters.BINARY_DESCRIPTOR:
				return params.isNormalized() ? Metrics.binaryNormalizedEuclidean(intDescr, f.intDescr) : Metrics
						.binaryEuclidean(intDescr, f.intDescr);
			case CDParameters.FLOAT_DESCRIPTOR:
				return params.isNormalized() ? Metrics.normalizedEuclidean(floatDescr, f.floatDescr) : Metrics
						.euclidean(floatDescr, f.floatDescr);
			case CDParameters.INTEGER_DESCRIPTOR:
				return params.isNormalized() ? Metrics.normalizedEuclidean(intDescr, f.intDescr) : Metrics.euclidean(
						intDescr, f.intDescr);
			default:
				return 0;
		}
	}

	/**
	 * Returns the asymmetric Euclidean dissimilarity of the current descriptor
	 * and a given one.  Note that the method assumes that parameters are
	 * properly set for the current descriptor and the given one. Using with an
	 * instance of different type than current one will probably lead to
	 * ClassCastException.
	 * <p>
	 * Depending on the parameters, normalizes the result.
	 * </p>
	 * 
	 * 
	 * @param f
	 *            the second descriptor
	 * @return the asymmetric Euclidean dissimilarity of the current descriptor
	 *         and the given one
	 */
	public float getAsymmetricEuclidean(CustomDescriptor f) {
		switch (((CDParameters)params).getDescrType()) {
			case CDParameters.BINARY_DESCRIPTOR:
				return params.isNormalized() ? Metrics.binaryAsymmetricNormalizedEuclidean(intDescr, f.intDescr, params
						.getAsymmetryFactor()) : Metrics.binaryAsymmetricEuclidean(intDescr, f.intDescr,
						params.getAsymmetryFactor());
			case CDParameters.FLOAT_DESCRIPTOR:
				return params.isNormalized() ? Metrics.asymmetricNormalizedEuclidean(floatDescr, f.floatDescr, params
						.getAsymmetryFactor()) : Metrics.asymmetricEuclidean(floatDescr, f.floatDescr, params
						.getAsymmetryFactor());
			case CDParameters.INTEGER_DESCRIPTOR:
				return params.isNormalized() ? Metrics.asymmetricNormalizedEuclidean(intDescr, f.intDescr, params
						.getAsymmetryFactor()) : Metrics.asymmetricEuclidean(intDescr, f.intDescr, params
						.getAsymmetryFactor());
			default:
				return 0;
		}
	}

	/**
	 * Returns the weighted Euclidean metric. It involves per-value weights
	 * and optional normalizers. Assumes that the
	 * parameters of the current descriptor and the given one are appropriate
	 * (dimensions etc).
	 * 
	 * 
	 * @param f
	 *            the second descriptor
	 * @return the weighted Euclidean dissimilarity of the current descriptor and the given one
	 */
	public float getWeightedEuclidean(CustomDescriptor f) {
		switch (((CDParameters)params).getDescrType()) {
			case CDParameters.BINARY_DESCRIPTOR:
				return params.isNormalized() ? Metrics.binaryWeightedNormalizedEuclidean(intDescr, f.intDescr, params
						.getWeights()) : Metrics.binaryWeightedEuclidean(intDescr, f.intDescr, params.getWeights());
			case CDParameters.FLOAT_DESCRIPTOR:
				return params.isNormalized() ? Metrics.weightedNormalizedEuclidean(floatDescr, f.floatDescr, params
						.getWeights()) : Metrics.weightedEuclidean(floatDescr, f.floatDescr, params.getWeights());
			case CDParameters.INTEGER_DESCRIPTOR:
				return params.isNormalized() ? Metrics.weightedNormalizedEuclidean(intDescr, f.intDescr, params
						.getWeights()) : Metrics.weightedEuclidean(intDescr, f.intDescr, params.getWeights());
			default:
				return 0;
		}
	}

	/**
	 * Returns the asymmetric weighted Euclidean dissimilarity of the
	 * current descriptor and a given one.
	 * 
	 * <p>
	 * Uses the asymmetry parameter, weights and normalization parameters
	 * hold by params, if the descriptor is normalizable etc. Note that the
	 * method assumes that parameters are properly set for the current descriptor and
	 * the given one. Using with an instance of different type than current one
	 * will probably lead to ClassCastException.
	 * </p>
	 * 
	 * 
	 * @param f
	 *            the second descriptor
	 * @return the asymmetric weighted Euclidean dissimilarity of the current descriptor and a given one
	 */
	public float getWeightedAsymmetricEuclidean(CustomDescriptor f) {
		switch (((CDParameters)params).getDescrType()) {
		case CDParameters.BINARY_DESCRIPTOR:
			return params.isNormalized() ? Metrics.binaryWeightedAsymmetricNormalizedEuclidean(intDescr, f.intDescr,
					params.getWeights(), params.getAsymmetryFactor()) : Metrics.binaryWeightedAsymmetricEuclidean(
					intDescr, f.intDescr, params.getWeights(), params.getAsymmetryFactor());
		case CDParameters.FLOAT_DESCRIPTOR:
			return params.isNormalized() ? Metrics.weightedAsymmetricNormalizedEuclidean(floatDescr, f.floatDescr,
					params.getWeights(), params.getAsymmetryFactor()) : Metrics.weightedAsymmetricEuclidean(floatDescr,
					f.floatDescr, params.getWeights(), params.getAsymmetryFactor());
		case CDParameters.INTEGER_DESCRIPTOR:
			return params.isNormalized() ? Metrics.weightedAsymmetricNormalizedEuclidean(intDescr, f.intDescr, params
					.getWeights(), params.getAsymmetryFactor()) : Metrics.weightedAsymmetricEuclidean(intDescr,
					f.intDescr, params.getWeights(), params.getAsymmetryFactor());
		default:
			return 0;
		}
	}

	/**
	 * Looks up the parameters for the indexed metric and calls the
	 * appropriate method to compute dissimilarity value between the two
	 * descriptors.
	 * 
	 * 
	 * @param descr
	 *            the descriptor to calculate dissimilarity with current one
	 * @return the dissimilarity
	 */
	public float getDissimilarity(MolecularDescriptor descr) {
		return getDissimilarity(descr, params.getCurrentMetricIndex());
	}

	@Override
	public float getDissimilarity(MolecularDescriptor descr, int metricIndex) {
		// Selects the metric on params itself, so the choice stays in the descriptor state after
		// this call and is seen by copies sharing params.
		params.setCurrentParametrizedMetric(metricIndex);
		boolean as = params.isAsymmetric();
		// Only internal indexes 0 (Tanimoto family) and 1 (Euclidean family) are handled, and any
		// other reaches the exception below. descr must be a CustomDescriptor, or the cast throws
		// ClassCastException.
		switch (params.getInternalMetricIndex()) {
		case 0:
			return params.isScaled() ? getScaledTanimoto((CustomDescriptor) descr) : getTanimoto((CustomDescriptor) descr);
		case 1:
			// Asymmetry and weighting together pick one of four Euclidean variants.
			boolean w = params.isWeighted();
			if (!as && !w) {
				return getEuclidean((CustomDescriptor) descr);
			} else if (as && !w) {
				return getAsymmetricEuclidean((CustomDescriptor) descr);
			} else if (!as && w) {
				return getWeightedEuclidean((CustomDescriptor) descr);
			} else { // as && w
				return getWeightedAsymmetricEuclidean((CustomDescriptor) descr);
			}

		default:
			break;
		}

		throw new IllegalArgumentException("Invalid metricIndex (" + metricIndex
				+ ") passed to CustomDescriptor.getDissimilarity()");
	}

    @Override
    List<String> getAliasNames() {
        // A new empty list is returned on each call.
        return new ArrayList<>();
    }
}
