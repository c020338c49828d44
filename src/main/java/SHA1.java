import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 message digest; the JDK's MessageDigest does the work.
 */
public class SHA1 {

	protected MessageDigest md;

	public SHA1() {
		// Every Java platform must provide SHA-1, so the exception is not expected.
		try { md = MessageDigest.getInstance("SHA-1"); }
		catch (NoSuchAlgorithmException exc) { throw new IllegalStateException(exc); }
	}

	/**
	 * Starts a new digest.
	 */
	public void init() {
		md.reset();
	}

	/**
	 * Adds the data to the digest.
	 *
	 * @param data bytes to digest
	 */
	public void update(byte[] data) {
		md.update(data);
	}

	/**
	 * Completes the digest.
	 *
	 * @return the 20-byte digest
	 */
	public byte[] finish() {
		// digest() also resets the state, so a next update starts a new digest.
		return md.digest();
	}

	/**
	 * Converts the digest to hexadecimal digits.
	 *
	 * @param digest digest bytes
	 * @return string representation
	 */
	public static String digestToString(byte[] digest) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < digest.length; ++i) {
			// The mask drops the sign extension of negative bytes; each byte gives two digits,
			// high first.
			buffer.append(Character.forDigit((digest[i] >> 4) & 15, 16));
			buffer.append(Character.forDigit(digest[i] & 15, 16));
		}
		return new String(buffer);
	}

}
