/*
 * Wraps a molecule's 3D shape data as a descriptor. The generator held in the parameters fills
 * shapeData, which round-trips through bytes and through a semicolon-separated decimal string. For
 * a comparison, the other descriptor's shape becomes the query of a pairwise alignment, built
 * lazily and then kept. This descriptor's shape is aligned onto that query, giving a shape
 * Tanimoto, and dissimilarity is one minus it. Every comparison first checks the "3D Screen"
 * license against licenseEnvironment. Several methods cast params to ShapeParameters, so it must
 * be of that type.
 */
package beldetia.descriptors;

import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.marvin.alignment.AlignmentException;
import beldetia.marvin.alignment.AlignmentMoleculeFactory;
import beldetia.marvin.alignment.AlignmentProperties;
import beldetia.marvin.alignment.PairwiseAlignment;
import beldetia.marvin.alignment.PairwiseComparison;
import beldetia.marvin.alignment.ShapeData;
import beldetia.marvin.alignment.ShapeDataFactory;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

/**
 * Encapsulates 3D shape.
 */
@PublicApi
@Beta
public class ShapeDescriptor extends MolecularDescriptor implements Licensable {

	/**
	 * Set by the generator, fromData or clone, and null in a new instance or after clear(); toData
	 * dereferences it, so it must be set before serializing.
	 */
	ShapeData shapeData;
	
	/**
	 * Passed with the product name on every license query; stays empty until setLicenseEnvironment
	 * is called.
	 */
	private String licenseEnvironment = "";
	
	/**
	 * Alignment whose query is this descriptor's shape; built by initSimilarity the first time
	 * another descriptor compares against this one, then reused.
	 */
	PairwiseComparison sim = null;
	

    /**
     * Lowercased forms of the same four names that isShapeDescriptorType matches
     * case-insensitively.
     */
    private static final List<String> ALIAS_NAMES = DescriptorFactory.toLowerCase(
            "Shape",
            "Shape descriptor",
            "ShapeDescriptor",
            "3D shape descriptor"
    );

	/**
	 * Does not perform any perception or analysis.
	 */
	public ShapeDescriptor() {
		super();
	}

	public ShapeDescriptor(ShapeParameters params) {
		super(params);
		// Starts without shape data, so generate or fromData must run before serializing or
		// comparing.
		clear();
	}

	public ShapeDescriptor(String params) {
		super();
		// Here params is still null, so setParameters builds a new ShapeParameters from the
		// string.
		setParameters(params);
	}

    @Override
    public float getDefaultThreshold(int metricIndex) {
        return Float.MAX_VALUE;
    }

    @Override
    public float[] getDefaultDissimilarityMetricThresholds() {
        return new float[]{Float.MAX_VALUE};
    }

    /**
     * Takes over the fields of a clone, so the alignment is rebuilt rather than taken from sh; the
     * license environment is not carried over and stays empty.
     */
    public ShapeDescriptor(ShapeDescriptor sh) {
		ShapeDescriptor other = sh.clone();
		params = other.params;
		shapeData = other.shapeData;

		sim = other.sim;
	}

	@Override
	public void setLicenseEnvironment(final String env) {
		this.licenseEnvironment = env;
	}

	public boolean isLicensed() {
		// Returns a boolean, while checkLicense below throws instead.
		return LicenseHandler.getInstance().isLicensed("3D Screen", licenseEnvironment);
	}

	private void checkLicense() throws LicenseException {
		LicenseHandler.getInstance().checkLicense("3D Screen", licenseEnvironment);
	}

	/**
	 * The parameters are copied through their string form, and their flexible flag with them.
	 *
	 * @return a copy of this instance
	 */
	@Override
	public ShapeDescriptor clone() {
		ShapeDescriptor ret = new ShapeDescriptor();
		
		try {
		
			// The shape data goes through ShapeData.copyOf rather than being assigned directly.
			if(shapeData != null)
				ret.setShapeData(ShapeData.copyOf(shapeData));
	
			if(params != null) {
				// ret.params is null at this point, so setParameters constructs a new
				// ShapeParameters, and its fromString/initGenerator path rebuilds the factory and
				// generator.
				ret.setParameters(params.toString());
				// The flexible flag is not part of the string form.
				((ShapeParameters) ret.params).setFlexible(((ShapeParameters) params).isFlexible());
			}
			
			// Must come after shape data and parameters are set, because initSimilarity reads
			// both.
			if(sim != null)
				ret.initSimilarity();
			
			return ret;
			
		} catch (AlignmentException e) {
			// clone declares no checked exception, so alignment failures become unchecked.
			throw new UnsupportedOperationException(e);
		}
	}

	public void setShapeData(ShapeData shapeData) {
		this.shapeData = shapeData;
	}

	/**
	 * Generates descriptor data for the given molecule.
	 * @param m molecule
	 * @return the result of the parameters' generator
	 */
	@Override
	public String[] generate(Molecule m) throws MDGeneratorException {
		// With a ShapeGenerator this returns null; the result is that shapeData is set on this
		// descriptor.
		return params.generator.generate(m, this);
	}

