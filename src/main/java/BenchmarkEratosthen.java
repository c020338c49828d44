/**
 * Benchmarks the Eratosthen's Sieve algorithm.
 * Uses the BitMask class.
 *
 * @see BitMask
 */
public class BenchmarkEratosthen extends Benchmark {

	protected static final int PRIME_ORDER  = 5555555;
	protected static final int PRIME_ASSERT = 100000000;

	/** Last prime number found. */
	protected int prime = 0;
	
	/**
	 * Returns the benchmark test number.
	 *
	 * @return test number
	 */
	public int testNumber() {
		return 1;
	}
	
	/**
	 * Runs the Eratosthen's sieve test.
	 */
	protected void test() {
		int i, p, cnt;
		BitMask bm = new BitMask();

		bm.assertSpace(2); bm.assertSpace(PRIME_ASSERT); 

		cnt = 0; prime = 1;
		while (true) {
			i = (++prime); 

			// A clear bit means prime. Marking starts at the prime itself, so it is skipped on
			// later passes.
			if (!bm.getUnsafe(i)) {
				p = i;
				do {
					bm.setUnsafe(p, true);
					p += i;
				} while (p <= PRIME_ASSERT);

				// PRIME_ASSERT must exceed the PRIME_ORDER-th prime, or its multiples could not
				// all be marked.
				if (++cnt >= PRIME_ORDER) break; 
			}
		}

	}
	
	/**
	 * Returns the test result.
	 *
	 * @return result string
	 */
	public String testResult() {
		return "The "+PRIME_ORDER+"-th prime number is: "+prime;
	}
	
}
