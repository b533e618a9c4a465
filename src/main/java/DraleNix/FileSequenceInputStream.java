package DraleNix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class FileSequenceInputStream reads numbered files and treats them like 
 * one consequent file. The question marks in the path are replaced by the
 * zero-padded number of the file.
 */
class FileSequenceInputStream extends InputStream
{
	/**
	 * Constructor of FileSequenceInputStream.
	 */
	public FileSequenceInputStream(String path) throws DecodeException
	{
		this.path = path;
		this.openFile(path);
	}
	
	/**
	 * Opens the next file with numbered file notation.
	 * This method opens files in the 
	 * file-name0000, file-name0001, file-name0002 sequence.
	 */
	private void openFile(String path) throws DecodeException
	{
		try
		{
			if(this.stream != null)
				this.stream.close();
		}
		catch(IOException ex)
		{
			throw new DecodeException(304, 
									  "Error closing file \"" + path + "\".");
		}
		// A '?' at the very start of the path does not count as a pattern. Only the first run of
		// consecutive '?' is replaced.
		if(path.indexOf("?") > 0)
		{
			this.hasPattern = true;
			int start = path.indexOf("?");
			int count = 0;
			int index = start;
			while(index < path.length())
			{
				if(path.charAt(index++) == '?')
					++count;
				else 
					break;
			}
			String fileNum = sequence + "";
			
			// Pads the file number to the width of the '?' run: "log-???.txt" with sequence 7
			// gives "log-007.txt". A number wider than the run is used whole, so sequence 1234
			// gives "log-1234.txt".
			int diff = count - fileNum.length();
			while(diff > 0)
			{
				fileNum = "0" + fileNum;
				--diff;
			}
			path = path.substring(0, start) + fileNum + 
				   path.substring(start + count);
			++sequence;
		}
		boolean fileExists = new File(path).exists();
		// Only the first file must exist. With a pattern, sequence has just become 1 here; without
		// one it stays 0.
		if(this.sequence == (this.hasPattern ? 1 : 0)&& ! fileExists)
			throw new DecodeException(4, 
									  "File \"" + path  + "\" does not exist.");
		try
		{
			this.stream = new FileInputStream(path);
		}
		catch(IOException exc)
		{
			/*
			 * If the file is really not available, the read method will return  
			 * -1 the first time after EOF
			 */
			if(this.sequence > 0)
			{
				// A later file that cannot be opened ends the sequence. The stream becomes null,
				// so read returns -1 and available returns 0. Sequence steps back to the count of
				// files opened.
				this.stream = null;
				this.hasPattern = false;
				--this.sequence;
			}
			else
				throw new DecodeException(4, 
									  	  "Cannot open file \"" + path  + 
									  	  "\" for reading.");    			
		}
	}
	
	/**
	 * Gets the next byte in this stream.
	 */
	@Override
	public int read() throws IOException
	{
		// Moves on to the next numbered file once the current one reports nothing available.
		if(this.hasPattern && this.available() == 0)
		{
			this.openFile(this.path);
		}
		return (this.stream == null)? -1 : this.stream.read();
	}
	
	/**
	 * Gets the next bytes in this stream.
	 */
	@Override
	public int read(byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}
	
	/**
	 * Gets the next bytes (up to len) in this stream starting at offset
	 * off.
	 */
	@Override
	public int read(byte b[], int off, int len) throws IOException 
	{
		if (b == null) 
		{
		    throw new NullPointerException();
		}
		else if ((off < 0) || (off > b.length) || (len < 0) ||
				   ((off + len) > b.length) || ((off + len) < 0)) 
		{
		    throw new IndexOutOfBoundsException();
		}
		else if (len == 0) 
		{
		    return 0;
		}
		int c = read();
		if (c == -1) 
		{
		    return -1;
		}
		b[off] = (byte)c;

		// After the first byte, an IOException ends the read early and returns the bytes stored so
		// far.
		int i = 1;
		try
		{
			for (; i < len ; i++) 
			{
			    c = read();
			    if (c == -1) 
			    {
					break;
			    }
			    if (b != null) 
			    {
				  b[off + i] = (byte)c;
			    }
			}
		} 
		catch (IOException ee) 
		{
		}
		return i;
	}
	
	/**
	 * Skips over and discards n bytes of data from this
	 * input stream.
	 */
	@Override
	public long skip(long n) throws IOException 
	{
		long skipped = 0;
		// Each step skips at most what the current file reports available. Skipping stops at the
		// end of the last file.
		while(skipped < n && this.available() > 0)
		{
			skipped += this.stream.skip(
					Math.min(n - skipped, this.stream.available()));
		}
		return skipped;
    }

    /**
	 * Returns the number of available bytes, opening the next file when the
	 * current one is exhausted.
	 */
    @Override
    public int available() throws IOException 
    {
    	if(this.hasPattern && this.stream.available() == 0)
    	{
    		this.openFile(this.path);
    	}
        return (this.stream == null)? 0 : this.stream.available();
    }

	/**
	 * Closes this file input stream.
	 */
    @Override
    public void close() throws IOException 
    {
        if (this.stream != null) 
        {
            this.stream.close();
        }
    }

	/**
	 * Marks the current position in this input stream. 
	 */
	@Override
	public void mark(int readlimit) 
	{
		this.stream.mark(readlimit);
	}

	/**
	 * Repositions this stream to the position at the time the mark method 
	 * was last called on this input stream.
	 */
	@Override
	public void reset() throws IOException 
	{
		this.stream.reset();
	}

	/**
	 * Tests if this input stream supports the mark and reset methods.
	 */
	@Override
	public boolean markSupported() 
	{
		return this.stream.markSupported();
	}
	
	/**
	 * Retrieve File Index
	 */
	public int getFileIndex()
	{
		return this.sequence;
	}
	private InputStream stream;
	private String path = "";
	private boolean hasPattern = false;
	private int sequence = 0;
}
