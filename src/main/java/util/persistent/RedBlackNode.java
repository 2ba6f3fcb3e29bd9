/*
 * Provides the shared logic of a left-leaning red-black tree node whose color comes from its
 * subclass. insert and remove never alter an existing node: they copy the nodes on the search path
 * through copy and copyWith and call balance on the way back up, so untouched subtrees are shared
 * between the old and new trees. Before descending, remove pushes red links down the search path
 * with moveRedLeft and moveRedRight. Only the left link can be changed in place, through setLeft
 * during bulk building.
 */
package util.persistent;

import java.util.Comparator;

public abstract class RedBlackNode implements TreeNode {
	private final Object key;
	private final Object value;
	/**
	 * Not final, unlike the other fields, because setLeft links spine nodes after they are built.
	 */
	private TreeNode left;
	private final TreeNode right;

	RedBlackNode(Object key, Object value, TreeNode left, TreeNode right) {
		this.key = key;
		this.value = value;
		// Null children become the empty node from TreeNodes, so code tests isEmpty instead of
		// null.
		this.left = left == null ? TreeNodes.empty() : left;
		this.right = right == null ? TreeNodes.empty() : right;
	}

	private RedBlackNode flipColors() {
		// Inverts the colors of this node and both children; with two red children, it makes them
		// black and this node red.
		TreeNode leftChild = left.copyWith(null, null, flippedColor(left), null, null);
		TreeNode rightChild = right.copyWith(null, null, flippedColor(right), null, null);
		return copyWith(null, null, flippedColor(this), leftChild, rightChild);
	}

	private RedBlackNode balance() {
		RedBlackNode node = this;
		// The three fixes run in this order on the copied node: a lone red right link is turned
		// left, two reds in a row on the left are rotated right, and two red children are then
		// flipped, each step feeding the next.
		if (node.right.isRed() && !node.left.isRed()) {
			node = node.rotateLeft();
		}
		
		if (node.left.isRed() && ((RedBlackNode)node.left).left.isRed()) {
			node = node.rotateRight();
		}
		if (node.left.isRed() && node.right.isRed()) {
			node = node.flipColors();
		}
		return node;
	}

	private RedBlackNode moveRedLeft() {
		RedBlackNode copy = flipColors();
		// After the flip, if the right child has a red left child, that red is rotated over to the
		// left side and the colors are flipped back.
		if (copy.getRight().getLeft().isRed()) {
			RedBlackNode childCopy = ((RedBlackNode)copy.getRight()).rotateRight();
			copy = copy.copy(null, null, null, childCopy);
			copy = copy.rotateLeft();
			copy = copy.flipColors();
		}
		return copy;
	}

	private RedBlackNode moveRedRight() {
		RedBlackNode copy = flipColors();
		// After the flip, two reds in a row on the left are rotated right and the colors flipped
		// back, leaving a red on the right path.
		if (copy.getLeft().getLeft().isRed()) {
			copy = copy.rotateRight();
			copy = copy.flipColors();
		}
		return copy;
	}

	private static NodeColor flippedColor(TreeNode node) {
		return node.isRed() ? NodeColor.BLACK : NodeColor.RED;
	}
	protected abstract RedBlackNode copy(Object key, Object value, TreeNode left, TreeNode right);

	private TreeNode removeMin() {
		if (left.isEmpty()) {
			return TreeNodes.empty();
		} else {
			RedBlackNode node = this;
			// Makes sure the left child or its left child is red before descending, as moveRedLeft
			// arranges.
			if (!getLeft().isRed() && !getLeft().getLeft().isRed()) {
				node = moveRedLeft();
			}
			node = node.copy(null, null, ((RedBlackNode)(node.left)).removeMin(), null);
			return node.balance();
		}
	}

