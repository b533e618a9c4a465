/*
 * Contract for a byte source exposing its length, a flush step and its data.
 */
package DraleNix;

interface ByteSource {
	public long length();
	public void flush() throws RuntimeException;
	public byte[] getData();
}
