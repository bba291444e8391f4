/*
 * Stand-in for the toolkit's shape data factory: not this project's code. Makes the shape of a
 * molecule with coordinates (its atoms' coordinates and colours, see
 * AlignmentProperties.ColoringScheme), and reads a shape back from its bytes.
 */
package beldetia.marvin.alignment;

import beldetia.jep.Evaluator;
import beldetia.struc.CdkBridge;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.IOException;

public final class ShapeDataFactory {

    private static final int ACCEPTOR = 1;
    private static final int DONOR = 2;
    private static final int DONOR_ACCEPTOR = 3;
    private static final int AROMATIC = 4;
    private static final int OTHER = 5;

    private ShapeDataFactory() {
    }

    /**
     * The shape of a molecule with coordinates (for example from
     * {@link MMPAlignment#preprocess(Molecule, boolean)}). Aromaticity is perceived on a copy,
     * so Kekulé and aromatic input give the same colours.
     *
     * @param m the molecule, not changed
     * @param c the colouring scheme
     * @param withHydrogens whether hydrogen atoms of the graph are part of the shape; if false,
     *                      only heavy atoms are
     * @return the shape
     * @throws IllegalArgumentException if the molecule has atoms but no coordinates
     */
    public static ShapeData create(Molecule m, AlignmentProperties.ColoringScheme c, boolean withHydrogens) {
        if (m.getDim() == 0 && m.getAtomCount() > 0) {
            throw new IllegalArgumentException("The molecule has no coordinates");
        }
        Molecule arom = m.cloneMolecule();
        CdkBridge.aromatize(arom);

        int n = 0;
        for (int i = 0; i < arom.getAtomCount(); i++) {
            if (withHydrogens || arom.getAtom(i).getAtno() != 1) {
                n++;
            }
        }
        float[] coords = new float[3 * n];
        int[] colors = new int[n];
        int k = 0;
        for (int i = 0; i < arom.getAtomCount(); i++) {
            MolAtom a = arom.getAtom(i);
            if (!withHydrogens && a.getAtno() == 1) {
                continue;
            }
            coords[3 * k] = (float) a.getX();
            coords[3 * k + 1] = (float) a.getY();
            coords[3 * k + 2] = (float) a.getZ();
            colors[k] = color(a, c);
            k++;
        }
        return new ShapeData(coords, colors);
    }

    /**
     * Reads a shape from the bytes of {@link ShapeData#toData()}.
     *
     * @param data the bytes
     * @return the shape
     * @throws IOException if the data are missing, truncated or do not match their atom count
     */
    public static ShapeData create(byte[] data) throws IOException {
        return ShapeData.fromData(data);
    }

    private static int color(MolAtom a, AlignmentProperties.ColoringScheme c) {
        int atno = a.getAtno();
        if (a.isPseudo() || a.isQuery() || atno < 1 || atno > 118) {
            return ShapeData.NO_COLOR;
        }
        boolean aromatic = a.hasAromaticBond();
        int h = a.getImplicitHcount() + a.getExplicitHcount();
        switch (c) {
            case ATOMTYPES:
                return atno;
            case PHARMACOPHORE:
                return pharmacophoreClass(a, aromatic);
            case EXTENDED_ATOMTYPES:
            default:
                return atno * 100 + (aromatic ? 10 : 0) + Math.min(h, 9);
        }
    }

    /**
     * Donors and acceptors as the expression language's donor() and acceptor() tell them; other
     * aromatic atoms are aromatic; the rest are other.
     */
    private static int pharmacophoreClass(MolAtom a, boolean aromatic) {
        boolean donor = Evaluator.isDonor(a);
        boolean acceptor = Evaluator.isAcceptor(a);
        if (donor && acceptor) {
            return DONOR_ACCEPTOR;
        } else if (donor) {
            return DONOR;
        } else if (acceptor) {
            return ACCEPTOR;
        } else if (aromatic) {
            return AROMATIC;
        }
        return OTHER;
    }
}
