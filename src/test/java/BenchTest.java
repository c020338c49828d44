/*
 * Tests the command-line entry point, the VM-name check and the results file. Standard output and
 * the static VM name are swapped and then put back in finally blocks, so later tests see the real
 * ones. The results file lives in a temporary folder that the rule deletes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BenchTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void generatorOptionPrintsPassedAndReturns() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures what main prints; restoring in finally keeps the real output stream even if
		// main throws.
		System.setOut(new PrintStream(printed));
		try {
			Bench.main(new String[] { "-t" });
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("RandomJames pseudo-random generator test: passed"));
	}

	@Test
	public void versionOptionDecidesTheMicrosoftVM() {
		// The name is static state shared by all tests. The check lowercases it, so upper-case
		// MICROSOFT matches, while Microsystems lacks the whole word.
		String running = VMVersion.version;
		try {
			VMVersion.setVersion("MICROSOFT VM 5.00");
			assertTrue(VMVersion.microsoft());
			VMVersion.setVersion("Sun Microsystems");
			assertFalse(VMVersion.microsoft());
		} finally {
			VMVersion.setVersion(running);
		}
	}

	private static List<String> lines(File file) throws IOException {
		return Files.readAllLines(file.toPath());
	}

	@Test
	public void resultsKeepTheBestTimePerTestMhzAndMachine() throws IOException {
		File file = new File(folder.getRoot(), "results.txt");
		File bak = new File(folder.getRoot(), "results.txt.bak");
		BenchResults results = new BenchResults(file.getPath());

		assertEquals(0.0d, results.addResult(4, 2000, "box", 1000), 0.0d);
		assertEquals(Arrays.asList(" 4     1000 2000 box"), lines(file));

		// A better time replaces the line and returns 500 / 1000 = 0.5, and the previous file
		// remains as the backup.
		assertEquals(0.5d, results.addResult(4, 2000, "box", 500), 1e-9);
		assertEquals(Arrays.asList(" 4      500 2000 box"), lines(file));
		assertEquals(Arrays.asList(" 4     1000 2000 box"), lines(bak));

		// A worse time returns 800 / 500 = 1.6 and leaves the file unchanged.
		assertEquals(1.6d, results.addResult(4, 2000, "box", 800), 1e-9);
		assertEquals(Arrays.asList(" 4      500 2000 box"), lines(file));
		assertFalse(new File(folder.getRoot(), "results.txt.tmp").exists());

		// Machine, MHz and test number each belong to the key, so these three calls add new lines
		// in order of arrival.
		assertEquals(0.0d, results.addResult(4, 2000, "other box", 700), 0.0d);
		assertEquals(0.0d, results.addResult(4, 1000, "box", 700), 0.0d);
		assertEquals(0.0d, results.addResult(12, 2000, "box", 12345678), 0.0d);
		assertEquals(Arrays.asList(" 4      500 2000 box", " 4      700 2000 other box",
				" 4      700 1000 box", "12 12345678 2000 box"), lines(file));
	}

}
