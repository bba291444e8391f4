package com.beldetia.descriptors.fingerprints;

import beldetia.descriptors.ECFP;
import beldetia.descriptors.ECFPParameters;
import beldetia.descriptors.FPRetriever;
import beldetia.descriptors.MDGeneratorException;
import beldetia.struc.Molecule;

import java.util.Objects;

/**
 * Extended Connectivity fingerprint generator.
 *
 * <p>All parameters are optional and have default values (calling {@link EcfpGenerator()}
 * is equivalent to using the canonical constructor with all default parameters).
 * The documentation of canonical constructor describes supported parameters and their default values.
 *
 */
public record EcfpGenerator(EcfpGenerator.Style style, int diameter, int length)
        implements ThreadsafeFingerprintGenerator {

    /**
     * Possible styles of extended connectivity fingerprints.
     */
    public enum Style {
        /**
         * Describes atom identities as described by Extended Connectivity Fingerprints.
         *
         * <p>Atoms are described by the following identifiers:
         * <ul>
         *     <li>atomic number</li>
         *     <li>heavy neighboring atoms count</li>
         *     <li>attached hydrogen count</li>
         *     <li>formal charge</li>
         *     <li>ring membership</li>
         * </ul>
         *
         */
        ECFP,
        /**
         * Describes atom identities as described by Extended Connectivity Fingerprints with features.
         *
         * <p>Atoms are described by the following identifiers:
         * <ul>
         *     <li>hydrogen bond acceptor</li>
         *     <li>hydrogen bond donor</li>
         *     <li>aromaticity</li>
         *     <li>charge</li>
         * </ul>
         *
         */
        FCFP,
    }

    /**
     * Default {@link Style} for EcfpGenerator.
     */
    public static final Style DEFAULT_STYLE = Style.ECFP;

    /**
     * Default diameter for EcfpGenerator.
     */
    public static final int DEFAULT_DIAMETER = 4;

    /**
     * Default length for EcfpGenerator.
     */
    public static final int DEFAULT_LENGTH = 1024;

    public EcfpGenerator() {
        this(DEFAULT_STYLE, DEFAULT_DIAMETER, DEFAULT_LENGTH);
    }

    /**
     * Creates an extended connectivity fingerprint generator.
     *
     * @param style Style of substructures to be included in the fingerprint.
     * @param length Bit length of the fingerprint.
     *               The length must be a positive multiple of 64.
     * @param diameter Diameter of generated fragments.
     *                 The diameter must be an even non negative integer.
     */
    public EcfpGenerator {
        // Rejecting null here means the switch in createNonThreadsafe always has a style to match.
        Objects.requireNonNull(style);
        if (diameter < 0) {
            throw new IllegalArgumentException("Diameter should be non negative: " + diameter);
        }
        // Zero passes both checks; odd values such as 3 are rejected.
        if (diameter % 2 != 0) {
            throw new IllegalArgumentException("Diameter should be multiple of 2: " + diameter);
        }

        if (length <= 0) {
            throw new IllegalArgumentException("Length should be positive: " + length);
        }
        // Only positive multiples of 64 pass: 1024 is accepted, 1000 and 0 are not.
        if (length % 64 != 0) {
            throw new IllegalArgumentException("Length should be multiple of 64: " + length);
        }
    }

    @Override
    public FingerprintGenerator createNonThreadsafe() {
        // The switch has no default, so adding a Style constant fails to compile until a template
        // for it is chosen here.
        String config = switch (style) {
            case ECFP -> ECFP_XML_CONFIG;
            case FCFP -> FCFP_XML_CONFIG;
        };
        ECFPParameters parameters = new ECFPParameters(config);
        // These override the Length and Diameter written in the XML template, so the record
        // components decide the output, not the template's 1024 and 4.
        parameters.setDiameter(diameter);
        parameters.setLength(length);
        // Each call builds its own ECFPParameters, captured by the returned generator; generators
        // from separate calls share no parameter object.
        return mol -> generateDescriptor(mol, parameters);
    }

    private static Fingerprint generateDescriptor(Molecule mol, ECFPParameters parameters) {
        try {
            // A fresh ECFP is built for each molecule from the captured parameters.
            ECFP ecfp = new ECFP(parameters);
            ecfp.generate(mol);
            return Fingerprint.fromInts(FPRetriever.getECFPFP(ecfp));
        } catch (MDGeneratorException e) {
            // Generation failures surface unchecked as IllegalArgumentException, keeping the
            // original exception as the cause.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The properties with Value 1 are the five identifiers listed under Style.ECFP. The Length and
     * Diameter given here are replaced in createNonThreadsafe.
     */
    private static final String ECFP_XML_CONFIG = """
            <?xml version="1.0" encoding="UTF-8"?>
            <ECFPConfiguration Version="0.1" schemaLocation="">
                <Parameters Length="1024" Diameter="4" Counts="no"/>
                <StandardizerConfiguration Version="0.1">
                    <Actions>
                        <RemoveExplicitH ID="RemoveExplicitH" Groups="target"/>
                    </Actions>
                </StandardizerConfiguration>
                <IdentifierConfiguration>
                    <Property Name="AtomicNumber" Value="1"></Property>
                    <Property Name="ConnectionCount" Value="0"></Property>
                    <Property Name="HeavyNeighborCount" Value="1"></Property>
                    <Property Name="HCount" Value="1"></Property>
                    <Property Name="Valence" Value="0"></Property>
                    <Property Name="FormalCharge" Value="1"></Property>
                    <Property Name="Mass" Value="0"></Property>
                    <Property Name="MassNumber" Value="0"></Property>
                    <Property Name="HasAromaticBond" Value="0"></Property>
                    <Property Name="IsTerminalAtom" Value="0"></Property>
                    <Property Name="IsRingAtom" Value="1"></Property>
                    <Property Name="IsStereoAtom" Value="0"></Property>
                </IdentifierConfiguration>
                <ScreeningConfiguration>
                    <ParametrizedMetrics>
                        <ParametrizedMetric Name="Tanimoto" ActiveFamily="Generic"
                             Metric="Tanimoto" Threshold="0.5"/>
                        <ParametrizedMetric Name="Euclidean" ActiveFamily="Generic"
                             Metric="Euclidean" Threshold="10"/>
                   </ParametrizedMetrics>
                </ScreeningConfiguration>
            </ECFPConfiguration>
            """;

    /**
     * Its four enabled properties match the identifiers listed under Style.FCFP. Unlike the ECFP
     * template, its standardizer also aromatizes, not only removes explicit hydrogens.
     */
    private static final String FCFP_XML_CONFIG = """
            <?xml version="1.0" encoding="UTF-8"?>
            <ECFPConfiguration Version="0.1" schemaLocation="">
                <Parameters Length="1024" Diameter="4" Counts="no"/>
                <StandardizerConfiguration Version="0.1">
                    <Actions>
                        <Action ID="aromatize" Act="aromatize"/>
                        <RemoveExplicitH ID="RemoveExplicitH" Groups="target"/>
                    </Actions>
                </StandardizerConfiguration>
                <IdentifierConfiguration>
                    <Property Name="HydrogenBondAcceptor" Value="1">acceptor()</Property>
                    <Property Name="HydrogenBondDonor" Value="1">donor()</Property>
                    <Property Name="Aromatic" Value="1">arom()</Property>
                    <Property Name="Charge" Value="1"><![CDATA[ charge() * 10 ]]></Property>
                </IdentifierConfiguration>
                <ScreeningConfiguration>
                   <ParametrizedMetrics>
                        <ParametrizedMetric Name="Tanimoto" ActiveFamily="Generic"
                             Metric="Tanimoto" Threshold="0.5"/>
                        <ParametrizedMetric Name="Euclidean" ActiveFamily="Generic"
                             Metric="Euclidean" Threshold="10"/>
                   </ParametrizedMetrics>
                </ScreeningConfiguration>
            </ECFPConfiguration>
            """;

}
