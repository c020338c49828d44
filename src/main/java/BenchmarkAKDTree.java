/*
 * Measures an on-disk AKDTree under two phases: uniform random insertions over a 10240 by 10240
 * grid, then a wrapping random walk that mixes insertions and searches. Test number 21 selects ten
 * times the counts. Counters from getStat are printed as progress and reported by testResult, and
 * the tree file is deleted afterwards.
 */
import java.io.File;

/**
 * Benchmarks the Adaptive K-D tree on disk.
 * Uses the AKDTree class.
 *
 * @see AKDTree
 */
public class BenchmarkAKDTree extends Benchmark {

	protected static final int TREE_INSERTIONS = 50000;
	protected static final int TREE_WALK = 100000;
	protected static final int TREE_INSERTIONS_BIG = 500000;
	protected static final int TREE_WALK_BIG = 1000000;
	protected static final int TREE_CACHE = 2048;
	protected static final int TREE_XMAX = 10240;
	protected static final int TREE_YMAX = 10240;
	protected static final int TREE_WALK_AMP = 1024;
	protected static final int TREE_XHALF = TREE_XMAX / 2;
	protected static final String TREE_FILE = "akd-tree.bin";

	protected final int treeInsertions;
	protected final int treeOperations;

	protected int order;
	/**
	 * Filled by getStat; slots 0, 1, 2, 4 and 5 are shown as reads, writes, flushes, leaf nodes
	 * and hits.
	 */
	protected int[] stat;
	
	/**
	 * Creates new benchmark object.
	 *
	 * @param order test number
	 */
	public BenchmarkAKDTree(int order) {
		if (order == 21) {
			treeInsertions = TREE_INSERTIONS_BIG;
			treeOperations = TREE_INSERTIONS_BIG + TREE_WALK_BIG;
		} else {
			treeInsertions = TREE_INSERTIONS;
			treeOperations = TREE_INSERTIONS + TREE_WALK;
		}
		stat = new int[6];
		this.order = order;
	}
	
	/**
	 * Returns the benchmark test number.
	 *
	 * @return test number
	 */
	public int testNumber() {
		return order;
	}
	
	/**
	 * Stresses the Adaptive K-D tree.
	 */
	protected void test() {
		RandomJames rj = new RandomJames();
		AKDTree tree = new AKDTree(TREE_FILE, TREE_XHALF, TREE_CACHE);
		int cnt = 0;

		while (cnt++ < treeInsertions) {
			tree.insert((int)(rj.uniformNumber() * TREE_XMAX), (int)(rj.uniformNumber() * TREE_YMAX));

			// Reports every 8192 operations; the carriage return makes each report overwrite the
			// last.
			if ((cnt & 8191) == 0) {
				tree.getStat(stat);
				System.out.print("Op: "+(cnt/1000)+"k, rd: "+(stat[0]/1000)+"k, wr: "+(stat[1]/1000)+"k, fl: "+
					(stat[2]/1000)+"k, leaf: "+stat[4]+", hits: "+stat[5]+"\r");
			}

		}
		
		double dx, dy;
		double x = TREE_XHALF, y = TREE_YMAX / 2;

		// cnt carries over from the first loop, whose failing test also incremented it, so the
		// walk runs treeOperations - treeInsertions - 1 times.
		while (cnt++ < treeOperations) {
			// Steps lie in [-512, 512) per axis and coordinates wrap; e.g. x 300 with dx -400
			// gives -100, then 10140.
			dx = TREE_WALK_AMP * rj.uniformNumber() - TREE_WALK_AMP/2;
			dy = TREE_WALK_AMP * rj.uniformNumber() - TREE_WALK_AMP/2;
			x += dx; if (x < 1) x += TREE_XMAX; if (x >= (TREE_XMAX - 1)) x -= TREE_XMAX;
			y += dy; if (y < 1) y += TREE_YMAX; if (y >= (TREE_YMAX - 1)) y -= TREE_YMAX;

			if (rj.uniformNumber() < (1.0d / 3.0d))
				tree.insert((int)x, (int)y);
			else
				tree.search((int)x, (int)y);

			if ((cnt & 8191) == 0) {
				tree.getStat(stat);
				System.out.print("Op: "+(cnt/1000)+"k, rd: "+(stat[0]/1000)+"k, wr: "+(stat[1]/1000)+"k, fl: "+
					(stat[2]/1000)+"k, leaf: "+stat[4]+", hits: "+stat[5]+"\r");
			}
		}
		
		// Read before close so testResult reports the whole run.
		tree.getStat(stat);
		tree.close();

		try { (new File(TREE_FILE)).delete(); } catch (SecurityException exc) { }
	}
	
	/**
	 * Returns the test result.
	 *
	 * @return result string
	 */
	public String testResult() {
		// The blanks cover what is left of the last progress line.
		return "Adaptive K-D tree on disk: operations: "+(treeOperations/1000)+"k                         " +
			 "\nBlock reads: "+(stat[0]/1000)+"k, writes: "+(stat[1]/1000)+"k, flushes: "+(stat[2]/1000)+"k"+
			 ", leaf nodes: "+stat[4]+", hits: "+stat[5];
	}
	
}
