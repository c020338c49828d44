import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adaptive 2-D k-d tree of int points. Inner nodes stay in memory; each leaf is a fixed-size
 * block of a file, reached through a cache of blocks that evicts the least recently used.
 */
public class AKDTree {

	/** Block: the point count, then the x and y of each point. */
	protected static final int BLOCK_SIZE = 512;
	/**
	 * Four bytes of count leave room for (512 - 4) / 8 = 63 points of two 4-byte ints each.
	 */
	protected static final int BLOCK_POINTS = (BLOCK_SIZE - 4) / 8;

	/**
	 * Inner node (block below 0) splitting on axis 0 (x) or 1 (y), or leaf.
	 */
	protected static class Node {
		int axis, split, block = -1;
		Node left, right;
	}

	protected static class Block {
		int count;
		int[] xy = new int[2 * BLOCK_POINTS];
		boolean dirty;
	}

	protected RandomAccessFile file;
	protected final int cacheBlocks;
	protected LinkedHashMap<Integer, Block> cache;
	protected Node root;
	protected byte[] io = new byte[BLOCK_SIZE];

	protected int reads, writes, evictions, innerNodes, leafNodes, hits;

	/**
	 * Creates the tree in a new empty file; the root splits x at xSplit into two empty leaves.
	 *
	 * @param fileName file of leaf blocks
	 * @param xSplit x of the root split
	 * @param cacheBlocks blocks the cache holds at most
	 */
	public AKDTree(String fileName, int xSplit, int cacheBlocks) {
		this.cacheBlocks = cacheBlocks;
		// The third argument makes the map keep access order, so iteration starts at the least
		// recently used block and get() moves a block to the end.
		cache = new LinkedHashMap<Integer, Block>(16, 0.75f, true);
		try {
			file = new RandomAccessFile(fileName, "rw");
			file.setLength(0);
		} catch (IOException exc) {
			throw new UncheckedIOException(exc);
		}
		root = new Node();
		root.split = xSplit;
		root.left = newLeaf(new Block());
		root.right = newLeaf(new Block());
		innerNodes = 1;
	}

	/**
	 * Creates a leaf whose block, not yet in the file, enters the cache.
	 */
	protected Node newLeaf(Block b) {
		Node leaf = new Node();
		// Leaves are numbered in creation order, and block k lives at byte k * BLOCK_SIZE of the
		// file.
		leaf.block = leafNodes++;
		// The block is not in the file yet, so it must count as changed for eviction or close() to
		// write it.
		b.dirty = true;
		cacheBlock(leaf.block, b);
		return leaf;
	}

	protected void writeBlock(int k, Block b) {
		ByteBuffer bb = ByteBuffer.wrap(io);
		bb.putInt(b.count);
		for (int i = 0; i < 2 * b.count; ++i)
			bb.putInt(b.xy[i]);
		try {
			// The long cast keeps k * 512 from overflowing an int once k reaches 4194304.
			file.seek((long)k * BLOCK_SIZE);
			file.write(io);
		} catch (IOException exc) {
			throw new UncheckedIOException(exc);
		}
		++writes;
		b.dirty = false;
	}

	/**
	 * Puts the block in the cache, evicting the least recently used ones past its size.
	 */
	protected void cacheBlock(int k, Block b) {
		cache.put(k, b);
		Iterator<Map.Entry<Integer, Block>> it = cache.entrySet().iterator();
		// The block just put is the most recent, so it goes last; with cacheBlocks of 0 it is
		// written and dropped too.
		while (cache.size() > cacheBlocks) {
			Map.Entry<Integer, Block> e = it.next();
			// A changed block is written before it leaves the cache, else its points would be
			// lost.
			if (e.getValue().dirty) writeBlock(e.getKey(), e.getValue());
			it.remove();
			++evictions;
		}
	}

	/**
	 * Returns the block, from the cache or read from the file.
	 */
	protected Block getBlock(int k) {
		Block b = cache.get(k);
		if (b == null) {
			try {
				file.seek((long)k * BLOCK_SIZE);
				file.readFully(io);
			} catch (IOException exc) {
				throw new UncheckedIOException(exc);
			}
			++reads;
			ByteBuffer bb = ByteBuffer.wrap(io);
			b = new Block();
			b.count = bb.getInt();
			for (int i = 0; i < 2 * b.count; ++i)
				b.xy[i] = bb.getInt();
			cacheBlock(k, b);
		}
		return b;
	}

