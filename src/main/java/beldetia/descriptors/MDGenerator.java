package beldetia.descriptors;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * This class implements the generation of molecular descriptors.
 */
@PublicApi
public abstract class MDGenerator {

    /**
     * Indicates that statistic calculation during descriptor generation is enabled.
     *
     * @see #setCreateStatistics
     */
    protected boolean createStatistics = false;

    /**
     * Number of molecules processed in this generator.
     */
    protected int molCount = 0;

    /**
     * Minimum percent of non-zero elements.
     */
    protected float minNonEmptyPercent = 1.0F;

    /**
     * Molecules id with minimum number of non-zero elements.
     */
    protected int minNonEmptyId = -1;

    /**
     * Maximum percent of non-zero elements.
     */
    protected float maxNonEmptyPercent = 0;

    /**
     * Molecules id with maximum number of non-zero elements.
     */
    protected int maxNonEmptyId = -1;

    /**
     * Sum of non-zero percent of all elements.
     */
    protected float sumNonEmptyPercent = 0;
    /**
     * Number of non-zero occurrences of each element at given position.
     */
    protected int[] freqCount = null;
    /**
     * Number of bit buckets collecting relative count of non zero.
     * bit values pooled " 0-9%, 10-19%, .... 90-99%, 100%.
     */
    protected int[] density = new int[11];

    /**
     * Constructs the generator.
     *
     */
    protected MDGenerator() {
    }

    /**
     * Generates a molecular descriptor from a molecule.
     *
     * @param m        the molecule.
     * @param mdParams the descriptor object to be generated.
     *
     * @return vector of strings to be used for subsequent processing.
     *
     * @throws MDGeneratorException
     */
    public abstract String[] generate(Molecule m, MolecularDescriptor mdParams) throws MDGeneratorException;

    /**
     * Sets the creation of statistics. This method is a hint whether descriptor
     * generation should be performed under the aspect of generating statistics.
     * This hint can (but need not) be used by the descriptor implementation
     * to adapt its internal methods to support this goal.
     *
     * @param createStatistics if statistic is to be generated
     *
     * @see #updateStatistics
     */
    public void setCreateStatistics(boolean createStatistics) {
        // This only stores the flag. Nothing shown here acts on it.
        this.createStatistics = createStatistics;
    }

    /**
     * Updates the fingerprint related statistics.
     * 
     * @param d descriptor object.
     */
    protected void updateStatistics(MolecularDescriptor d) {
        // The array is sized from the first descriptor seen. Later descriptors of another length
        // do not resize it.
        if (freqCount == null) {
            freqCount = new int[d.getParameters().getLength()];
        }
        // Statistics related to non-zero elements
        molCount++;
        // For example, 256 non-zero of 1024 gives 0.25, which lands in density[2]. A ratio of
        // exactly 1.0 lands in density[10]. calcFreqCount must return a value from 0 to length, or
        // the bucket index goes out of range.
        float nz = (float) calcFreqCount(d) / d.getParameters().getLength();
        // The minimum starts at 1.0 and the comparison is strict. A molecule at exactly 100% never
        // becomes the minimum, and the id stays -1.
        if (nz < minNonEmptyPercent) {
            minNonEmptyPercent = nz;
            minNonEmptyId = molCount;
        }
        if (nz > maxNonEmptyPercent) {
            maxNonEmptyPercent = nz;
            maxNonEmptyId = molCount;
        }
        sumNonEmptyPercent += nz;
        density[(int) (10 * nz)]++;
    }

    /**
     * Returns the non-zero element count of the descriptor.
     * This default implementation returns 0.
     * 
     * @param d descriptor object.
     * @return non-zero count;
     */
    protected int calcFreqCount(MolecularDescriptor d) {
        // Subclasses that count non-zero elements override this. Otherwise every molecule counts
        // as empty.
        return 0;
    }

    /**
     * Retrieves the number of molecules processed by the generator so far.
     *
     * @return the number of molecules.
     */
    public int getMoleculeCount() {
        return molCount;
    }

    /**
     * Average non-zero ratio of all molecules processed by the generator so far.
     *
     * @return average non-zero ratio.
     */
    public float getAverageNonZeroRatio() {
        // With no molecules processed, this is 0 / 0 in float arithmetic and returns NaN.
        return sumNonEmptyPercent / molCount;
    }

    /**
     * Maximum active element ratio among all molecules processed by the generator so far.
     *
     * @return maximum non-zero ratio.
     */
    public float getMaximumBitRatio() {
        return maxNonEmptyPercent;
    }

    /**
     * Returns molecule id (position in processing) with maximum active element
     * ratio among all molecules processed by the generator so far.
     *
     * @return molecule id with maximum non-zero ratio.
     */
    public int getBrightestMolId() {
        return maxNonEmptyId;
    }

    /**
     * Minimum active element ratio among all molecules processed by the generator so far.
     *
     * @return minimum non-zero ratio.
     */
    public float getMinimumBitRatio() {
        return minNonEmptyPercent;
    }

    /**
     * Returns the molecule id (position in processing) with minimum active
     * element ratio among all molecules processed by the generator so far.
     *
     * @return molecule id with minimal non-zero ratio.
     */
    public int getDarkestMolId() {
        return minNonEmptyId;
    }

    /**
     * Retrieves the counts of bit densities in different ranges among all
     * molecules processed by the generator so far.
     *
     * @return density counts in different ranges.
     */
    public int[] getDensityCounts() {
        // The internal array itself is returned, so callers see later updates.
        return density;
    }

    /**
     * Retrieves the occurrence frequency of each position among
     * all molecules processed by the generator so far.
     *
     * @return integer array with occurrence frequency of each element.
     */
    public int[] getFrequencyCounts() {
        // This is null until the first statistics update.
        return freqCount;
    }
}
