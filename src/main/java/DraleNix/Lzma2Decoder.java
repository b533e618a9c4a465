/*
 * Decodes an LZMA2 stream: decode checks the single property byte, derives the dictionary size
 * from it, wraps the input in an Lzma2InputStream and copies the decompressed bytes to the output
 * in 1 MiB chunks, then flushes. The properties and both streams must be set before decode runs,
 * and any IOException is rethrown as a BitStreamException.
 */
package DraleNix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Lzma2Decoder extends Coder
{

	public Lzma2Decoder()
	{
		super(33L);
	}
	
	private InputStream inputStream;
	private OutputStream outputStream;
	private byte[] properties;
	

	@Override
	public void decode() throws BitStreamException
	{
		try
		{
			if(this.properties.length != 1 || (this.properties[0] & 0xff) > 37)
			{
				throw new UnsupportedPropertiesException("Unsupported LZMA2 properties");
			}
			
			// The low bit picks a base of 2 or 3, and the remaining bits shift it left by 11 or
			// more. For example, byte 0 gives 2 << 11 = 4096 and byte 37 gives 3 << 29. Byte 38
			// would give 2 << 30, which overflows an int.
			int dictSize = 2 | (this.properties[0] & 1);
			Lzma2InputStream lzmaStream = new Lzma2InputStream(this.inputStream, (dictSize << ((this.properties[0] >>> 1) + 11)));
			
			int bufSize = 1048576;
			byte[] lzmaBufferIn = new byte[bufSize];
			int count;
			// The loop ends as soon as read returns zero or a negative count.
			while((count = lzmaStream.read(lzmaBufferIn, 0, bufSize)) > 0)
			{
				this.outputStream.write(lzmaBufferIn, 0, count);
			}
			this.outputStream.flush();
		}
		catch(IOException e)
		{
			throw new BitStreamException(e);
		}
	}

	@Override
	public void setProperties(byte[] properties)
	{
		this.properties = properties;
	}
	
	@Override
	public void setInputStream(int id, InputStreamSource source) throws BitStreamException
	{
		super.setInputStream(id, source);
		this.inputStream = source.getInputStream();
	}
	
	@Override
	public void setOutputStream(int id, OutputStreamSource source) throws BitStreamException
	{
		super.setOutputStream(id, source);
		this.outputStream = source.getOutputStream();
	}

}
