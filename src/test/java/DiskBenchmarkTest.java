/*
 * Tests the disk-based benchmarks and their building blocks, FileOfDouble and AKDTree, with
 * scratch files kept in the rule's temporary folder through path. Both merge-sort tests drive the
 * same loop: an initial split into two files, then passes that alternate between the pairs f[0],
 * f[1] and f[2], f[3]. When a pass reports a zero count for one output, the loop takes the other
 * output as the sorted file.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskBenchmarkTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	String path(String name) {
		return new File(folder.getRoot(), name).getPath();
	}

	@Test
	public void mergeSortOnDiskSaysOkAndLeavesNoFiles() {
		assertEquals("Merge-sort on disk: OK, file size: 64 MB", BenchmarkTest.run(new BenchmarkMergeSort(8)));
		for (int i = 1; i <= 4; ++i)
			assertFalse(new File("sort" + i + ".bin").exists());
	}

	@Test
	public void mergeSortRoutinesKeepEveryValueOfUnsortedData() {
		FileOfDouble[] f = new FileOfDouble[4];
		for (int i = 0; i < 4; ++i)
			f[i] = new FileOfDouble(path("sort" + i + ".bin"), true);
		double[] data = new double[1000];
		new RandomJames().uniformNumbers(data);
		for (double d : data)
			f[2].put(d);

		long[] counts = { 0, 0 };
		long[] count2 = { 0, 0 };
		BenchmarkMergeSort.initialSplit(f[2], f[0], f[1], counts);
		FileOfDouble sorted;
		while (true) {
			if (counts[1] == 0) { sorted = f[0]; break; }
			if (counts[0] == 0) { sorted = f[1]; break; }
			BenchmarkMergeSort.mergeAndSplit(f[0], f[1], f[2], f[3], count2);
			if (count2[1] == 0) { sorted = f[2]; break; }
			if (count2[0] == 0) { sorted = f[3]; break; }
			BenchmarkMergeSort.mergeAndSplit(f[2], f[3], f[0], f[1], counts);
		}
		assertTrue(BenchmarkMergeSort.checkFile(sorted));
		sorted.seek(0);
		Arrays.sort(data);
		for (double d : data)
			assertEquals(d, sorted.get(), 0.0d);
		assertEquals(-1.0d, sorted.get(), 0.0d);

		// Overwrites index 1 with 0.0, below the smallest value before it, so checkFile must
		// report the file as unsorted.
		sorted.seek(1);
		sorted.put(0.0d);
		assertFalse(BenchmarkMergeSort.checkFile(sorted));
		for (FileOfDouble file : f)
			file.close();
	}

	@Test
	public void altMergeSortSortsSmallFiles() throws IOException {
		// These files start empty only because the folder is new; rw mode does not truncate.
		RandomAccessFile[] f = new RandomAccessFile[4];
		for (int i = 0; i < 4; ++i)
			f[i] = new RandomAccessFile(path("sort" + i + ".bin"), "rw");
		RandomJames rj = new RandomJames();
		double[] data = new double[1000];
		rj.uniformNumbers(data);
		for (double d : data)
			f[2].writeDouble(d);

		long[] counts = { 0, 0 };
		long[] count2 = { 0, 0 };
		BenchmarkMergeSortAlt.initialSplit(f[2], f[0], f[1], counts);
		RandomAccessFile sorted;
		while (true) {
			if (counts[1] == 0) { sorted = f[0]; break; }
			if (counts[0] == 0) { sorted = f[1]; break; }
			BenchmarkMergeSortAlt.mergeAndSplit(f[0], f[1], f[2], f[3], count2);
			if (count2[1] == 0) { sorted = f[2]; break; }
			if (count2[0] == 0) { sorted = f[3]; break; }
			BenchmarkMergeSortAlt.mergeAndSplit(f[2], f[3], f[0], f[1], counts);
		}
		assertTrue(BenchmarkMergeSortAlt.checkFile(sorted));
		sorted.seek(0);
		// writeDouble stores 8 bytes per value, so the length shifted right by 3 is the count.
		double[] result = new double[(int)(sorted.length() >> 3)];
		for (int i = 0; i < result.length; ++i)
			result[i] = sorted.readDouble();
		Arrays.sort(data);
		assertArrayEquals(data, result, 0.0d);

		sorted.seek(0);
		// 0.9 at the start is expected to exceed the smaller value that follows it, breaking the
		// order.
		sorted.writeDouble(0.9d);
		assertFalse(BenchmarkMergeSortAlt.checkFile(sorted));
		for (RandomAccessFile file : f)
			file.close();
	}

	@Test
	public void waveletLiftThenUnliftOnDiskGivesTheSignalBack() {
		FileOfDouble s0 = new FileOfDouble(path("s0.bin"), true);
		FileOfDouble s1 = new FileOfDouble(path("s1.bin"), true);
		FileOfDouble d1 = new FileOfDouble(path("d1.bin"), true);
		double[] signal = new double[64];
		new RandomJames().uniformNumbers(signal);
		for (double d : signal)
			s0.put(d);
		BenchmarkWaveletDisk.liftDisk(signal.length, s0, s1, d1);
		s1.seek(0);
		// The first smooth value is the mean of the first two samples, within rounding.
		assertEquals(signal[0] + 0.5d * (signal[1] - signal[0]), s1.get(), 1e-12);
		BenchmarkWaveletDisk.unliftDisk(signal.length, s0, s1, d1);
		s0.seek(0);
		for (double d : signal)
			assertEquals(d, s0.get(), 1e-12);
		// -1.0 here shows that the rebuilt file holds exactly 64 doubles.
		assertEquals(-1.0d, s0.get(), 0.0d);
		s0.close();
		s1.close();
		d1.close();
	}

	@Test
	public void kdTreeBenchmarkReportsLeavesAndRemovesItsFile() {
		String result = BenchmarkTest.run(new BenchmarkAKDTree(11));
		Matcher m = Pattern.compile("leaf nodes: (\\d+), hits: (\\d+)").matcher(result);
		assertTrue(result, m.find());
		assertTrue(result, Integer.parseInt(m.group(1)) > 100 && Integer.parseInt(m.group(2)) > 0);
		assertFalse(new File(BenchmarkAKDTree.TREE_FILE).exists());
	}

	@Test
	public void fileOfDoubleSeesPutsAfterSeekMarksTheEndAndRewrites() {
		FileOfDouble file = new FileOfDouble(path("doubles.bin"), true);
		assertEquals(-1.0d, file.get(), 0.0d);
		// 3 * 131072 + 5 = 393221 puts fill three whole buffers and part of a fourth, so each
		// buffer is flushed as the next one loads.
		int n = 3 * FileOfDouble.BUFFER_SIZE + 5;
		for (int i = 0; i < n; ++i)
			file.put(i);
		file.seek(7);
		assertEquals(7.0d, file.get(), 0.0d);
		file.seek(n - 1);
		assertEquals(n - 1, file.get(), 0.0d);
		assertEquals(-1.0d, file.get(), 0.0d);
		// Indices 131071 and 131072 lay in different buffers during the first writes. Now one
		// buffer holds both, and the get at 0 must flush them before they are read back.
		file.seek(FileOfDouble.BUFFER_SIZE - 1);
		file.put(-5.0d);
		file.put(-6.0d);
		file.seek(0);
		assertEquals(0.0d, file.get(), 0.0d);
		file.seek(FileOfDouble.BUFFER_SIZE - 1);
		assertEquals(-5.0d, file.get(), 0.0d);
		assertEquals(-6.0d, file.get(), 0.0d);
		assertEquals(FileOfDouble.BUFFER_SIZE + 1, file.get(), 0.0d);
		file.close();

		// Reopening without create keeps the length, 393221 doubles, taken from the file size
		// divided by 8.
		file = new FileOfDouble(path("doubles.bin"), false);
		file.seek(n - 1);
		assertEquals(n - 1, file.get(), 0.0d);
		file.rewrite();
		assertEquals(-1.0d, file.get(), 0.0d);
		file.put(42.0d);
		file.seek(0);
		assertEquals(42.0d, file.get(), 0.0d);
		assertEquals(-1.0d, file.get(), 0.0d);
		file.close();
		// After rewrite and one put, close leaves a single double of 8 bytes.
		assertEquals(8L, new File(path("doubles.bin")).length());
	}

	@Test
	public void kdTreeFindsPointsOfEvictedBlocksAndCountsItsWork() {
		AKDTree tree = new AKDTree(path("tree.bin"), 100, 2);
		int[] stat = new int[6];
		// BLOCK_POINTS is (512 - 4) / 8 = 63; every x here is at least 100, so all points go to
		// the right leaf.
		int full = AKDTree.BLOCK_POINTS;
		for (int i = 0; i < full; ++i)
			tree.insert(100 + 3 * i, (7 * i) % 50);
		// This equals the point for i = 0, so contains rejects it. Both leaf blocks still fit the
		// two-block cache, hence no reads, writes or evictions.
		tree.insert(100, 0);
		tree.getStat(stat);
		assertArrayEquals(new int[] { 0, 0, 0, 1, 2, 0 }, stat);

		// the full right leaf splits into a new block, which evicts the left one
		tree.insert(100 + 3 * full, 1);
		tree.getStat(stat);
		// The x spread 186 beats the y spread 49, so the split is at (100 + 286 + 1) / 2 = 193;
		// the evicted left block was dirty, hence one write.
		assertArrayEquals(new int[] { 0, 1, 1, 2, 3, 0 }, stat);

		// (5, 5) lies left of 100 and brings the empty left block back from the file; (101, 0)
		// reaches the lower right leaf, where it was never stored.
		assertFalse(tree.search(5, 5));
		assertFalse(tree.search(101, 0));
		for (int i = 0; i < full; ++i)
			assertTrue(tree.search(100 + 3 * i, (7 * i) % 50));
		assertTrue(tree.search(100 + 3 * full, 1));
		tree.getStat(stat);
		assertEquals(full + 1, stat[5]);
		// Only lower bounds are checked, since the exact counts follow the order of the lookups
		// above.
		assertTrue(stat[0] >= 2 && stat[1] >= 2 && stat[2] >= 3);
		assertEquals(3, stat[4]);
		tree.close();
	}

}
