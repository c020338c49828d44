/**
 * Basic memory copy speed test.
 */
public class BenchmarkMemoryCopy extends Benchmark {

	protected static final int MEM_COPY_MAX  = 16777216;
	protected static final int MEM_COPY_ITER = 100;
	
	/**
	 * Returns the benchmark test number.
	 *
	 * @return test number
	 */
	public int testNumber() {
		return 6;
	}
	
	/**
	 * Stresses the memory-bus.
	 */
	protected void test() {
		byte[] b1 = new byte[MEM_COPY_MAX];
		byte[] b2 = new byte[MEM_COPY_MAX];

		int cnt = 0;
		while (cnt++ < MEM_COPY_ITER) {
			// Two copies per iteration, so 100 iterations move 200 × 16 MB, about 3.2 GB. The
			// arrays stay zero-filled, since only transfer speed is measured.
			System.arraycopy(b1, 0, b2, 0, MEM_COPY_MAX);
			System.arraycopy(b2, 0, b1, 0, MEM_COPY_MAX);
		}

	}
	
	/**
	 * Returns the test result.
	 *
	 * @return result string
	 */
	public String testResult() {
		return "Fast mem-copy: array size = "+(MEM_COPY_MAX / 1048576)+" MB, iterations = "+MEM_COPY_ITER;
	}
	
}
