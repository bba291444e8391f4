/*
 * Stand-in for the toolkit's reaction: not this project's code. The reactants and the products
 * are each held as one molecule (several fragments when there are several components).
 */
package beldetia.struc;

public class RxnMolecule extends Molecule {

    private final Molecule reactants;
    private final Molecule products;

    public RxnMolecule(Molecule reactants, Molecule products) {
        this.reactants = reactants;
        this.products = products;
    }

    public Molecule getReactants() {
        return reactants;
    }

    public Molecule getProducts() {
        return products;
    }

    @Override
    public Molecule cloneMolecule() {
        return new RxnMolecule(reactants.cloneMolecule(), products.cloneMolecule());
    }
}
