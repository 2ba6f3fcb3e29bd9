/*
 * Black node of the persistent tree: copy rebuilds it through copyWith with BLACK, and both colour
 * queries answer black.
 */
package util.persistent;

/**
 * A tree node coloured black.
 */
public class BlackNode extends RedBlackNode {

    BlackNode(Object key, Object value, TreeNode left, TreeNode right) {
        super(key, value, left, right);
    }

    @Override
    protected RedBlackNode copy(Object key, Object value, TreeNode left, TreeNode right) {
        return copyWith(key, value, NodeColor.BLACK, left, right);
    }

    @Override
    protected NodeColor getColor() {
        return NodeColor.BLACK;
    }

    @Override
    public boolean isRed() {
        return false;
    }

    /**
     * Counts the entries below by recursion; the empty node's size of 0 ends it at the leaves.
     */
    @Override
    public int size() {
        return getLeft().size() + 1 + getRight().size();
    }
}
