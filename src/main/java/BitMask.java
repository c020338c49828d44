import java.util.Arrays;

/**
 * Growing array of bits, all clear at first.
 */
public class BitMask {

	protected long[] bits = new long[0];

	/**
	 * Makes bits 0..n usable, keeping those already set.
	 *
	 * @param n highest bit index needed
	 */
	public void assertSpace(int n) {
		// Word index plus one; n = 70 needs 2 words, and a smaller array is never shrunk.
		int words = (n >> 6) + 1;
		if (words > bits.length) bits = Arrays.copyOf(bits, words);
	}

	/**
	 * Returns the bit with no range check.
	 *
	 * @param i bit index
	 * @return bit value
	 */
	public boolean getUnsafe(int i) {
		// A long shift uses only the low 6 bits of i, so 1L << i is the bit within its word.
		return (bits[i >> 6] & (1L << i)) != 0;
	}

	/**
	 * Sets the bit with no range check.
	 *
	 * @param i bit index
	 * @param value bit value
	 */
	public void setUnsafe(int i, boolean value) {
		if (value)
			bits[i >> 6] |= 1L << i;
		else
			bits[i >> 6] &= ~(1L << i);
	}

}
