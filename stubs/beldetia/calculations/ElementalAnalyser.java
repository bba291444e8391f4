/*
 * Stand-in for the toolkit's elemental analysis: not this project's code. Counts the atoms of a
 * molecule (implicit hydrogens included) and gives its average molecular mass through the CDK.
 */
package beldetia.calculations;

import beldetia.struc.CdkBridge;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class ElementalAnalyser {

    private Molecule molecule;

    /**
     * Sets the molecule the following calls work on.
     */
    public void setMolecule(Molecule m) {
        this.molecule = m;
    }

    /**
     * @return the number of all atoms, implicit hydrogens included
     */
    public int atomCount() {
        int n = 0;
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            n += 1 + molecule.getAtom(i).getImplicitHcount();
        }
        return n;
    }

    /**
     * @param atno an atomic number
     * @return the number of atoms of that element; for hydrogen (1) the implicit hydrogens are
     *         counted as well
     */
    public int atomCount(int atno) {
        int n = 0;
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom a = molecule.getAtom(i);
            if (a.getAtno() == atno) {
                n++;
            }
            if (atno == 1) {
                n += a.getImplicitHcount();
            }
        }
        return n;
    }

    /**
     * @return the average molecular mass (natural isotope abundances, or the given mass number
     *         where an atom has one), computed by the CDK
     */
    public double mass() {
        return AtomContainerManipulator.getMass(CdkBridge.toCdk(molecule), AtomContainerManipulator.MolWeight);
    }
}
