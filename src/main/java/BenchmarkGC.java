/**
 * Benchmarks the Garbage Collector.
 * Stresses out the memory manager by rapidly adding and deleting
 * randomly-shaped tree structure.
 */
public class BenchmarkGC extends Benchmark {

	protected static final int GC_ITER = 1000000;

	protected static final int MAX_PATH = 72;
	protected static final int MIN_DATA = 12;
	protected static final int VAR_DATA = 144;

	/** Memory info. */
	protected Runtime r = Runtime.getRuntime();

	/** Total allocations. */
	protected long totalAlloc;
	protected int maxAlloc;
	
	/**
	 * Creates new benchmark object.
	 */
	public BenchmarkGC() {
		if (VMVersion.microsoft()) {
			byte[] ballast = new byte[16577216]; // ballast allocation on the Microsoft VM
		}
	}
	
	/**
	 * Returns the benchmark test number.
	 *
	 * @return test number
	 */
	public int testNumber() {
		return 15;
	}

	/**
	 * Stresses the Garbage Collector.
	 */
	protected void test() {
		RandomJames rj = new RandomJames();
		TreeNode tn, td;
		int cnt = 0, i, bytes, net = 0;
		boolean growing = false, cut;

		td = tn = new TreeNode(0, null);
		totalAlloc = maxAlloc = tn.sum;

		// repeated tree-growing/tree-pruning sequence
		while (cnt++ < GC_ITER) {
			// The path length is 0 to MAX_PATH-1 steps. Existing nodes are reused and only missing
			// ones are created.
			i = (int)(rj.uniformNumber() * MAX_PATH);
			// grow path of less than MAX_PATH nodes from the root
			tn = td; cut = false;
			while (i-- > 0) {
				if (rj.uniformNumber() < 0.5d) {
					if (tn.left == null) {
						tn.left = new TreeNode((int)(MIN_DATA + rj.uniformNumber() * VAR_DATA), tn);
						cut = true;
					}
					tn = tn.left;
				} else {
					if (tn.right == null) {
						tn.right = new TreeNode((int)(MIN_DATA + rj.uniformNumber() * VAR_DATA), tn);
						cut = true;
					}
					tn = tn.right;
				}
			}

			// cut a random child of the path's last node
			if (rj.uniformNumber() < 0.5d) {
				if (tn.left != null) {
					tn.left = null;
					cut = true;
				}
			} else {
				if (tn.right != null) {
					tn.right = null;
					cut = true;
				}
			}

			// compute new tree's contents
			if (cut) {
				bytes = td.sum;
				tn.regenerate();
				net = td.sum;

				// The change in td.sum across regenerate gives the net size change of this
				// iteration. totalAlloc sums only net growth, not every allocation.
				if (net > bytes) {
					// tree was really grown
					totalAlloc += net - bytes;
					growing = true;
				} else {
					// tree shrank: record the peak reached by the previous growth
					if (growing) {
						// The peak is recorded at the turn from growing to shrinking. The final
						// check after the loop catches a run that ends while growing.
						if (bytes > maxAlloc) maxAlloc = bytes;
						growing = false;
					}
				}
			}
		}
		net = td.sum;
		if (net > maxAlloc) maxAlloc = net;
	}
	
	/**
	 * Returns the test result.
	 *
	 * @return result string
	 */
	public String testResult() {
		// Rounded to the nearest MB and KB, e.g. maxAlloc 1536 bytes gives "2KB". The heap size is
		// rounded up by one MB.
		return "Garbage collection test in "+((r.totalMemory() >> 20)+1)+"MB ("+
			((totalAlloc + 512*1024) >> 20)+"MB, max "+((maxAlloc + 512) >> 10)+"KB)";
	}
	
}
