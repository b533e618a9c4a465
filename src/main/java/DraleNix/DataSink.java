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

}
