package util.persistent;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Walks a tree in key order, or in reverse order, from startKey on (from the first key if startKey
 * is null). The nodes still to visit wait on a stack, so the walk costs O(height) memory.
 */
public class NodeIterator implements Iterator<Map.Entry> {

    private final ArrayDeque<TreeNode> stack = new ArrayDeque<>();
    private final boolean reverse;

    public NodeIterator(TreeNode node, Object startKey, Comparator comparator, boolean reverse) {
        this.reverse = reverse;
        while (!node.isEmpty()) {
            int cmp = startKey == null ? -1 : comparator.compare(startKey, node.getKey());
            if (reverse && startKey != null) {
                cmp = -cmp;
            }
            if (cmp < 0) {
                // This key comes at or after the start: visit it after the nearer subtree.
                stack.push(node);
                node = reverse ? node.getRight() : node.getLeft();
            } else if (cmp == 0) {
                stack.push(node);
                break;
            } else {
                node = reverse ? node.getLeft() : node.getRight();
            }
        }
    }

    @Override
    public boolean hasNext() {
        return !stack.isEmpty();
    }

    @Override
    public Map.Entry next() {
        if (stack.isEmpty()) {
            throw new NoSuchElementException();
        }
        TreeNode node = stack.pop();
        TreeNode next = reverse ? node.getLeft() : node.getRight();
        while (!next.isEmpty()) {
            stack.push(next);
            next = reverse ? next.getRight() : next.getLeft();
        }
        return new AbstractMap.SimpleImmutableEntry(node.getKey(), node.getValue());
    }
}
