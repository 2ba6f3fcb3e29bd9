package util.persistent;

import java.util.Comparator;
import java.util.Iterator;

/**
 * A sorted map that is never changed: put and remove return a new map. Iterators give Map.Entry
 * values in key order.
 */
public abstract class PersistentSortedMap implements Iterable {

    public abstract boolean containsKey(Object key);

    public abstract Object get(Object key);

    public abstract PersistentSortedMap put(Object key, Object value);

    public abstract PersistentSortedMap remove(Object key);

    public abstract Object firstKey();

    public abstract Object lastKey();

    public abstract Object lowerKey(Object key);

    public abstract int size();

    public abstract boolean isEmpty();

    public abstract Comparator comparator();

    public abstract void forEachEntry(TreeNode.NodeVisitor v);

    public abstract Iterator reverseIterator();

    /**
     * Turn the elements of a builder's list into the keys of its source map.
     */
    public static class KeyExtractors {

        public interface KeyExtractor {
            Object extract(Object keyOrEntry);
        }

        private static final KeyExtractor IDENTITY = keyOrEntry -> keyOrEntry;

        public static KeyExtractor identity() {
            return IDENTITY;
        }
    }
}
