/**
 * Benchmarks the computation - finds arbitrage chain(s).
 * Arbitrage is an ability to instantly change assets in such a way
 * that profit (the product of conversion factors) is above 1.0.
 */
public class BenchmarkArbitrage extends Benchmark {

	protected static final int N = 12;
	protected static final double MIN_BOUND = 1.0d;

	/**
	 * The state is static and shared by all instances, so only one solve may run at a time.
	 */
	protected static double[][] m = new double[N][N];

	protected static int[] result = new int[N];
	protected static boolean[] used = new boolean[N];
	protected static int len;
	protected static double best;
	protected static int[] bestSeq = new int[N];
	protected static int bestLen;
	
	/**
	 * Creates new benchmark object.
	 */
	public BenchmarkArbitrage() {
		bestLen = 0;
	}
	
	/**
	 * Returns the benchmark test number.
	 *
	 * @return test number
	 */
	public int testNumber() {
		return 4;
	}
	
	/**
	 * Solves the arbitrage problem.
	 */
	protected void solve(double lastBound, int level) {
		// result[0..level-1] holds the chain so far and lastBound is the product of its rates. At
		// the last level each candidate closes the cycle back to result[0].
		int i;
		double d;

		if (level + 1 == len) {
			for (i = 0; i < N; ++i) {
				// Only a cycle whose product beats best is kept. best starts at 1.0, so only
				// profitable cycles are kept.
				if (!used[i] && ((d = lastBound * m[result[level - 1]][i] * m[i][result[0]]) > best)) {
					best = d;
					bestLen = len;
					System.arraycopy(result, 0, bestSeq, 0, level);
					bestSeq[level] = i;
				}
			}
		} else {
			for (i = 0; i < N; ++i) {
				if (!used[i]) {
					used[i] = true;
					result[level] = i;
					solve(lastBound * m[result[level - 1]][i], level + 1);
					used[i] = false;
				}
			}
		}
	}
	
	/**
	 * Stresses the CPU & memory.
	 */
	protected void test() {
		RandomJames rj = new RandomJames();

		for (int i = 0; i < N; ++i)
			rj.normalNumbers(1.0, 0.05, 5, m[i]);

		int i = 0;
		while (i < N) used[i++] = false;
		best = MIN_BOUND;
		bestLen = 0;

		// Exhaustive search over cycles of 2 to N-1 distinct assets starting from every asset.
		for (len = 2; len < N; ++len) {
			for (i = 0; i < N; ++i) {
				used[i] = true;
				result[0] = i;
				solve(1.0d, 1);
				used[i] = false;
			}
		}
	}
	
	/**
	 * Returns the test result.
	 *
	 * @return result string
	 */
	public String testResult() {
		if (bestLen <= 0)
			return "No arbitrage sequence exists!";
		else {
			StringBuffer buffer = new StringBuffer("Arbitrage profit: ");
			// Rounded to three decimals, e.g. 1.23456 prints 1.235.
			buffer.append((int)(best * 1000.0d + 0.5d) / 1000.0d);
			buffer.append(", seq: ");
			for (int i = 0; i < bestLen; ++i) {
				// 1-based indices, with the start repeated to close the cycle, e.g. "3 7 1 3".
				buffer.append(bestSeq[i] + 1);
				buffer.append(" ");
			}
			buffer.append(bestSeq[0] + 1);
			return new String(buffer);
		}
	}
	
}
