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
     * True for a red node, whose link to its parent leans left; BlackNode and the empty node
     * answer false.
     */
    boolean isRed();

    int size();

    TreeNode insert(Object key, Object value, Comparator comparator);

    TreeNode remove(Object key, Comparator comparator);

    TreeNode copyWith(Object key, Object value, NodeColor color, TreeNode left, TreeNode right);

    void forEach(NodeVisitor v);
}
