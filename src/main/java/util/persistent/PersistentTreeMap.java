/*
 * Implements the sorted map on a tree of red-black nodes ordered by a supplied comparator. Lookups
 * walk down from the root. put and remove delegate to the root node's insert and remove and
 * repaint the returned root black. Iteration, size and visits also delegate to the root. Builder
 * creates an initial tree straight from the keys: it sorts them, then lays down a chain of spine
 * nodes linked through their left children, each carrying a balanced all-black subtree on its
 * right. LevelIterable decides how many keys each spine step takes.
 */
package util.persistent;

import util.persistent.PersistentSortedMap.KeyExtractors.KeyExtractor;
import util.persistent.TreeNode.NodeColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each put and remove returns a new map that shares unchanged subtrees with this one.
 */
public class PersistentTreeMap extends PersistentSortedMap {
	private TreeNode root;
	private Comparator comparator;

	private PersistentTreeMap(TreeNode root, Comparator comparator) {
		this.root = root;
		this.comparator = comparator;
	}

	/**
	 * Sorts init in place with the comparator; each element becomes a node key, and its value is
	 * looked up in source under the key that keyExtractor derives from it.
	 */
	public static PersistentTreeMap fromSortedList(List init, Map source,
												   KeyExtractor keyExtractor, Comparator comparator) {
		return Builder.build(init, source, keyExtractor, comparator);
	}

	public static PersistentTreeMap fromMap(Map map, Comparator comparator) {
		// Copies the key set into a fresh list so the sort does not touch the caller's map;
		// identity extraction makes each key its own lookup key.
		return Builder.build(new ArrayList(map.keySet()), map, KeyExtractors.identity(), comparator);
	}

	private TreeNode findNode(Object key) {
		TreeNode node = root;
		while (!node.isEmpty()) {
			// Binary search down the tree; reaching an empty node means the key is absent, and
			// null is returned.
			int comparison = comparator.compare(key, node.getKey());
			if (comparison < 0) {
				node = node.getLeft();
			} else if (comparison == 0) {
				return node;
			} else {
				node = node.getRight();
			}
		}
		return null;
	}

	@Override
	public PersistentSortedMap remove(Object key) {
		// Returning the same map for an absent key avoids a copy and means node removal only runs
		// for keys the tree holds.
		if (!containsKey(key)) {
			return this;
		}
		// The root is repainted black after every change; the null arguments keep the key, value
		// and children as they are.
		TreeNode node = root.remove(key, comparator).
			copyWith(null, null, NodeColor.BLACK, null, null);
		return new PersistentTreeMap(node, comparator);
	}

	@Override
	public Iterator reverseIterator() {
		return new NodeIterator(root, null, comparator, true);
	}

	@Override
	public boolean containsKey(Object key) {
		return findNode(key) != null;
	}

	@Override
	public Object get(Object key) {
		TreeNode node = findNode(key);
		return node != null ? node.getValue() : null;
	}

	@Override
	public Comparator comparator() {
		return comparator;
	}

	@Override
	public Object lastKey() {
		return root.getMaxNode().getKey();
	}

	@Override
	public Object firstKey() {
		return root.getMinNode().getKey();
	}

	@Override
	public boolean isEmpty() {
		return root.isEmpty();
	}

	@Override
	public Iterator iterator() {
		return new NodeIterator(root, null, comparator, false);
	}

	@Override
	public Object lowerKey(Object key) {
		TreeNode node = root;
		// Tracks the last node where the search turned right, that is, the nearest smaller key
		// above the current position.
		TreeNode closestLeft = null;
		while (!node.isEmpty()) {
			int comparison = comparator.compare(key, node.getKey());
			if (comparison == 0) {
				// When the key's node has a left subtree, the predecessor is that subtree's
				// rightmost key; otherwise it is closestLeft, or null when the key is the
				// smallest. For example, with 5 at the root and 8 as its right leaf, lowerKey(8)
				// turns right at 5 and returns 5.
				if (!node.getLeft().isEmpty()) {
					node = node.getLeft();
					while (!node.getRight().isEmpty()) {
						node = node.getRight();
					}
					return node.getKey();
				} else {
					return closestLeft != null ? closestLeft.getKey() : null;
				}
			}
			if (comparison < 0) {
				node = node.getLeft();
			} else {
				closestLeft = node;
				node = node.getRight();
			}
		}
		// An absent key is reported as an error rather than answered with null.
		throw new IllegalArgumentException("Couldn't find predecessor key of non-present key: " + key);
	}

	@Override
	public void forEachEntry(TreeNode.NodeVisitor v) {
		root.forEach(v);
	}

	@Override
	public int size() {
		return root.size();
	}

	@Override
	public PersistentSortedMap put(Object key, Object value) {
		// Inserting an existing key replaces its value; this map is untouched and the result holds
		// the new root.
		TreeNode node = root.insert(key, value, comparator).
			copyWith(null, null, NodeColor.BLACK, null, null);
		return new PersistentTreeMap(node, comparator);
	}