	/**
	 * Goes down to the leaf where the point belongs.
	 */
	protected Node leaf(int x, int y) {
		Node n = root;
		// Leaves have a block number of 0 or more; a coordinate equal to the split goes right.
		while (n.block < 0)
			n = ((n.axis == 0 ? x : y) < n.split) ? n.left : n.right;
		return n;
	}

	protected static boolean contains(Block b, int x, int y) {
		for (int i = 0; i < 2 * b.count; i += 2) {
			if (b.xy[i] == x && b.xy[i + 1] == y) return true;
		}
		return false;
	}

	/**
	 * Inserts the point unless it is there already.
	 *
	 * @param x x coordinate
	 * @param y y coordinate
	 */
	public void insert(int x, int y) {
		Node n = leaf(x, y);
		Block b = getBlock(n.block);
		// A point already present is rejected before the full check, so it never causes a split.
		if (contains(b, x, y)) return;
		while (b.count >= BLOCK_POINTS) {
			split(n, b);
			// The split turned n into an inner node, so the point's leaf is found again from the
			// root.
			n = leaf(x, y);
			b = getBlock(n.block);
		}
		b.xy[2 * b.count] = x;
		b.xy[2 * b.count + 1] = y;
		++b.count;
		b.dirty = true;
	}

	/**
	 * Splits a full leaf on the axis where its points spread more, at (min + max + 1) / 2; the
	 * upper part moves to a new block and the leaf becomes an inner node.
	 */
	protected void split(Node n, Block b) {
		int[] min = { Integer.MAX_VALUE, Integer.MAX_VALUE };
		int[] max = { Integer.MIN_VALUE, Integer.MIN_VALUE };
		for (int i = 0; i < 2 * b.count; ++i) {
			// Even indexes hold x and odd ones y, so i & 1 picks the axis.
			min[i & 1] = Math.min(min[i & 1], b.xy[i]);
			max[i & 1] = Math.max(max[i & 1], b.xy[i]);
		}
		// On equal spread x is chosen.
		n.axis = (max[0] - min[0] >= max[1] - min[1]) ? 0 : 1;
		// The long sum cannot overflow, and whenever max > min the split lies in (min, max], so
		// both halves get points; min 3 and max 4 split at 4.
		n.split = (int)(((long)min[n.axis] + max[n.axis] + 1) / 2);

		Block upper = new Block();
		int kept = 0;
		for (int i = 0; i < 2 * b.count; i += 2) {
			Block to = (b.xy[i + n.axis] < n.split) ? b : upper;
			// A kept point moves to an index no higher than its own, so no unread point is
			// overwritten.
			int at = (to == b) ? kept++ : upper.count++;
			to.xy[2 * at] = b.xy[i];
			to.xy[2 * at + 1] = b.xy[i + 1];
		}
		b.count = kept;
		b.dirty = true;

		// Both blocks are complete before the new one enters the cache, which may evict the old.
		Node lower = new Node();
		// The old block becomes the lower leaf and keeps its place in the file.
		lower.block = n.block;
		n.left = lower;
		n.block = -1;
		++innerNodes;
		// newLeaf goes last because caching the new block may evict b, which must already hold
		// only the lower points.
		n.right = newLeaf(upper);
	}

	/**
	 * Looks for the point; each one found counts as a hit.
	 *
	 * @param x x coordinate
	 * @param y y coordinate
	 * @return true when the point is in the tree
	 */
	public boolean search(int x, int y) {
		// A search reads at most one block.
		if (!contains(getBlock(leaf(x, y).block), x, y)) return false;
		++hits;
		return true;
	}

	/**
	 * Copies the statistics: blocks read, written, evicted, inner nodes, leaf nodes, search hits.
	 *
	 * @param stat array of at least six counters
	 */
	public void getStat(int[] stat) {
		stat[0] = reads;
		stat[1] = writes;
		stat[2] = evictions;
		stat[3] = innerNodes;
		stat[4] = leafNodes;
		stat[5] = hits;
	}

	/**
	 * Writes back every changed block and closes the file.
	 */
	public void close() {
		for (Map.Entry<Integer, Block> e : cache.entrySet()) {
			if (e.getValue().dirty) writeBlock(e.getKey(), e.getValue());
		}
		cache.clear();
		try {
			file.close();
		} catch (IOException exc) {
			throw new UncheckedIOException(exc);
		}
	}

}
