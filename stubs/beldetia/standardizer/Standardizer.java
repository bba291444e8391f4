/*
 * Stand-in for the toolkit's standardizer: not this project's code. It reads the Actions of a
 * StandardizerConfiguration element and knows two of them: "aromatize" (bonds of aromatic rings
 * become aromatic, through the CDK) and RemoveExplicitH (hydrogen atoms become implicit).
 */
package beldetia.standardizer;

import beldetia.struc.CdkBridge;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class Standardizer {

    private final List<String> actions = new ArrayList<>();

    /**
     * @param configuration a StandardizerConfiguration element
     * @throws IllegalArgumentException for an action this stand-in does not know
     */
    public Standardizer(Element configuration) {
        Element list = configuration.element("Actions");
        if (list == null) {
            return;
        }
        for (Element action : list.elements()) {
            String name = "Action".equals(action.getName()) ? action.attributeValue("Act") : action.getName();
            if (!"aromatize".equalsIgnoreCase(name) && !"RemoveExplicitH".equalsIgnoreCase(name)) {
                throw new IllegalArgumentException("Unknown standardizer action: " + name);
            }
            actions.add(name.toLowerCase());
        }
    }

    /**
     * Applies the actions in their order to the molecule itself.
     */
    public void standardize(Molecule m) {
        for (String action : actions) {
            if (action.equals("aromatize")) {
                CdkBridge.aromatize(m);
            } else {
                removeExplicitH(m);
            }
        }
    }

    private static void removeExplicitH(Molecule m) {
        for (int i = m.getAtomCount() - 1; i >= 0; i--) {
            MolAtom h = m.getAtom(i);
            if (h.getAtno() == 1 && h.getMassno() == 0 && h.getBondCount() == 1
                    && h.getLigand(0).getAtno() != 1) {
                MolAtom heavy = h.getLigand(0);
                heavy.setImplicitHcount(heavy.getImplicitHcount() + 1);
                m.removeAtom(h);
            }
        }
    }
}
