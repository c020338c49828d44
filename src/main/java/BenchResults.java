/*
 * Keeps a text results file with one record per line (test number, elapsed ms, MHz, machine name)
 * and compares a new run against the stored record for the same test, MHz and machine. addResult
 * copies the file line by line into a temp file. It replaces the matched record when the new time
 * is lower, or appends a new record when none matched, and also appends that record to
 * enhanced.txt. The temp file then replaces the original, which is kept as a backup, or is deleted
 * when nothing changed.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;

/**
 * Automatic test results manager for the Bench benchmark.
 */
public class BenchResults {

	protected static final String DEFAULT_FILE_NAME = "results.txt";
	protected static final String BACKUP_FILE_NAME = "results.bak";
	protected static final String TEMP_FILE_NAME = "results.tmp";
	protected static final String ENHANCED_FILE_NAME = "enhanced.txt";

	/**
	 * Results file path; the backup and temp paths derive from it, or use fixed names when the
	 * constructor gets null.
	 */
	protected String fileName;
	protected String fileNameBak;
	protected String fileNameTmp;

	protected static final String TEST_PATTERN = "#0";
	protected static final String ELAPSED_PATTERN = " 0";

	public BenchResults(String fileName) {
		if (fileName == null) {
			this.fileName = DEFAULT_FILE_NAME;
			fileNameBak = BACKUP_FILE_NAME;
			fileNameTmp = TEMP_FILE_NAME;
		} else {
			this.fileName = fileName;
			fileNameBak = fileName + ".bak";
			fileNameTmp = fileName + ".tmp";
		}
	}

	/**
	 * Inserts spaces before the integer field just formatted into sb until it is wid characters
	 * wide; e.g. ms 1234 has a 4-digit field, so wid 8 adds four spaces after the pattern's
	 * leading space.
	 */
	private static void alignRight(StringBuffer sb, FieldPosition pos, int wid) {
		if ((sb != null) && (pos != null) && ((pos.getEndIndex() - pos.getBeginIndex()) < wid)) {
			int cnt = wid - (pos.getEndIndex() - pos.getBeginIndex());
			do {
				sb.insert(pos.getBeginIndex(), ' ');
			} while (--cnt > 0);
		}
	}
	
	/**
	 * Leaves pp at the next non-space character so the following DecimalFormat.parse starts on a
	 * number.
	 */
	private static void skipWhiteSpaces(String s, ParsePosition pp) {
		int ix = pp.getIndex();
		while ((ix < s.length()) && Character.isSpaceChar(s.charAt(ix))) ++ix;
		pp.setIndex(ix);
	}

	/**
	 * Writes new enhanced result to the file.
	 *
	 * @param enh enhanced result
	 */
	private static void enhancedResult(String enh) {
		try {
			// Append mode, so improved and new records accumulate; a failure to open is ignored.
			PrintStream ps = new PrintStream(new FileOutputStream(ENHANCED_FILE_NAME, true));
			ps.println(enh);
			ps.close();
		} catch (FileNotFoundException exc) {}
	}
	