	/**
	 * root is the top spine node, and tail is the node that receives the next spine node as its
	 * left child.
	 */
	private static class Builder {
		private final List list;
		private final Map map;
		private final KeyExtractor keyExtractor;
		private RedBlackNode root;
		private RedBlackNode tail;

		private Builder(List list, Map map, KeyExtractor keyExtractor) {
			this.list = list;
			this.map = map;
			this.keyExtractor = keyExtractor;
		}

		private TreeNode buildSubtree(int startIndex, int size) {
			// size must be 0 or 2^n - 1, as appendNode passes, so both halves get equal counts;
			// for 3 keys from index 5, the center is 6 with leaves 5 and 7, all black.
			if (size == 0) {
				return TreeNodes.empty();
			}
			if (size == 1) {
				Object key = list.get(startIndex);
				return new BlackNode(key, valueFor(key), null, null);
			}
			int half = size / 2;
			int center = startIndex + half;
			TreeNode left = buildSubtree(startIndex, half);
			TreeNode right = buildSubtree(center + 1, half);
			Object key = list.get(center);
			return new BlackNode(key, valueFor(key), left, right);
		}

		public static PersistentTreeMap build(List list, Map map, KeyExtractor
			keyExtractor, Comparator comparator) {
			Builder builder = new Builder(list, map, keyExtractor);
			// Sorting first makes list order match tree order, so each index range holds
			// consecutive keys.
			Collections.sort(list, comparator);
			Iterator i = new LevelIterable(list.size()).iterator();
			// Keys are consumed from the top of the list downward. Each spine node takes the
			// lowest key of its block, its right subtree takes the rest, and later spine nodes,
			// hung on the left, take lower keys. For 6 keys, level 1 is a pair of size 2: a black
			// node on index 4 with right child 5, then a red node on 2 with right child 3. Level 0
			// is a pair of size 1: black on 1, then red on 0.
			int startIndex = list.size();
			while (i.hasNext()) {
				LevelInfo levelInfo = (LevelInfo)i.next();
				startIndex -= levelInfo.count;
				if (levelInfo.single) {
					builder.appendNode(NodeColor.BLACK, levelInfo.count, startIndex);
				} else {
					builder.appendNode(NodeColor.BLACK, levelInfo.count, startIndex);
					startIndex -= levelInfo.count;
					builder.appendNode(NodeColor.RED, levelInfo.count, startIndex);
				}
			}
			TreeNode root = builder.root;
			// An empty list yields no levels, so no spine node is appended and the map starts
			// empty.
			if (root == null) {
				root = TreeNodes.empty();
			}
			return new PersistentTreeMap(root, comparator);
		}

		private void appendNode(NodeColor nodeColor, int size, int startIndex) {
			// The node takes the key at startIndex, and its size - 1 successors form its balanced
			// right subtree.
			TreeNode right = buildSubtree(startIndex + 1, size - 1);
			Object key = list.get(startIndex);
			RedBlackNode node;
			if (nodeColor == NodeColor.RED) {
				node = new RedNode(key, valueFor(key), null, right);
			} else {
				node = new BlackNode(key, valueFor(key), null, right);
			}
			if (root == null) {
				root = node;
				tail = node;
			} else {
				// Spine nodes are linked after construction through setLeft, the only in-place
				// change made to a node.
				tail.setLeft(node);
				tail = node;
			}
		}

		private Object valueFor(Object keyOrEntry) {
			// Gives null when the map has no entry for the extracted key.
			return map.get(keyExtractor.extract(keyOrEntry));
		}

		static class LevelInfo {
			public boolean single;
			public int count;
		}

		/**
		 * Writes size + 1 as 2^levels + mask. At each lower level a clear mask bit gives one black
		 * spine node of 2^level slots, and a set bit gives a black and a red one. For 4 keys: 5 =
		 * 4 + 1, so level 1 gives one node and level 0 a pair.
		 */
		static class LevelIterable implements Iterable {
			private final int levels;
			/**
			 * Holds the bits of size + 1 below its highest bit; bit i set means level i
			 * contributes a black and red pair.
			 */
			private long mask;

			public LevelIterable(int size) {
				size++;
				levels = (int) Math.floor(Math.log(size) / Math.log(2));
				mask = (long)Math.pow(2, levels) - 1;
				mask &= size;
			}

			@Override
			public Iterator iterator() {
				return new Iterator() {
					private int level = levels - 1;
					@Override
					public boolean hasNext() {
						return level >= 0;
					}

					@Override
					public LevelInfo next() {
						// Levels run from levels - 1 down to 0, each spine node covering 2^level
						// keys.
						long m = mask & (1 << level);
						LevelInfo levelInfo = new LevelInfo();
						levelInfo.single = m == 0;
						levelInfo.count = (int)Math.pow(2, level);
						level--;
						return levelInfo;
					}

					@Override
					public void remove() {
					}
				};
			}
		}
	}
}
