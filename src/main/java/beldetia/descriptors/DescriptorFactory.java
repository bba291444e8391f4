/*
 * Maps a descriptor type name to a new, not yet configured descriptor instance. Fixed names are
 * matched case-insensitively after lowering the input; any other name is offered to each
 * fingerprint class's type check in turn, and the first match wins. Unmatched names yield null, so
 * callers must check the result before configuring it.
 */
package beldetia.descriptors;

import beldetia.common.util.Lazy;
import beldetia.common.util.LazyService;
import beldetia.descriptors.scalars.HAcc;
import beldetia.descriptors.scalars.HDon;
import beldetia.descriptors.scalars.Heavy;
import beldetia.descriptors.scalars.LogD;
import beldetia.descriptors.scalars.LogP;
import beldetia.descriptors.scalars.Mass;
import beldetia.descriptors.scalars.TPSA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class DescriptorFactory {

    /**
     * Resolved lazily, so the markush service is only looked up the first time a
     * "markushdescriptor" name is requested.
     */
    private static final Lazy<MarkushDescriptorFactory> MARKUSH_DESCRIPTOR_FACTORY = LazyService.of(
            MarkushDescriptorFactory.class, MolecularDescriptor.class, LazyService.WhenNotFound.THROW_EXCEPTION
    );

    static MolecularDescriptor create(String descriptorTypeName) {
        MolecularDescriptor descriptor;
        // Every case label is lowercase, so "HDon", "HDON" and "hdon" all produce the same
        // descriptor.
        switch (descriptorTypeName.toLowerCase()) {
            case "hdon":
                descriptor = new HDon();
                break;
            case "mass":
                descriptor = new Mass();
                break;
            case "hacc":
                descriptor = new HAcc();
                break;
            case "logd":
                descriptor = new LogD();
                break;
            case "logp":
                descriptor = new LogP();
                break;
            case "heavy":
                descriptor = new Heavy();
                break;
            case "tpsa":
                descriptor = new TPSA();
                break;
            case "scalardescriptor":
                descriptor = new ScalarDescriptor();
                break;
            case "customdescriptor":
                descriptor = new CustomDescriptor();
                break;
            case "inhousefingerprint":
                descriptor = new InHouseFingerprint();
                break;
            case "markushdescriptor":
                descriptor = MARKUSH_DESCRIPTOR_FACTORY.get().createMarkushDescriptor();
                break;
            default:
                // These checks receive the original, un-lowered name, and their order matters: a
                // name accepted by more than one check goes to the earliest class. If none accepts
                // it, the result is null.
                descriptor = PharmacophoreFingerprint.isPharmacophoreFpType(descriptorTypeName) ? new PharmacophoreFingerprint()
                        : ChemicalFingerprint.isChemicalFpType(descriptorTypeName) ? new ChemicalFingerprint()
                        : ECFP.isEcfpType(descriptorTypeName) ? new ECFP()
                        : ReactionFingerprint.isReactionFpType(descriptorTypeName) ? new ReactionFingerprint()
                        : BCUT.isBcutDescriptorType(descriptorTypeName) ? new BCUT()
                        : ShapeDescriptor.isShapeDescriptorType(descriptorTypeName) ? new ShapeDescriptor() : null;
                break;
        }
        return descriptor;
    }

    /**
     * Builds a mutable copy so that replaceAll can lowercase it in place, then returns an
     * unmodifiable list; for example ("ECFP", "Shape") gives ["ecfp", "shape"].
     */
    static List<String> toLowerCase(String... entries) {
        ArrayList<String> copy = new ArrayList<>(Arrays.asList(entries));
        copy.replaceAll(String::toLowerCase);
        return List.copyOf(copy);
    }
}
