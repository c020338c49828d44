/*
 * Runs whole benchmarks and checks their result strings, and unit-tests the helpers: transposes,
 * wavelet lifting, sorting, the generator, the bit mask, tree-node sums and SHA-1. Benchmark runs
 * go through run, which calls runTest before testResult so the string reports finished work.
 * number pulls one named value out of such a string.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class BenchmarkTest {

	static String run(Benchmark b) {
		b.runTest();
		return b.testResult();
	}

	/**
	 * The value pattern allows digits, point, E and minus, so exponent forms parse; a failed match
	 * shows the whole result as the message.
	 */
	static double number(String result, String name) {
		Matcher m = Pattern.compile(name + " = ([0-9.E-]+)").matcher(result);
		assertTrue(result, m.find());
		return Double.parseDouble(m.group(1));
	}

	@Test
	public void sieveAndItsAltFindThe5555555thPrime() {
		assertEquals("The 5555555-th prime number is: 96210113", run(new BenchmarkEratosthen()));
		assertEquals("The 5555555-th prime number is: 96210113", run(new BenchmarkEratosthenAlt()));
	}

	@Test
	public void transposeRunsOnTheImageOfItsTestNumber() {
		assertEquals("Transpose the [4096,4096] image", run(new BenchmarkTranspose(2, false, false)));
	}

	@Test
	public void byteTransposeTurnsAnArrayIntoItsTranspose() {
		// Each cell gets a distinct value 10 * r + c, so src[2][4] = 24 must show up at dst[4][2].
		byte[][] src = new byte[3][5];
		byte[][] dst = new byte[5][3];
		for (int r = 0; r < 3; ++r)
			for (int c = 0; c < 5; ++c)
				src[r][c] = (byte)(10 * r + c);
		BenchmarkTranspose.transpose(dst, src);
		for (int r = 0; r < 5; ++r)
			for (int c = 0; c < 3; ++c)
				assertEquals(src[c][r], dst[r][c]);
	}

	@Test
	public void correctTransposeTurnsPackedBytesIntoTheirTranspose() {
		// an 8x8 byte image, four bytes to an int, lowest byte first
		int n = 8;
		int[][] src = new int[n][n / 4];
		int[][] dst = new int[n][n / 4];
		// Values r * n + c + 100 run from 100 to 163, one byte each, placed at byte c % 4 of int c
		// / 4.
		for (int r = 0; r < n; ++r)
			for (int c = 0; c < n; ++c)
				src[r][c / 4] |= (r * n + c + 100) << (8 * (c % 4));
		BenchmarkTranspose.transposeCorrect(dst, src);
		for (int r = 0; r < n; ++r)
			for (int c = 0; c < n; ++c)
				assertEquals(c * n + r + 100, (dst[r][c / 4] >> (8 * (c % 4))) & 255);
	}

	@Test
	public void arbitrageFindsAProfitableCycle() {
		String result = run(new BenchmarkArbitrage());
		// Group 2 is the first entry of the sequence and group 4 the last; equal values mean the
		// sequence closes a cycle.
		Matcher m = Pattern.compile("Arbitrage profit: ([0-9.]+), seq: (\\d+)( \\d+)* (\\d+)").matcher(result);
		assertTrue(result, m.matches());
		assertTrue(result, Double.parseDouble(m.group(1)) > 1.0d);
		assertEquals(m.group(2), m.group(4));
	}

	@Test
	public void needleHitsTwoOverPi() {
		assertEquals(2.0d / Math.PI, number(run(new BenchmarkNeedle()), "ratio"), 0.001d);
	}

	@Test
	public void memoryCopyReportsItsSizes() {
		assertEquals("Fast mem-copy: array size = 16 MB, iterations = 100", run(new BenchmarkMemoryCopy()));
	}

	@Test
	public void formFactorOfParallelUnitSquaresAtUnitDistance() {
		assertEquals(0.1998d, number(run(new BenchmarkFormFactor()), "Ffull"), 0.002d);
	}

	@Test
	public void waveletLiftThenUnliftInMemoryGivesTheSignalBack() {
		int n = 16;
		int[] arr = new int[2 * n + 2];
		for (int i = 0; i < n; ++i)
			arr[i] = (i * 37) % 23 - 11;
		int[] signal = Arrays.copyOf(arr, n);
		// With n = 16, the smooth part starts at 17 and the detail part at 26, leaving room for n
		// / 2 values each within the array of 34.
		int s0 = n + 1, d0 = n + 1 + n / 2 + 1;
		BenchmarkWaveletMemory.liftMemory(n, arr, 0, s0, d0);
		// Floor average: signal[0] = -11 and signal[1] = 3 give -11 + (14 >> 1) = -4.
		assertEquals(signal[0] + ((signal[1] - signal[0]) >> 1), arr[s0]);
		// Zeroing the signal shows that unlifting rebuilds it from the coefficients alone.
		Arrays.fill(arr, 0, n, 0);
		BenchmarkWaveletMemory.unliftMemory(n, arr, 0, s0, d0);
		assertArrayEquals(signal, Arrays.copyOf(arr, n));
	}

	@Test
	public void quickSortSaysOk() {
		assertEquals("Quick-sort in virtual memory: OK, double[8M]", run(new BenchmarkQuickSort(12)));
	}

	@Test
	public void garbageCollectionReportsItsAllocations() {
		String result = run(new BenchmarkGC());
		Matcher m = Pattern.compile("Garbage collection test in \\d+MB \\((\\d+)MB, max (\\d+)KB\\)").matcher(result);
		assertTrue(result, m.matches());
		assertTrue(result, Integer.parseInt(m.group(1)) > 0 && Integer.parseInt(m.group(2)) > 0);
	}

	@Test
	public void parallelShaDigestSaysOk() {
		assertTrue(run(new BenchmarkThread(23)).contains("result = OK"));
	}

	@Test
	public void parallelSortSaysOk() {
		assertEquals("Parallel sort in virtual memory: OK, double[128M]", run(new BenchmarkParallelSort(2)));
	}

	@Test
	public void generatorPassesJamesCheckAndMakesNormalNumbers() {
		RandomJames rj = new RandomJames();
		assertTrue(rj.test());
		double[] vec = new double[20000];
		// Five uniforms per value; the sample mean and the deviation sqrt(mean of squares -
		// mean^2) must land within 0.002 of 1 and 0.05.
		rj.normalNumbers(1.0d, 0.05d, 5, vec);
		double sum = 0.0d, squares = 0.0d;
		for (double v : vec) {
			sum += v;
			squares += v * v;
		}
		double mean = sum / vec.length;
		assertEquals(1.0d, mean, 0.002d);
		assertEquals(0.05d, Math.sqrt(squares / vec.length - mean * mean), 0.002d);
	}

	@Test
	public void quickSortSortsASubRangeWithRepeatedValues() {
		double[] a = new double[3000];
		RandomJames rj = new RandomJames();
		for (int i = 0; i < a.length; ++i)
			a[i] = (int)(rj.uniformNumber() * 7);
		double[] expected = a.clone();
		Arrays.sort(expected, 100, 2900);
		QuickSortDouble.sort(a, 100, 2800);
		assertArrayEquals(expected, a, 0.0d);
	}

	@Test
	public void bitMaskGrowsKeepingItsBits() {
		BitMask bm = new BitMask();
		// Bit 70 needs (70 >> 6) + 1 = 2 words; growing to bit 100000 copies them over, so bits 3
		// and 70 survive.
		bm.assertSpace(70);
		bm.setUnsafe(3, true);
		bm.setUnsafe(70, true);
		bm.assertSpace(100000);
		assertTrue(bm.getUnsafe(3));
		assertTrue(bm.getUnsafe(70));
		assertFalse(bm.getUnsafe(67));
		assertFalse(bm.getUnsafe(100000));
		bm.setUnsafe(70, false);
		assertFalse(bm.getUnsafe(70));
		assertTrue(bm.getUnsafe(3));
	}

	@Test
	public void treeNodeSumsFollowGrowthAndCuts() {
		TreeNode root = new TreeNode(10, null);
		root.left = new TreeNode(20, root);
		root.right = new TreeNode(5, root);
		root.left.right = new TreeNode(30, root.left);
		// Regenerating from the new leaf gives left 20 + 30 = 50 and root 10 + 50 + 5 = 65; after
		// the cut, left is 20 and root 35.
		root.left.right.regenerate();
		assertEquals(65, root.sum);
		assertEquals(50, root.left.sum);
		root.left.right = null;
		root.left.regenerate();
		assertEquals(35, root.sum);
	}

	@Test
	public void sha1OfAbc() {
		SHA1 sha = new SHA1();
		sha.init();
		sha.update("abc".getBytes(StandardCharsets.US_ASCII));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHA1.digestToString(sha.finish()));
		// init resets the digest, and the same bytes fed in two updates must give the same result
		// as one.
		sha.init();
		sha.update("a".getBytes(StandardCharsets.US_ASCII));
		sha.update("bc".getBytes(StandardCharsets.US_ASCII));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHA1.digestToString(sha.finish()));
	}

}
