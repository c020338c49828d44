/**
 * Base class of all benchmark tests run by Bench.
 */
public abstract class Benchmark {

	/**
	 * Returns the benchmark test number.
	 *
	 * @return test number
	 */
	public abstract int testNumber();

	/**
	 * Runs the measured work.
	 */
	protected abstract void test();

	/**
	 * Returns the test result.
	 *
	 * @return result string
	 */
	public abstract String testResult();

	/**
	 * Runs the test and measures it.
	 *
	 * @return elapsed wall time in [ms]
	 */
	public long runTest() {
		// Wall-clock time, so it includes any file I/O and garbage collection done during test().
		long start = System.currentTimeMillis();
		test();
		return System.currentTimeMillis() - start;
	}

}
