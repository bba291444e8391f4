/*
 * Stand-in for the toolkit's alignment preprocessing: not this project's code. Gives a copy of a
 * molecule with 3D coordinates; a molecule without coordinates is laid out in the plane by the
 * CDK's StructureDiagramGenerator (z = 0). No 3D conformation is generated.
 */
package beldetia.marvin.alignment;

import beldetia.struc.CdkBridge;
import beldetia.struc.Molecule;

import javax.vecmath.Point2d;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.layout.StructureDiagramGenerator;

public final class MMPAlignment {

    private MMPAlignment() {
    }

    /**
     * A copy of the molecule with coordinates of dimension 3. A molecule without coordinates
     * (dimension 0) gets a 2D layout from the CDK; 2D coordinates are kept with z = 0; 3D
     * coordinates are kept as they are.
     *
     * @param m the molecule, not changed
     * @param b a preprocessing option of the toolkit's alignment engine; this stand-in does not
     *          use it
     * @return the copy with coordinates
     * @throws IllegalArgumentException if the CDK cannot lay out the molecule
     */
    public static Molecule preprocess(Molecule m, boolean b) {
        Molecule copy = m.cloneMolecule();
        if (copy.getDim() == 0 && copy.getAtomCount() > 0) {
            IAtomContainer ac = CdkBridge.toCdk(copy);
            try {
                new StructureDiagramGenerator().generateCoordinates(ac);
            } catch (CDKException e) {
                throw new IllegalArgumentException("Cannot lay out the molecule: " + e.getMessage(), e);
            }
            for (int i = 0; i < copy.getAtomCount(); i++) {
                Point2d p = ac.getAtom(i).getPoint2d();
                copy.getAtom(i).setXYZ(p.x, p.y, 0);
            }
        } else if (copy.getDim() == 2) {
            for (int i = 0; i < copy.getAtomCount(); i++) {
                copy.getAtom(i).setXYZ(copy.getAtom(i).getX(), copy.getAtom(i).getY(), 0);
            }
        }
        copy.setDim(3);
        return copy;
    }
}
