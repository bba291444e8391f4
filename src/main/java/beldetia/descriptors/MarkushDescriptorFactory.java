/*
 * Service interface whose single method supplies a new Markush molecular descriptor.
 */
package beldetia.descriptors;

/**
 * Creates Markush descriptors. A plug-in provides the implementation through
 * {@link java.util.ServiceLoader}; this library has none.
 */
public interface MarkushDescriptorFactory {

    MolecularDescriptor createMarkushDescriptor();
}