	/**
	 * Adds new results to the file.
	 *
	 * @param test test number
	 * @param mhz CPU frequency [MHz]
	 * @param machine CPU name
	 * @param ms elapsed time
	 * @return ratio of the new time to the stored one (0.0 for a new entry)
	 */
	public double addResult(int test, int mhz, String machine, long ms) {
		BufferedReader reader;
		try { reader = new BufferedReader(new FileReader(fileName)); }
		catch (FileNotFoundException exc) {
			System.out.println("Result file '"+fileName+"' was not found! Creating a new one..");
			reader = null;
		}
		
		File tempFile = new File(fileNameTmp);
		PrintStream writer;
		try { writer = new PrintStream(new FileOutputStream(tempFile)); }
		catch (FileNotFoundException exc) {
			System.out.println("Cannot write to the '"+fileNameTmp+"' result file!");
			if (reader != null) try { reader.close(); } catch (IOException e) { }
			return 0.0d;
		}

		// Parsing uses the default pattern; patterns are applied only for formatting, and no line
		// is parsed after the first match.
		DecimalFormat fmt = new DecimalFormat();
		StringBuffer buffer = new StringBuffer();
		FieldPosition fpos = new FieldPosition(0);
		int testNo;
		long elapsed;
		int CPUmhz;
		String CPUname;
		boolean noMatch = true;
		boolean updated = false;
		double enhanced = 0.0d;

		if (reader != null) {
			String line;
			ParsePosition pp = new ParsePosition(0);
			Number num;

			try {
				while ((line = reader.readLine()) != null) {
					if (noMatch) {
						pp.setIndex(0);
						skipWhiteSpaces(line, pp);
						// A line whose numbers fail to parse reaches continue and so is not
						// written to the temp file.
						if ((num = fmt.parse(line, pp)) == null) continue;
						testNo = num.intValue();

						skipWhiteSpaces(line, pp);
						if ((num = fmt.parse(line, pp)) == null) continue;
						elapsed = num.longValue();

						skipWhiteSpaces(line, pp);
						if ((num = fmt.parse(line, pp)) == null) continue;
						CPUmhz = num.intValue();

						skipWhiteSpaces(line, pp);
						CPUname = line.substring(pp.getIndex());
						
						if (machine.equals(CPUname) && (CPUmhz == mhz) && (testNo == test)) {
							noMatch = false;
							// E.g. 900 ms against a stored 1000 ms gives 0.9, returned even when
							// the stored time is not beaten.
							enhanced = (double)ms / elapsed;

							// Probe for performance improvement
							if (ms < elapsed) {
								updated = true;

								fmt.applyPattern(TEST_PATTERN);
								fmt.format(test, buffer, fpos);
								alignRight(buffer, fpos, 2);
								fmt.applyPattern(ELAPSED_PATTERN);
								fmt.format(ms, buffer, fpos);
								alignRight(buffer, fpos, 8);
								fmt.format(mhz, buffer, fpos);
								alignRight(buffer, fpos, 4);
								buffer.append(" ");
								buffer.append(machine);

								line = new String(buffer);
								enhancedResult(line);
							}
						}
					}
					writer.println(line);
				}
				reader.close();
			} catch (IOException exc) {
				// A read error leaves the results file as it is: the partial copy is discarded.
				System.out.println("Cannot read the '"+fileName+"' result file!");
				try { reader.close(); } catch (IOException e) { }
				writer.close();
				tempFile.delete();
				return 0.0d;
			}
		}

		// With no match or no results file, the new record is appended and enhanced stays 0.0,
		// which the caller prints as new.
		if (noMatch) {
			updated = true;

			fmt.applyPattern(TEST_PATTERN);
			fmt.format(test, buffer, fpos);
			alignRight(buffer, fpos, 2);
			fmt.applyPattern(ELAPSED_PATTERN);
			fmt.format(ms, buffer, fpos);
			alignRight(buffer, fpos, 8);
			fmt.format(mhz, buffer, fpos);
			alignRight(buffer, fpos, 4);
			buffer.append(" ");
			buffer.append(machine);

			writer.println(buffer);
			enhancedResult(new String(buffer));
		}
		writer.close();

		if (updated) {
			File file = new File(fileName);

			// A backup exists only if an original was read; the old backup is deleted first
			// because renameTo can fail onto an existing file.
			if (reader != null) {
				File fileBak = new File(fileNameBak);
				if (fileBak.exists()) fileBak.delete();
				file.renameTo(fileBak);
			}

			tempFile.renameTo(file); 
		} else {
			// Nothing changed, so the original stays and the identical copy is discarded.
			tempFile.delete();
		}
		
		return enhanced;
	}
	
	/**
	 * Closes the results manager; nothing needs to be released.
	 */
	public void close() {
	}
	
}