	@Override
	public String getName() {
		return "3D shape descriptor";
	}

	@Override
	public String getShortName() {
		return "Shape";
	}

	@Override
	public String getParametersClassName() {
		return ShapeParameters.class.getName();
	}

	@Override
	public void setParameters(String parameters) throws MDParametersException {
		// The first call creates the parameters, and later calls parse into the existing object.
		if(params == null) {
			super.setParameters(new ShapeParameters(parameters));
			
		} else {
			params.fromString(parameters);
		}
	}

	public void clear() {
		shapeData = null;
	}

	@Override
	public byte[] toData() {
		try {
			return shapeData.toData();
		} catch (IOException e) {
			// IOException is wrapped because the override declares no checked exception.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void fromData(byte[] dbRepr) {
		try {
			setShapeData(ShapeDataFactory.create(dbRepr));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		// Each byte is written as a signed decimal, with ';' between values and none at the end,
		// e.g. bytes {12, -3, 0} give "12;-3;0".
		byte[] b = toData();
		StringBuilder sb = new StringBuilder(b.length*4);
		for (int i = 0; i < b.length-1; i++) {
			sb.append(b[i]);
			sb.append(";");
		}
		sb.append(b[b.length-1]);
		return sb.toString();
	}

	@Override
	public String toDecimalString() {
		return toString();
	}

	@Override
	public void fromString(String descr) throws ParseException {
		// Inverse of toString: each trimmed part must lie in -128..127, or Byte.parseByte throws
		// NumberFormatException.
		String[] s = descr.split(";");
		byte[] b = new byte[s.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = Byte.parseByte(s[i].trim());
		}
		fromData(b);
		
	}

	@Override
	public float[] toFloatArray() {
		throw new UnsupportedOperationException("Not supported.");
	}

	@Override
	public void fromFloatArray(float[] descr) {
		throw new UnsupportedOperationException("Not supported.");
	}

	@Override
	public String toBinaryString() {
		// The binary and decimal forms are both the same ';'-separated byte string.
		return toString();
	}

	@Override
	public String[] getDissimilarityMetrics() {
		return new String[] {"Similarity"};
	}

	/**
	 * The query gets FIXED freedom unless flexible, so only the target moves during alignment.
	 */
	private void initSimilarity() throws AlignmentException {
		
		sim = new PairwiseAlignment();

		ShapeParameters sp = ((ShapeParameters)params);
		
		AlignmentMoleculeFactory amf = sp.getAlignmentMoleculeFactory();
		AlignmentProperties.DegreeOfFreedomType df = sp.isFlexible() ? 
				AlignmentProperties.DegreeOfFreedomType.TRANSLATE_ROTATE_FLEXIBLE
				: AlignmentProperties.DegreeOfFreedomType.FIXED;

		sim.setQuery(amf.create(shapeData, df));
	}

	@Override
	public float getDissimilarity(MolecularDescriptor other) {
		// E.g. a shape Tanimoto of 0.8 gives a dissimilarity of 0.2.
		return (float)(1.0 - getShapeSimilarity(other));
	}

	public float getShapeSimilarity(MolecularDescriptor other) {
		checkLicense();

		// other must be a ShapeDescriptor, or a ClassCastException follows.
		ShapeDescriptor sd = (ShapeDescriptor)other;
		
		try {
			if(sd.sim == null)
				sd.initSimilarity();
						
			// The target is built with other's parameters, not this one's, and is rigid but
			// movable (TRANSLATE_ROTATE) unless flexible.
			ShapeParameters sp = ((ShapeParameters)other.params);
			
			AlignmentMoleculeFactory amf = sp.getAlignmentMoleculeFactory();
			AlignmentProperties.DegreeOfFreedomType df = sp.isFlexible() ? 
					AlignmentProperties.DegreeOfFreedomType.TRANSLATE_ROTATE_FLEXIBLE
					: AlignmentProperties.DegreeOfFreedomType.TRANSLATE_ROTATE;

			// This shape is aligned onto sd's query, and the score is read back from sd.sim, which
			// holds the latest comparison.
			sd.sim.similarity(amf.create(shapeData, df));
			
			return (float)sd.sim.getShapeTanimoto();
			
		} catch (AlignmentException ex) {
			throw new IllegalStateException(ex);
		}
	}

    @Deprecated(forRemoval = true)
	@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public float getHistogramSimilarity(MolecularDescriptor other) {
		return getShapeSimilarity(other);
	}

	@Override
	public float getDissimilarity(MolecularDescriptor other, int parametrizedMetricIndex) {
		// The index is ignored because there is only one metric.
		return getDissimilarity(other);
	}
    
    @Override
    public List<String> getAliasNames() {
    	return ALIAS_NAMES;
    }
    
    static boolean isShapeDescriptorType(String descriptorTypeName) {
    	return descriptorTypeName.equalsIgnoreCase("Shape") ||
			descriptorTypeName.equalsIgnoreCase("Shape descriptor") ||
	    	descriptorTypeName.equalsIgnoreCase("ShapeDescriptor") ||
	    	descriptorTypeName.equalsIgnoreCase("3D shape descriptor");
    }
}
