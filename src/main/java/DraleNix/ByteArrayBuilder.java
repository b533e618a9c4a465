/*
 * Accumulates bytes in a growable array whose first count entries are the content and whose
 * remaining entries are spare capacity. The assign methods replace the content. The append methods
 * extend it through ensureCapacity. removeRange and replaceFrom edit it in place by shifting its
 * tail. The static helpers search and compare whole arrays, and the instance searches apply them
 * to the content only; charset is passed to ByteUtil for encoding and decoding.
 */
package DraleNix;

class ByteArrayBuilder {

	/**
	 * The buffer containing the data.
	 */
	private byte[] buffer;

	/**
	 * Number of valid bytes in the buffer. The next byte will be added at this index in
	 * {@link #buffer}
	 */
	private int count;

	private String charset;

	private int initialSize;

	ByteArrayBuilder() {
		this(256);
	}

	ByteArrayBuilder(byte[] data) {
		this(data, 0, data.length);
	}

	ByteArrayBuilder(byte[] data, int start, int length) {
		this(256);
		assign(data, start, length);
	}

	ByteArrayBuilder(int size) {
		buffer = new byte[size];
		this.initialSize = size;
	}

	ByteArrayBuilder setCharset(String charset) {
		this.charset = charset;
		return this;
	}

	void reset() {
		count = 0;
		if (buffer.length != initialSize) {
			buffer = new byte[initialSize];
		}
	}

	void clear() {
		count = 0;
	}

	void setInitialSize(int size) {
		initialSize = size;
		reset();
	}

	/**
	 * Overwrites the content from index 0 with length bytes of src, starting at srcPos. The
	 * existing array is reused only when its capacity strictly exceeds length. An equal or larger
	 * request takes a new array from ByteUtil.copyOfRange.
	 */
	ByteArrayBuilder assign(byte[] src, int srcPos, int length) {
		if (buffer.length > length) {
			System.arraycopy(src, srcPos, buffer, 0, length);
		} else {
			buffer = ByteUtil.copyOfRange(src, srcPos, length);
		}
		count = length;
		return this;
	}

	ByteArrayBuilder assignPrefix(byte[] bytes, int length) {
		return assign(bytes, 0, length);
	}

	ByteArrayBuilder assignAll(byte[] bytes) {
		return assignPrefix(bytes, bytes.length);
	}

	ByteArrayBuilder assignString(String s) {
		return assignAll(ByteUtil.stringToBytes(s, charset));
	}

	ByteArrayBuilder appendBytes(byte[] b) {
		return count == 0 ? assignAll(b) : appendRaw(b);
	}

	ByteArrayBuilder appendRange(byte[] b, int start, int end) {
		return count == 0 ? assign(b, start, end - start) : appendRawRange(b, start, end);
	}

	ByteArrayBuilder appendText(String data) throws BitStreamException {
		return appendRaw(ByteUtil.stringToBytes(data, charset));
	}

	ByteArrayBuilder appendRaw(byte[] data) {
		return appendRawRange(data, 0, data.length);
	}

	/**
	 * A null array is ignored. end is exclusive, so data[start..end) lands at index count, and
	 * count then grows by end - start.
	 */
	ByteArrayBuilder appendRawRange(byte[] data, int start, int end) {
		if (data != null) {
			int length = end - start;
			ensureCapacity(length);
			System.arraycopy(data, start, buffer, count, length);
			count += length;

		}
		return this;
	}

	ByteArrayBuilder appendInt(int v) {
		return appendRaw(ByteUtil.intToBytes(v));
	}

	ByteArrayBuilder appendLong(long v) {
		return appendRaw(ByteUtil.longToBytes(v, 8));
	}

	ByteArrayBuilder appendByte(byte b) {
		ensureCapacity(1);
		buffer[count++] = b;
		return this;
	}

	/**
	 * Shifts the bytes after end down to start, and ignores out-of-range or empty ranges. Example:
	 * with count 10, the range 2 to 5 moves bytes 5..9 to 2..6 and leaves count 7.
	 */
	ByteArrayBuilder removeRange(int start, int end) {
		if (start >= 0 && start < end && end <= count) {
			System.arraycopy(buffer, end, buffer, start, count - end);
			count -= end - start;
		}
		return this;
	}

	ByteArrayBuilder removeFrom(int start) {
		return removeRange(start, count);
	}

	/**
	 * Replaces every occurrence of oldBytes with newBytes, starting at start, and returns this
	 * builder.
	 */
	ByteArrayBuilder replaceFrom(byte[] oldBytes, byte[] newBytes, int start) {
		if (0 > start || start >= count) {
			return this;
		}

		int idx;
		int from = start;
		// Each match shifts the tail to fit newBytes, then writes newBytes over the match.
		// Example: content aXb with X replaced by YY gives idx 1, srcPos 2, nextCopyPos 3 and
		// deltaSize 1, so b moves to 3, YY fills 1..2 and count becomes 4. Searching resumes after
		// the inserted bytes, and an empty oldBytes never matches.
		while ((idx = indexOfFrom(oldBytes, from)) != -1) {
			int deltaSize;
			int srcPos = idx + oldBytes.length;
			int nextCopyPos = idx + newBytes.length;
			int size = count - srcPos;
			deltaSize = nextCopyPos - srcPos;
			ensureCapacity(deltaSize);
			System.arraycopy(buffer, srcPos, buffer, nextCopyPos, size);
			System.arraycopy(newBytes, 0, buffer, idx, newBytes.length);
			from = idx + newBytes.length;
			count += deltaSize;
		}

		return this;
	}

