/**
 * Universal pseudo-random generator of Marsaglia and Zaman as modified by F. James (RANMAR):
 * a lagged Fibonacci sequence with lags 97 and 33, combined with an arithmetic sequence, giving
 * 24-bit numbers.
 */
public class RandomJames {

	protected static final int DEFAULT_IJ = 1802;
	protected static final int DEFAULT_KL = 9373;

	protected double[] u = new double[97];
	protected double c, cd, cm;
	protected int i97, j97;

	/**
	 * Creates the generator with the default seeds.
	 */
	public RandomJames() {
		// Default seeds give i = 12, j = 34, k = 56, l = 78.
		int i = (DEFAULT_IJ / 177) % 177 + 2;
		int j = (DEFAULT_IJ % 177) + 2;
		int k = (DEFAULT_KL / 169) % 178 + 1;
		int l = DEFAULT_KL % 169;
		int m;
		double s, t;

		for (int ii = 0; ii < 97; ++ii) {
			s = 0.0d;
			t = 0.5d;
			for (int jj = 0; jj < 24; ++jj) {
				// Each of the 24 rounds sets one bit of u[ii], starting from the half.
				m = (((i * j) % 179) * k) % 179;
				i = j;
				j = k;
				k = m;
				l = (53 * l + 1) % 169;
				if ((l * m) % 64 >= 32) s += t;
				t *= 0.5d;
			}
			u[ii] = s;
		}
		// All three are multiples of 2^-24 (16777216 = 2^24), so the arithmetic stays exact in a
		// double.
		c = 362436.0d / 16777216.0d;
		cd = 7654321.0d / 16777216.0d;
		cm = 16777213.0d / 16777216.0d;
		// Both indexes step down together and wrap to 96, staying 64 apart.
		i97 = 96;
		j97 = 32;
	}

	/**
	 * Returns the next number from [0,1).
	 *
	 * @return uniformly distributed number
	 */
	public double uniformNumber() {
		double uni = u[i97] - u[j97];
		// The difference is taken modulo 1.
		if (uni < 0.0d) uni += 1.0d;
		u[i97] = uni;
		if (--i97 < 0) i97 = 96;
		if (--j97 < 0) j97 = 96;
		c -= cd;
		// c stays within [0, cm).
		if (c < 0.0d) c += cm;
		uni -= c;
		if (uni < 0.0d) uni += 1.0d;
		return uni;
	}

	/**
	 * Fills the vector with uniformly distributed numbers from [0,1).
	 *
	 * @param vec vector to fill
	 */
	public void uniformNumbers(double[] vec) {
		for (int i = 0; i < vec.length; ++i)
			vec[i] = uniformNumber();
	}

	/**
	 * Fills the vector with normally distributed numbers, each made from the sum of rep uniform
	 * numbers (central limit theorem).
	 *
	 * @param mean mean value
	 * @param spread standard deviation
	 * @param rep uniform numbers summed for each one
	 * @param vec vector to fill
	 */
	public void normalNumbers(double mean, double spread, int rep, double[] vec) {
		// The sum of rep uniform numbers has mean rep/2 and variance rep/12.
		double scale = spread / Math.sqrt(rep / 12.0d);
		double sum;
		for (int i = 0; i < vec.length; ++i) {
			sum = 0.0d;
			for (int j = 0; j < rep; ++j)
				sum += uniformNumber();
			// Subtracting rep / 2 centres the sum; rep = 12 makes scale equal to spread.
			vec[i] = mean + (sum - 0.5d * rep) * scale;
		}
	}

	/**
	 * James's check: from the default seeds, after 20000 numbers the next six, times 4096 * 4096,
	 * are fixed.
	 *
	 * @return true when the generator gives them
	 */
	public boolean test() {
		final double[] expected = { 6533892.0d, 14220222.0d, 7275067.0d, 6172232.0d, 8354498.0d, 10633180.0d };
		RandomJames rj = new RandomJames();
		for (int i = 0; i < 20000; ++i)
			rj.uniformNumber();
		for (int i = 0; i < expected.length; ++i) {
			// Numbers are multiples of 2^-24, so the product is an exact integer and == is
			// reliable.
			if (rj.uniformNumber() * 4096.0d * 4096.0d != expected[i]) return false;
		}
		return true;
	}

}
