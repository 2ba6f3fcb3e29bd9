package util.persistent;

import java.util.Comparator;

/**
 * A node of a persistent left-leaning red-black tree, or the empty node. Edits return new nodes
 * and leave this one as it was.
 */
public interface TreeNode {

    enum NodeColor {
        RED,
        BLACK
    }

    interface NodeVisitor {
        void visit(Object key, Object value);
    }

    Object getKey();

    Object getValue();

    TreeNode getLeft();

    TreeNode getRight();

    TreeNode getMinNode();

    TreeNode getMaxNode();

    boolean isEmpty();

    /**
     * RedBlackNode's balancing reads this as "the link to this node leans", and its colorOf gives
     * the colour a flip turns a node into: so RedNode answers true, BlackNode and the empty node
     * false.
     */
    boolean isBlack();

    int size();

    TreeNode insert(Object key, Object value, Comparator comparator);

    TreeNode remove(Object key, Comparator comparator);

    TreeNode copyWith(Object key, Object value, NodeColor color, TreeNode left, TreeNode right);

    void forEach(NodeVisitor v);
}
