/**
 * Tree node holding a block of data, used by the garbage collection test.
 */
public class TreeNode {

	public TreeNode left, right;

	/** Data bytes of the whole subtree, this node's own included. */
	public int sum;

	protected byte[] data;
	protected TreeNode parent;

	public TreeNode(int bytes, TreeNode parent) {
		data = new byte[bytes];
		this.parent = parent;
		sum = bytes;
	}

	/**
	 * Recomputes the sum of this node from its data and children, then of each ancestor up to
	 * the root.
	 */
	public void regenerate() {
		// Only this node and its ancestors are recomputed; the children's sums must already be
		// right.
		for (TreeNode n = this; n != null; n = n.parent)
			n.sum = n.data.length + (n.left == null ? 0 : n.left.sum) + (n.right == null ? 0 : n.right.sum);
	}

}
