/*
 * Stand-in for the toolkit's alignment settings: not this project's code. Holds the enums the
 * stand-in shape classes are configured with.
 */
package beldetia.marvin.alignment;

public final class AlignmentProperties {

    private AlignmentProperties() {
    }

    /**
     * How each atom of a shape is coloured (see {@link ShapeDataFactory}). Only atoms of the same
     * colour overlap when shapes are compared. An atom without an element (pseudo or query atom)
     * gets {@link ShapeData#NO_COLOR} in every scheme.
     */
    public enum ColoringScheme {
        /** Element, aromaticity and hydrogen count: atno * 100 + (aromatic ? 10 : 0) + min(H, 9). */
        EXTENDED_ATOMTYPES,
        /** Element only: the atomic number. */
        ATOMTYPES,
        /** Pharmacophore class: acceptor 1, donor 2, donor and acceptor 3, aromatic 4, other 5. */
        PHARMACOPHORE
    }

    /**
     * Which atoms an atom without a colour ({@link ShapeData#NO_COLOR}) overlaps with.
     */
    public enum ColorNotSpecifiedCase {
        /** Only other atoms without a colour, as for any colour. */
        ACCEPT_ONLY_SAME,
        /** None: atoms without a colour add nothing to the overlap. */
        REJECT_ALL
    }

    /**
     * How a molecule may move when it is aligned. The stand-in comparison searches no rotations
     * or conformations: it centres both shapes, whatever their freedom.
     */
    public enum DegreeOfFreedomType {
        /** Kept in place. */
        FIXED,
        /** Rigid: may be moved and rotated. */
        TRANSLATE_ROTATE,
        /** May be moved and rotated, and its rotatable bonds and flexible rings turned. */
        TRANSLATE_ROTATE_FLEXIBLE
    }
}
