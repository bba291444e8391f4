/*
 * Stand-in for the toolkit's SMARTS tree node type: not this project's code. The type of the
 * children of a SimpleNode.
 */
package beldetia.marvin.modules.smarts;

/**
 * Only the child accessors are declared here; a JJTree-generated Node interface also declares
 * jjtOpen, jjtClose, jjtSetParent, jjtGetParent and jjtAddChild.
 */
public interface Node {

    /**
     * The number of children.
     */
    int jjtGetNumChildren();

    /**
     * The child at index i.
     */
    Node jjtGetChild(int i);
}
