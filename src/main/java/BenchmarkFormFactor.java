/**
 * Benchmarks the computation - Monte Carlo.
 * Estimates the average form-factor by experiment.
 */
public class BenchmarkFormFactor extends Benchmark {

	protected static final int FF_ITER = 50000000;

	protected int fullHits, halfHits = 0, halfCount;

	/**
	 * Creates new benchmark object.
	 */
	public BenchmarkFormFactor() {
		halfCount = fullHits = 0;
	}
	
	/**
	 * Returns the benchmark test number.
	 *
	 * @return test number
	 */
	public int testNumber() {
		return 7;
	}
	
	/**
	 * Stresses the CPU.
	 */
	protected void test() {
		halfHits = halfCount = fullHits = 0;

		RandomJames rj = new RandomJames();
		int cnt = 0;
		double px, py, pz, l, halfPlane;
		double sx, sy;
		double x, y, z;

		while (cnt++ < FF_ITER) {
			// Counts starts in the quarter [0,0.5)² as the denominator for Fhalf.
			sx = rj.uniformNumber(); sy = rj.uniformNumber(); halfPlane = (sx < 0.5 && sy < 0.5) ? 1.0d : 0.0d;
			if (halfPlane != 0.0d) ++halfCount;

			// Rejection sampling of the unit disk accepts about π/4 of the pairs. With pz =
			// sqrt(1-z), this gives a cosine-weighted direction.
			do {
				x = (2.0d*rj.uniformNumber() - 1.0d);
				y = (2.0d*rj.uniformNumber() - 1.0d);
				z = x*x + y*y;
			} while (z >= 1.0d);
			pz = Math.sqrt(1.0d - z);

			// Near-horizontal directions are skipped, which also avoids dividing by a tiny pz.
			if (pz > 0.01) {
				// Projects the ray onto a parallel plane at distance 1 and tests whether it lands
				// on the unit square.
				l = 1.0d/pz; px = sx + l*x; py = sy + l*y;

				if (px >= 0.0d && py >= 0.0d && px < 1.0d && py < 1.0d) {
					++fullHits;
					if (halfPlane != 0.0d && px < 0.5 && py < 0.5) ++halfHits;
				}
			}
		}
	}
	
	/**
	 * Returns the test result.
	 *
	 * @return result string
	 */
	public String testResult() {
		// The "50M" text must be changed together with FF_ITER.
		return "Form-factor: iter = 50M, Ffull = "+((double)fullHits / FF_ITER)+", " +
			"Fhalf = "+((double)halfHits / halfCount);
	}
	
}