	/**
	 * Replaces every occurrence of oldBytes with newBytes, starting at 0, and returns this
	 * builder.
	 */
	ByteArrayBuilder replaceAll(byte[] oldBytes, byte[] newBytes) {
		return replaceFrom(oldBytes, newBytes, 0);
	}

	/**
	 * Grows only when count + extra exceeds capacity, and then to 125% of that need: count 256
	 * plus 1 byte allocates 257 + 64 = 321. An OutOfMemoryError during growth surfaces as
	 * BitStreamException.
	 */
	private void ensureCapacity(int extra) {
		int size = count;

		int newSize = size + extra;

		if (buffer.length < newSize) {
			try {
				newSize = newSize + newSize / 4;
				byte[] b = new byte[newSize];
				System.arraycopy(buffer, 0, b, 0, size);
				buffer = b;
			} catch (OutOfMemoryError e) {
				throw new BitStreamException("Java heap space out of memory.");
			}
		}
	}

	public boolean startsWith(byte[] header) {
		if (count < header.length) {
			return false;
		}

		for (int i = 0; i < header.length; ++i) {
			if (buffer[i] != header[i]) {
				return false;
			}
		}

		return true;
	}

	static boolean hasPrefix(byte[] data, byte[] header) {
		if (data.length < header.length) {
			return false;
		}

		for (int i = 0; i < header.length; ++i) {
			if (data[i] != header[i]) {
				return false;
			}
		}

		return true;
	}

	static boolean hasSuffix(byte[] data, byte[] suffix) {
		if (data.length < suffix.length) {
			return false;
		}

		for (int i = 1; i <= suffix.length; ++i) {
			byte b = data[data.length - i];
			byte b2 = suffix[suffix.length - i];
			if (b != b2) {
				return false;
			}
		}

		return true;
	}

	/**
	 * end is exclusive: with end 10 and a 3-byte pattern, max is 8, so the last start tried is 7.
	 * An empty pattern, or one longer than end, gives -1.
	 */
	static int indexOfRange(byte[] src, byte[] bytes, int start, int end) {
		int max = end - bytes.length + 1;
		if (bytes.length == 0 || max < 0) {
			return -1;
		}

		byte firstByte = bytes[0];

		// Look for first byte.
		outer: for (int i = start; i < max; i++) {
			if (src[i] != firstByte) {
				continue;
			}
			// Found first byte, not found full
			for (int j = 1; j < bytes.length; j++) {
				if (src[i + j] != bytes[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static int indexOf(byte[] src, byte[] bytes) {
		return indexOfRange(src, bytes, 0, src.length);
	}

	int indexOfFrom(byte[] bytes, int start) {
		return indexOfRange(buffer, bytes, start, count);
	}

	int indexOfBytes(byte[] bytes) {
		return indexOfRange(buffer, bytes, 0, count);
	}

	/**
	 * The arguments are in reverse order: end is the last index searched (inclusive) and start is
	 * an exclusive lower bound, so callers pass length - 1 and -1. The scan runs downward and
	 * returns the rightmost match.
	 */
	static int lastIndexOfRange(byte[] src, byte[] bytes, int end, int start) {
		int max = end - (bytes.length - 1);
		if (max < 0) {
			return -1;
		}

		byte firstByte = bytes[0];

		// Look for first byte.
		outer: for (int i = max; i > start; i--) {
			if (src[i] != firstByte) {
				continue;
			}
			// Found first byte, not found full
			for (int j = 1; j < bytes.length; j++) {
				if (src[i + j] != bytes[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static int lastIndexOf(byte[] src, byte[] bytes) {
		return lastIndexOfRange(src, bytes, src.length - 1, -1);
	}

	int lastIndexOfBytes(byte[] bytes) {
		return lastIndexOfRange(buffer, bytes, count - 1, -1);
	}

	byte byteAt(int pos) {
		return buffer[pos];
	}

	byte[] toByteArray() {
		byte[] ret = new byte[count];
		System.arraycopy(buffer, 0, ret, 0, count);
		return ret;
	}

	byte[] copyRange(int start, int end) {
		byte[] ret = new byte[end - start];
		System.arraycopy(buffer, start, ret, 0, end - start);
		return ret;
	}

	byte[] copyFrom(int start) {
		return copyRange(start, count);
	}

	int length() {
		return count;
	}

	/**
	 * Returns the backing array itself, not a copy. Only its first length() bytes are content, and
	 * a later grow or assign can swap it for another array.
	 */
	byte[] getBuffer() {
		return buffer;
	}

	static boolean equalArrays(byte[] a1, byte[] a2) {
		if (a1 == null || a2 == null || a1.length != a2.length) {
			return false;
		}
		for (int i = 0; i < a1.length; ++i) {
			if (a1[i] != a2[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Negative positions are treated as 0. A region running past either array yields false instead
	 * of an exception, and null arrays also give false.
	 */
	static boolean regionEquals(byte[] a1, int pos1, byte[] a2, int pos2, int len) {
		if (a1 == null || a2 == null) {
			return false;
		}

		if (pos1 < 0) {
			pos1 = 0;
		}
		if (pos2 < 0) {
			pos2 = 0;
		}
		if (a1.length - pos1 < len || a2.length - pos2 < len) {
			return false;
		}

		for (int i = 0; i < len; ++i) {
			if (a1[pos1 + i] != a2[pos2 + i]) {
				return false;
			}
		}

		return true;
	}

	@Override
	public String toString() {
		return ByteUtil.decode(buffer, 0, count);
	}

	public String toStringRange(int start, int end) {
		return ByteUtil.decodeRange(buffer, start, end - start, charset);
	}

	public String toStringWithCharset() throws BitStreamException {
		return ByteUtil.decodeRange(buffer, 0, count, charset);
	}

}
