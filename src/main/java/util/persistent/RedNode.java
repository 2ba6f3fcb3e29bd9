/*
 * Red node of the persistent tree: copy rebuilds it through copyWith with RED, and both colour
 * queries answer red, so a rebuilt node keeps its colour.
 */
package util.persistent;

/**
 * A tree node coloured red: its link to its parent leans left.
 */
public class RedNode extends RedBlackNode {

    RedNode(Object key, Object value, TreeNode left, TreeNode right) {
        super(key, value, left, right);
    }

    @Override
    protected RedBlackNode copy(Object key, Object value, TreeNode left, TreeNode right) {
        return copyWith(key, value, NodeColor.RED, left, right);
    }

    @Override
    protected NodeColor getColor() {
        return NodeColor.RED;
    }

    @Override
    public boolean isRed() {
        return true;
    }

    /**
     * Counts the entries below by recursion, stopping at the empty node, which reports 0.
     */
    @Override
    public int size() {
        return getLeft().size() + 1 + getRight().size();
    }
}
