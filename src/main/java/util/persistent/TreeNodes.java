/*
 * Holds one empty node that every tree shares as its leaf. It answers each query with null,
 * itself, false or 0, so recursive walks and counts end there without null checks.
 */
package util.persistent;

import java.util.Comparator;

/**
 * The empty node: the leaf below every node, shared by all trees.
 */
public final class TreeNodes {

    /**
     * A single instance, so any node's empty children are this same object.
     */
    private static final TreeNode EMPTY = new EmptyNode();

    private TreeNodes() {}

    public static TreeNode empty() {
        return EMPTY;
    }

    private static final class EmptyNode implements TreeNode {

        @Override
        public Object getKey() {
            return null;
        }

        @Override
        public Object getValue() {
            return null;
        }

        /**
         * The children of the empty node are itself, so a walk that keeps following children stays
         * here and must stop on isEmpty.
         */
        @Override
        public TreeNode getLeft() {
            return this;
        }

        @Override
        public TreeNode getRight() {
            return this;
        }

        @Override
        public TreeNode getMinNode() {
            return this;
        }

        @Override
        public TreeNode getMaxNode() {
            return this;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public boolean isRed() {
            return false;
        }

        /**
         * Returning 0 is what ends the recursive size of BlackNode and RedNode at their leaves.
         */
        @Override
        public int size() {
            return 0;
        }

        /** A new entry starts as a red node. */
        @Override
        public TreeNode insert(Object key, Object value, Comparator comparator) {
            return new RedNode(key, value, null, null);
        }

        /**
         * Removing a key that never matched ends here and leaves the branch unchanged.
         */
        @Override
        public TreeNode remove(Object key, Comparator comparator) {
            return this;
        }

        /**
         * An empty node stays empty whatever key, colour or children it is given.
         */
        @Override
        public TreeNode copyWith(Object key, Object value, NodeColor color, TreeNode left, TreeNode right) {
            return this;
        }

        @Override
        public void forEach(NodeVisitor v) {
        }
    }
}
