/**
 * Benchmarks the Eratosthen's Sieve algorithm.
 * Uses the BitMask class - alternative implementation.
 *
 * @see BitMask
 */
public class BenchmarkEratosthenAlt extends BenchmarkEratosthen {
	
	/**
	 * Index i stands for the odd number 2i-1. With this limit the sieve covers odd values up to
	 * 99999999.
	 */
	protected static final int PRIME_ASSERT = 50000000;

	/**
	 * Runs the Eratosthen's sieve test.
	 */
	protected void test() {
		int i, p, cnt, poff;
		BitMask bm = new BitMask();

		bm.assertSpace(2); bm.assertSpace(PRIME_ASSERT); 

		// cnt starts at 1 to count the prime 2, which the odd-only sieve never visits.
		cnt = 1; prime = 1;
		while (true) {
			i = (++prime); 

			if (!bm.getUnsafe(i)) {
				p = i;
				// A stride of q = 2i-1 in the index space is a step of 2q in numbers, so only odd
				// multiples are marked.
				poff = 2 * i - 1;

				do {
					bm.setUnsafe(p, true);
					p += poff;
				} while (p <= PRIME_ASSERT);

				if (++cnt >= PRIME_ORDER) break; 
			}
		}

		// Converts the last index back to its odd value 2i-1.
		prime += prime - 1;
	}
	
}
