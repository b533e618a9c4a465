/*
 * Contract for a byte destination that takes array slices and reports a size.
 */
package DraleNix;

interface ByteSink {
	public void write(byte[] bytes, final int off, final int len);
	public long size();
}
