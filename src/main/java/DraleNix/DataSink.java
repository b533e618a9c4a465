/*
 * Declares a byte output contract covering byte and byte-range writes, strings with or without an
 * explicit Charset, and short, int24, int, long, float and double writers, each paired with an LE
 * variant. It also covers flush, close, reset and auto-flush control. Every method except
 * setAutoFlush and isClosed may throw IOException.
 */
package DraleNix;

import java.io.IOException;

interface DataSink {

	public abstract void setAutoFlush(boolean b);

	public abstract void writeBytes(byte[] b, int off, int len) throws IOException;

	public abstract void writeByte(int b) throws IOException;

	public abstract void flush() throws IOException;

	public abstract void close() throws IOException;

	public abstract void writeString(String s) throws IOException;

	public abstract boolean matchString(String matchStr) throws IOException;

	public abstract void reset() throws IOException;

	public abstract boolean isClosed();

	public abstract void writeShort(int s) throws IOException;

	public abstract void writeInt24(int i) throws IOException;

	public abstract void writeInt(int i) throws IOException;

	public abstract void writeLong(long l) throws IOException;

	public abstract void writeShortLE(int s) throws IOException;

	public abstract void writeInt24LE(int i) throws IOException;

	public abstract void writeIntLE(int i) throws IOException;

	public abstract void writeLongLE(long l) throws IOException;

	public abstract void writeBytes(byte[] b) throws IOException;

	/**
	 * Unlike the one-argument overload, this one returns an int.
	 */
	public abstract int writeString(String s, java.nio.charset.Charset charset) throws IOException;

	public abstract void writeFloat(float f) throws IOException;

	public abstract void writeFloatLE(float f) throws IOException;

	public abstract void writeDouble(double d) throws IOException;

	public abstract void writeDoubleLE(double d) throws IOException;

}
