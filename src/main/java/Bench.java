/**
 * Main benchmark controller.
 */
public class Bench {
	
	/**
	 * Maximal number of tests.
	 */
	protected static final int MAX_TEST_NUMBER = 24;
	
	/**
	 * Default test number.
	 */
	protected static final int DEFAULT_TEST_NUMBER = 1;
	
	/**
	 * Svn revision in the format "$Rev: 84 $".
	 */
	private static final String REV = "$Rev: 84 $";

	/**
	 * Revision number of this benchmark.
	 */
	protected static final int REVISION = Integer.parseInt(
			REV.substring(6, REV.length()-2));

	/**
	 * Converts time in msec. to seconds with three decimal places in the readable string form.
	 *
	 * @param ms time in milliseconds
	 * @return string representation
	 */
	public static String formatSec(long ms) {
		// Builds seconds and three millisecond digits, e.g. 12345 ms gives "12.345" and 7 ms gives
		// "0.007"; intended for non-negative times.
		StringBuffer buffer = new StringBuffer();

		buffer.append(Long.toString(ms / 1000));
		buffer.append(".");
		buffer.append(Long.toString((ms / 100) % 10));
		buffer.append(Long.toString((ms / 10) % 10));
		buffer.append(Long.toString(ms % 10));
		return new String(buffer);
	}
	
	/**
	 * Runs the given test and prints the result.
	 *
	 * @param b test to run
	 * @return elapsed time in [ms]
	 */
	protected static long runTest(Benchmark b) {
		long result = b.runTest();
		System.out.println(b.testResult());
		// Uses print, not println, so main can append the percentage or "(NEW)" on the same line.
		System.out.print("Elapsed time: "+formatSec(result)+" sec ");
		return result;
	}
	
	/**
	 * Runs the given benchmark number and prints statistics.
	 *
	 * @param args command-line arguments (test number and options)
	 */
	public static void main(String args[]) {
		System.out.println("VUCAKO jBench ver 1.016, rev"+REVISION+" (c) 2001-07 bench.author@mail.example (Open Src)");
		
		int test = DEFAULT_TEST_NUMBER;
		String machine = "unknown";
		int mhz = 100;
		boolean alt = false;
		
		// Options are read left to right, so a later option or test number overrides an earlier
		// one.
		for (int i = 0; i < args.length; ++i) {
			if (args[i].equals("-alt"))
				alt = true;
			else if (args[i].equals("-c")) {
				// "-c" takes the MHz value and then an optional machine name; a missing value
				// leaves the default in place.
				if (i+1 < args.length) {
					mhz = Integer.parseInt(args[++i]);
					if (i+1 < args.length)
						machine = args[++i];
				}
			}
			else if (args[i].equals("-t")) {
				RandomJames rj = new RandomJames();
				System.out.println("RandomJames pseudo-random generator test: "+ (rj.test() ? "passed" : "failed"));
				// "-t" only runs the generator self-test and exits without running or recording
				// any benchmark.
				return;
			}
			else if (args[i].equals("-v")) {
				if (i+1 < args.length)
					VMVersion.setVersion(args[++i]);
			}
			else {
				// Any other argument is taken as the test number, clamped to 1..24; a non-numeric
				// argument throws NumberFormatException.
				test = Integer.parseInt(args[i]);
				if (test < 1) test = 1;
				else if (test > MAX_TEST_NUMBER) test = MAX_TEST_NUMBER;
			}
		}
		System.out.println("Test #"+Integer.toString(test) + (alt ? "(alt)" : "")+" on \""+machine+"\" ("+mhz+"MHz):");
		
		long ms = 0;
		// Test 16 has no case, so ms stays 0 and nothing is recorded.
		switch (test) {
		case 1: ms = runTest(alt ? new BenchmarkEratosthenAlt() : new BenchmarkEratosthen()); break;
		case 2: case 3: ms = runTest(new BenchmarkTranspose(test, false, alt)); break;

		case 4: ms = runTest(new BenchmarkArbitrage()); break;
		case 5: ms = runTest(new BenchmarkNeedle()); break;

		case 6: ms = runTest(new BenchmarkMemoryCopy()); break;
		case 7: ms = runTest(new BenchmarkFormFactor()); break;
		case 8: case 19: ms = runTest(alt ? new BenchmarkMergeSortAlt(test) : new BenchmarkMergeSort(test)); break;
		case 9: ms = runTest(new BenchmarkWaveletMemory()); break;
		case 10: case 20: ms = runTest(new BenchmarkWaveletDisk(test)); break;

		case 11: case 21: ms = runTest(new BenchmarkAKDTree(test)); break;
		case 12: case 13: case 14: ms = runTest(new BenchmarkQuickSort(test)); break;
		case 15: ms = runTest(new BenchmarkGC()); break;

		case 17: case 18: ms = runTest(new BenchmarkTranspose(test, true, alt)); break;

		case 22: case 23: ms = runTest(new BenchmarkThread(test)); break;
		case 24: ms = runTest(new BenchmarkParallelSort(16)); break;
		}

		// The default is above 1.0, so a run with no recorded result gets the shorter pause.
		double ratio = 2.0d;
		if (ms > 0) {
			BenchResults results = new BenchResults(null);
			ratio = results.addResult(test, mhz, machine, ms);
			results.close();
			// addResult returns 0.0 when no earlier record matched (or the temp file could not be
			// opened, or the results file could not be read).
			if (ratio == 0.0) {
				System.out.println("(NEW)");
			} else {
				// Prints the new/old time ratio as a percentage truncated to two decimals, e.g.
				// ratio 0.98765 gives "(98.76%)".
				System.out.println("(" + Integer.toString((int)(ratio * 100.0d)) + "." +
						Integer.toString((int)(ratio * 1000.0d) % 10) + Integer.toString((int) (ratio * 10000.0d) % 10) + "%)");
			}
		}

		// pause before exiting, longer when the result did not get worse
		try { Thread.sleep(ratio <= 1.0d ? 20000 : 12000); } catch (InterruptedException exc) {}
	}
	
}
