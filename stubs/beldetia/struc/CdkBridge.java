/*
 * Part of the stand-in toolkit, not this project's code: converts the stand-in molecule to and
 * from a CDK atom container, so that the stand-ins can hand the chemistry on to the CDK.
 * Atom and bond order are kept both ways.
 */
package beldetia.struc;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.config.Elements;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public final class CdkBridge {

    private static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();
    private static final Aromaticity AROMATICITY =
            new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.relevant()));

    private CdkBridge() {
    }

    public static IChemObjectBuilder builder() {
        return BUILDER;
    }

    /**
     * A CDK copy of the molecule. Aromatic (type 4) bonds are given Kekulé orders when possible.
     */
    public static IAtomContainer toCdk(Molecule m) {
        IAtomContainer ac = BUILDER.newAtomContainer();
        boolean aromatic = false;
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            IAtom ia;
            if (a.getAtno() >= 1 && a.getAtno() <= 118) {
                ia = BUILDER.newInstance(IAtom.class, Elements.ofNumber(a.getAtno()).symbol());
                ia.setImplicitHydrogenCount(a.getImplicitHcount());
            } else {
                ia = BUILDER.newInstance(org.openscience.cdk.interfaces.IPseudoAtom.class, "*");
                ia.setImplicitHydrogenCount(0);
            }
            ia.setFormalCharge(a.getCharge());
            if (a.getMassno() > 0) {
                ia.setMassNumber(a.getMassno());
            }
            if (m.getDim() == 3) {
                ia.setPoint3d(new Point3d(a.getX(), a.getY(), a.getZ()));
            } else if (m.getDim() == 2) {
                ia.setPoint2d(new Point2d(a.getX(), a.getY()));
            }
            ac.addAtom(ia);
        }
        for (int i = 0; i < m.getBondCount(); i++) {
            MolBond b = m.getBond(i);
            IBond ib = BUILDER.newInstance(IBond.class, ac.getAtom(m.indexOf(b.getAtom1())),
                    ac.getAtom(m.indexOf(b.getAtom2())));
            switch (b.getType()) {
                case MolBond.DOUBLE:
                    ib.setOrder(IBond.Order.DOUBLE);
                    break;
                case MolBond.TRIPLE:
                    ib.setOrder(IBond.Order.TRIPLE);
                    break;
                case MolBond.AROMATIC:
                    ib.setOrder(IBond.Order.UNSET);
                    ib.setIsAromatic(true);
                    ib.getBegin().setIsAromatic(true);
                    ib.getEnd().setIsAromatic(true);
                    aromatic = true;
                    break;
                default:
                    ib.setOrder(IBond.Order.SINGLE);
            }
            ac.addBond(ib);
        }
        if (aromatic) {
            try {
                Kekulization.kekulize(ac);
            } catch (CDKException e) {
                for (IBond ib : ac.bonds()) {
                    if (ib.getOrder() == IBond.Order.UNSET) {
                        ib.setOrder(IBond.Order.SINGLE);
                    }
                }
            }
        }
        return ac;
    }

    /**
     * A CDK copy with atom types configured and aromaticity perceived, as the CDK descriptors
     * expect it.
     */
    public static IAtomContainer toTypedCdk(Molecule m) {
        IAtomContainer ac = toCdk(m);
        try {
            AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(ac);
            AROMATICITY.apply(ac);
        } catch (CDKException e) {
            throw new IllegalArgumentException("Cannot type the molecule: " + e.getMessage(), e);
        }
        return ac;
    }

    public static Molecule fromCdk(IAtomContainer ac) {
        Molecule m = new Molecule();
        boolean has3d = ac.getAtomCount() > 0;
        boolean has2d = ac.getAtomCount() > 0;
        for (IAtom ia : ac.atoms()) {
            Integer atno = ia.getAtomicNumber();
            MolAtom a = new MolAtom(atno == null || atno == 0 ? MolAtom.PSEUDO : atno);
            if (a.getAtno() == MolAtom.PSEUDO) {
                a.setPseudo(true);
                a.setAliasstr(ia.getSymbol());
            }
            a.setCharge(ia.getFormalCharge() == null ? 0 : ia.getFormalCharge());
            a.setMassno(ia.getMassNumber() == null ? 0 : ia.getMassNumber());
            a.setImplicitHcount(ia.getImplicitHydrogenCount() == null ? 0 : ia.getImplicitHydrogenCount());
            has3d &= ia.getPoint3d() != null;
            has2d &= ia.getPoint2d() != null;
            m.add(a);
        }
        if (has3d || has2d) {
            for (int i = 0; i < ac.getAtomCount(); i++) {
                IAtom ia = ac.getAtom(i);
                if (has3d) {
                    m.getAtom(i).setXYZ(ia.getPoint3d().x, ia.getPoint3d().y, ia.getPoint3d().z);
                } else {
                    m.getAtom(i).setXYZ(ia.getPoint2d().x, ia.getPoint2d().y, 0);
                }
            }
            m.setDim(has3d ? 3 : 2);
        }
        for (IBond ib : ac.bonds()) {
            int type;
            if (ib.getOrder() == null || ib.getOrder() == IBond.Order.UNSET) {
                type = ib.isAromatic() ? MolBond.AROMATIC : MolBond.SINGLE;
            } else {
                type = Math.min(ib.getOrder().numeric(), MolBond.TRIPLE);
            }
            m.add(new MolBond(m.getAtom(ac.indexOf(ib.getBegin())), m.getAtom(ac.indexOf(ib.getEnd())), type));
        }
        return m;
    }

    /**
     * Gives the bonds of aromatic rings (Daylight model) the aromatic type, in place. Other bonds
     * keep their types, so the result does not depend on whether the input was aromatic or
     * Kekulé.
     */
    public static void aromatize(Molecule m) {
        IAtomContainer ac = toCdk(m);
        try {
            AROMATICITY.apply(ac);
        } catch (CDKException e) {
            return;
        }
        for (int i = 0; i < ac.getBondCount(); i++) {
            if (ac.getBond(i).isAromatic()) {
                m.getBond(i).setType(MolBond.AROMATIC);
            }
        }
    }
}