	private RedBlackNode rotateLeft() {
		// This node becomes red and keeps the right child's former left subtree, and the right
		// child moves up with this node's color; the casts assume the child is not empty.
		RedBlackNode leftChild = this.copyWith(null, null, NodeColor.RED,null, ((RedBlackNode)(right)).left);
		return (RedBlackNode)right.copyWith(null, null,  getColor(), leftChild, null);
	}

	private RedBlackNode rotateRight() {
		RedBlackNode rightChild = this.copyWith(null, null, NodeColor.RED, ((RedBlackNode)(left)).right, null);
		return (RedBlackNode)left.copyWith(null, null, getColor(), null, rightChild);
	}

	@Override
	public TreeNode getLeft() {
		return left;
	}

	@Override
	public TreeNode insert(Object key, Object value, Comparator comparator) {
		RedBlackNode node = this;
		// An equal key replaces both key and value in a copy; a smaller or greater key rebuilds
		// the path on that side.
		int cmp = comparator.compare(key, this.key);
		if (cmp < 0) {
			node = node.copy(null, null, node.left.insert(key, value, comparator), null);
		} else if (cmp == 0) {
			node = node.copy(key, value, null, null);
		} else {
			node = node.copy(null, null, null, node.right.insert(key, value, comparator));
		}
		return node.balance();
	}

	@Override
	public void forEach(NodeVisitor v) {
		left.forEach(v);
		v.visit(key, value);
		right.forEach(v);
	}

	@Override
	public TreeNode getRight() {
		return right;
	}

	@Override
	public TreeNode remove(Object key, Comparator comparator) {
		RedBlackNode node = this;
		if (comparator.compare(key, this.key) < 0) {
			if (!node.left.isEmpty() && !node.left.isRed()) {
				if (!((RedBlackNode)node.left).left.isRed()) {
					node = node.moveRedLeft();
				}
			}
			node = node.copy(null, null, node.left.remove(key, comparator), null);
		} else {
			// Rotating a red left child up changes which key sits in node, which is why the match
			// below compares against node.key again instead of reusing the first comparison.
			if (node.left.isRed()) {
				node = node.rotateRight();
			}
			if (!node.right.isEmpty() && (!node.right.isRed())) {
				if (!((RedBlackNode)node.right).left.isRed()) {
					node = node.moveRedRight();
				}
			}
			// A match is removed by copying its right subtree's minimum into this position and
			// deleting that minimum from the right subtree; a match with an empty right subtree
			// becomes the empty node.
			if (comparator.compare(key, node.key) == 0) {
				if (node.right.isEmpty()) {
					return TreeNodes.empty();
				}
				TreeNode min = node.right.getMinNode();
				node = node.copy(min.getKey(), min.getValue(), null, ((RedBlackNode)node.right).removeMin());
			} else {
				node = node.copy(null, null, null, node.right.remove(key, comparator));
			}
		}
		return node.balance();
	}

	@Override
	public TreeNode getMinNode() {
		return left.isEmpty() ? this : left.getMinNode();
	}

	@Override
	public Object getKey() {
		return key;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public TreeNode getMaxNode() {
		return right.isEmpty() ? this : right.getMaxNode();
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public RedBlackNode copyWith(Object key, Object value, NodeColor color,
								 TreeNode left, TreeNode right) {
		// Null arguments keep the current key, value or child, so callers pass null for what they
		// do not change; the color is never kept, and anything but RED builds a BlackNode.
		if (key == null) {
			key = this.key;
		}
		if (value == null) {
			value = this.value;
		}
		if (left == null) {
			left = this.left;
		}
		if (right == null) {
			right = this.right;
		}
		if (color == NodeColor.RED) {
			return new RedNode(key, value, left, right);
		} else {
			return new BlackNode(key, value, left, right);
		}
	}

	protected abstract NodeColor getColor();

	/**
	 * Changes this node in place, unlike the copying operations; PersistentTreeMap.Builder uses it
	 * to hang the next spine node under the current tail.
	 */
	void setLeft(TreeNode left) {
		this.left = left;
	}
}
