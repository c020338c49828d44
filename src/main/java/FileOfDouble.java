import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.channels.FileChannel;

/**
 * File of 8-byte doubles, read and written at a current position through a buffer.
 */
public class FileOfDouble {

	/** Doubles held by the buffer: 1 MB. */
	protected static final int BUFFER_SIZE = 128 * 1024;

	protected RandomAccessFile file;
	protected FileChannel channel;
	protected ByteBuffer bytes = ByteBuffer.allocate(BUFFER_SIZE * 8);
	/**
	 * A view on the same memory: bytes serves channel I/O, buffer indexes in doubles.
	 */
	protected DoubleBuffer buffer = bytes.asDoubleBuffer();

	/** Index of the buffer's first double, and the doubles it holds. */
	protected long bufStart = 0;
	protected int bufLen = 0;
	protected boolean dirty = false;

	/** Current position and the length of the file with what is pending, both in doubles. */
	protected long pos = 0;
	protected long length;

	/**
	 * Opens the file for reading and writing.
	 *
	 * @param name file name
	 * @param create true to start with an empty file
	 */
	public FileOfDouble(String name, boolean create) {
		try {
			file = new RandomAccessFile(name, "rw");
			if (create) file.setLength(0);
			channel = file.getChannel();
			// Length is in whole doubles; a trailing partial one is ignored.
			length = file.length() >> 3;
		} catch (IOException exc) {
			throw new UncheckedIOException(exc);
		}
	}

	/**
	 * Writes the buffer out when it was changed.
	 */
	protected void flush() throws IOException {
		if (dirty) {
			// Only the bufLen doubles filled are written, from the buffer's start.
			bytes.clear().limit(bufLen * 8);
			long at = bufStart * 8;
			while (bytes.hasRemaining())
				at += channel.write(bytes, at);
			dirty = false;
		}
	}

	/**
	 * Moves the buffer to start at the current position, reading what the file holds there.
	 */
	protected void load() {
		try {
			// Pending changes must go out before the buffer is reused.
			flush();
			bufStart = pos;
			// Only what the file holds from pos is read; past the end the buffer starts empty.
			bufLen = (int)Math.min(BUFFER_SIZE, Math.max(0L, length - pos));
			bytes.clear().limit(bufLen * 8);
			long at = bufStart * 8;
			int n;
			while (bytes.hasRemaining() && (n = channel.read(bytes, at)) > 0)
				at += n;
		} catch (IOException exc) {
			throw new UncheckedIOException(exc);
		}
	}

	/**
	 * Moves to the index-th double.
	 *
	 * @param index position in doubles
	 */
	public void seek(long index) {
		pos = index;
	}

	/**
	 * Reads the next double.
	 *
	 * @return the double, or -1.0 past the end
	 */
	public double get() {
		// -1.0 marks the end and cannot be told apart from a stored -1.0.
		if (pos >= length) return -1.0d;
		if (pos < bufStart || pos >= bufStart + bufLen) load();
		return buffer.get((int)(pos++ - bufStart));
	}

	/**
	 * Writes the double at the current position.
	 *
	 * @param value double to write
	 */
	public void put(double value) {
		// Writing just past the buffered doubles extends the buffer while it has room; any other
		// position reloads.
		if (pos < bufStart || pos > bufStart + bufLen || pos - bufStart >= BUFFER_SIZE) load();
		int i = (int)(pos++ - bufStart);
		buffer.put(i, value);
		// An append at the buffer's end grows it by one.
		if (i == bufLen) ++bufLen;
		dirty = true;
		if (pos > length) length = pos;
	}

	/**
	 * Empties the file and goes to its start.
	 */
	public void rewrite() {
		try {
			// Pending buffered data is dropped, not written.
			channel.truncate(0);
		} catch (IOException exc) {
			throw new UncheckedIOException(exc);
		}
		bufStart = bufLen = 0;
		dirty = false;
		pos = length = 0;
	}

	/**
	 * Writes what is pending and closes the file.
	 */
	public void close() {
		try {
			flush();
			file.close();
		} catch (IOException exc) {
			throw new UncheckedIOException(exc);
		}
	}

}
