/*
 * Checks how descriptor types are resolved by name. DescriptorGenerator supplies a fixed list of
 * short type names and a long name for each. MolecularDescriptor.newInstance accepts short names,
 * long names, class names and aliases in any letter case. An unknown name and a known name with no
 * provider fail with different exceptions. The tests share no state.
 */
package beldetia.descriptors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.descriptors.scalars.HAcc;
import beldetia.descriptors.scalars.HDon;
import beldetia.descriptors.scalars.Heavy;
import beldetia.descriptors.scalars.LogD;
import beldetia.descriptors.scalars.LogP;
import beldetia.descriptors.scalars.Mass;
import beldetia.descriptors.scalars.TPSA;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Descriptor types by name: the type list of {@link DescriptorGenerator} and
 * {@link MolecularDescriptor#newInstance(String)} through {@link DescriptorFactory}.
 */
class DescriptorTypesTest {

    @Test
    void typesAndLongNames() {
        String[] types = DescriptorGenerator.getDescriptorTypes();
        // assertArrayEquals compares by position, so changing the order of the type list fails
        // this test even if the set of names is the same.
        assertArrayEquals(new String[] {"ECFP", "Shape", "CF", "PF", "RF", "BCUT"}, types);
        assertEquals("Chemical Fingerprint", DescriptorGenerator.getDescriptorLongName("CF"));
        assertEquals("Shape descriptor", DescriptorGenerator.getDescriptorLongName("Shape"));
        // each long name is itself a name of the type it describes
        for (String t : types) {
            // Feeding each long name back into newInstance must give a descriptor whose short name
            // is the type it came from, so the long names act as alias names too.
            assertEquals(t, MolecularDescriptor.newInstance(DescriptorGenerator.getDescriptorLongName(t)).getShortName());
        }
        // getDescriptorLongName matches the name exactly: "ecfp" is rejected even though
        // newInstance accepts the same name in any case.
        assertThrows(IllegalArgumentException.class, () -> DescriptorGenerator.getDescriptorLongName("XF"));
        assertThrows(IllegalArgumentException.class, () -> DescriptorGenerator.getDescriptorLongName("ecfp"));
    }

    @Test
    void aliasNamesInAnyCase() {
        List<MolecularDescriptor> fingerprints = List.of(new ChemicalFingerprint(), new ECFP(),
                new PharmacophoreFingerprint(), new ReactionFingerprint(), new BCUT(), new ShapeDescriptor());
        for (MolecularDescriptor d : fingerprints) {
            List<String> aliases = d.getAliasNames();
            // Every alias list must include the lower-cased short name, the lower-cased name and
            // the lower-cased simple class name; the list itself is printed if this fails.
            assertTrue(aliases.containsAll(List.of(d.getShortName().toLowerCase(), d.getName().toLowerCase(),
                    d.getClass().getSimpleName().toLowerCase())), aliases::toString);
            for (String alias : aliases) {
                assertSame(d.getClass(), MolecularDescriptor.newInstance(alias).getClass(), alias);
                // Upper-casing an alias must still find the same class, so lookup cannot depend on
                // letter case.
                assertSame(d.getClass(), MolecularDescriptor.newInstance(alias.toUpperCase()).getClass(), alias);
            }
        }
        // These names mix cases on purpose and cover types that are not in getDescriptorTypes,
        // such as the scalars and the custom descriptors; Map.of needs the names to be distinct.
        Map<String, Class<?>> named = Map.of("HDon", HDon.class, "hacc", HAcc.class, "HEAVY", Heavy.class,
                "Mass", Mass.class, "LogP", LogP.class, "logD", LogD.class, "TPSA", TPSA.class,
                "ScalarDescriptor", ScalarDescriptor.class, "CustomDescriptor", CustomDescriptor.class,
                "INHOUSEFINGERPRINT", InHouseFingerprint.class);
        named.forEach((name, type) -> assertSame(type, MolecularDescriptor.newInstance(name).getClass(), name));
    }

    @Test
    void unknownAndUnprovidedNames() {
        // "Fingerprint" matches no descriptor and gives IllegalArgumentException, while a known
        // name with no provider gives IllegalStateException, so callers can tell the two cases
        // apart.
        assertThrows(IllegalArgumentException.class, () -> MolecularDescriptor.newInstance("Fingerprint"));
        // a plug-in supplies Markush descriptors; none is on the class path
        assertThrows(IllegalStateException.class, () -> MolecularDescriptor.newInstance("MarkushDescriptor"));
    }
}
