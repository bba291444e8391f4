/*
 * Stand-in for the toolkit's SMARTS tree node: not this project's code. A node of the tree that
 * SmartsAtomTreeParser builds; its id tells its kind (see SmartsAtomTreeParser).
 */
package beldetia.marvin.modules.smarts;

import java.util.ArrayList;
import java.util.List;

/**
 * Nodes here keep no parent, unlike a JJTree-generated SimpleNode, which has jjtGetParent.
 */
public class SimpleNode implements Node {

    private final int id;
    private final String value;
    private final List<Node> children = new ArrayList<>();

    SimpleNode(int id, String value) {
        this.id = id;
        this.value = value;
    }

    void add(Node child) {
        children.add(child);
    }

    /**
     * The kind of the node (see SmartsAtomTreeParser).
     */
    public int getId() {
        return id;
    }

    /**
     * The text of a primitive, or for a recursive SMARTS the text inside {@code $( )}; null for
     * the operators.
     */
    public String getValue() {
        return value;
    }

    @Override
    public int jjtGetNumChildren() {
        return children.size();
    }

    @Override
    public Node jjtGetChild(int i) {
        return children.get(i);
    }
}
