/*
 * Base for a block cipher that runs a chaining or feedback mode over block operations supplied by
 * a subclass. update checks the array bounds, then either passes all input to processStream when
 * streamMode is set or trims the length to whole blocks and calls dispatch. dispatch picks one
 * abstract process method by mode number. Mode 5 instead goes through bufferAndProcess, which
 * keeps up to two blocks in buffer between calls.
 */
package DraleNix;

abstract class BlockCipherMode implements CipherTransform {

	protected boolean initialized;

	protected boolean encrypting;

	protected int blockSize;

	protected int keySize;

	protected int feedbackBits;

	protected byte workBlock[];

	protected byte iv[];

	protected int mode;

	protected int padding;

	protected boolean streamMode;

	protected byte buffer[];

	protected int bufferedLength;

	protected int bufferOffset;

	protected BlockCipherMode(byte initialIv[], int blockLength, int keyLength, int cipherMode, int paddingMode, int feedbackWidth)
	{
		initialized = false;
		encrypting = false;
		blockSize = 0;
		keySize = 0;
		feedbackBits = 0;
		workBlock = null;
		iv = null;
		mode = 2;
		padding = 1;
		streamMode = false;
		buffer = null;
		bufferedLength = 0;
		bufferOffset = 0;
		blockSize = blockLength;
		keySize = keyLength;
		feedbackBits = feedbackWidth;
		mode = cipherMode;
		padding = paddingMode;
		// Cloning means later changes to the caller's array do not reach this instance's IV; a
		// null IV stays null.
		iv = initialIv == null ? null : initialIv.clone();
		workBlock = new byte[blockSize];
		// Two blocks is the most that bufferAndProcess leaves held between calls.
		buffer = new byte[blockSize * 2];
		bufferedLength = 0;
		bufferOffset = 0;
	}

	@Override
	public int getBlockSize()
	{
		return blockSize;
	}

	@Override
	public int getKeySize()
	{
		return keySize;
	}

	@Override
	public int update(byte in[], int inOff, int len, byte out[], int outOff)
	throws Exception
{
	if(inOff + len > in.length)
		throw new Exception("Input offset and length combination goes beyond bounds of array.");
	if(outOff + len > out.length)
		throw new Exception("Output offset and length combination goes beyond bounds of array.");
	if(streamMode)
	{
		processStream(in, inOff, len, out, outOff);
		return len;
	}
	// block modes only take whole blocks
	if(mode != 4 && mode != 3 && mode != 5 && (mode != 6 || padding != 1))
		len = len / blockSize * blockSize;
	// Example: with blockSize 16, a len of 40 in mode 2 is trimmed to 32 before this call, and 32
	// is returned. Modes 3, 4 and 5, and mode 6 with padding 1, keep the full length.
	return dispatch(in, inOff, len, out, outOff);
}

	public int dispatch(byte in[], int inOff, int len, byte out[], int outOff)
	throws Exception
{
	if(mode == 2)
		processCbc(in, inOff, len, out, outOff);
	else
	if(mode == 1)
		processEcb(in, inOff, len, out, outOff);
	else
	if(mode == 3)
	{
		// feedbackBits 8 selects the byte-wide variant; any other width uses the general routine.
		if(feedbackBits == 8)
			processCfb8(in, inOff, len, out, outOff);
		else
			processCfb(in, inOff, len, out, outOff);
	} else
	if(mode == 4)
	{
		if(feedbackBits == 8)
			processOfb8(in, inOff, len, out, outOff);
		else
			processOfb(in, inOff, len, out, outOff);
	} else
	if(mode == 5)
		return bufferAndProcess(in, inOff, len, out, outOff);
	else
	if(mode == 6)
		processCtr(in, inOff, len, out, outOff);
	// Each mode other than 5 reports the whole len as processed.
	return len;
}

	// holds back up to two blocks and runs the rest through ECB
	protected int bufferAndProcess(byte in[], int inOff, int len, byte out[], int outOff)
		throws Exception
	{
		int processed;
		// Advances one block at a time while more than two blocks would remain, so once anything
		// is processed the leftover is between one and two blocks. Example: blockSize 16, 10 bytes
		// buffered and len 40 give a total of 50; processed stops at 32 and 18 bytes stay
		// buffered.
		for(processed = 0; bufferedLength + len - processed > 2 * blockSize; processed += blockSize);
		byte combined[];
		if(processed > 0)
		{
			combined = new byte[bufferedLength + len];
			System.arraycopy(buffer, 0, combined, 0, bufferedLength);
			System.arraycopy(in, inOff, combined, bufferedLength, len);
			processEcb(combined, 0, processed, out, outOff);
			bufferedLength = combined.length - processed;
			System.arraycopy(combined, processed, buffer, 0, bufferedLength);
		} else
		{	
			// When no block is released the total is at most two blocks, so it fits in buffer.
			System.arraycopy(in, inOff, buffer, bufferedLength, len);
			bufferedLength += len;
		}
		// Only the processed bytes are written to out, so the count can be smaller than len, or
		// zero.
		return processed;
	}

	// big-endian increment with carry
	protected void incrementCounter(byte counter[])
	{
		// Example: {0x00, 0xFF} becomes {0x01, 0x00}; a counter of all 0xFF bytes wraps to all
		// zeros.
		for(int i = counter.length - 1; i >= 0; i--)
		{
			counter[i] = (byte)(counter[i] + 1 & 0xff);
			if(counter[i] != 0)
				return;
		}
	}

	protected abstract void processCbc(byte in[], int inOff, int len, byte out[], int outOff)
		throws Exception;

	protected abstract void processEcb(byte in[], int inOff, int len, byte out[], int outOff)
		throws Exception;

	protected abstract void processCfb(byte in[], int inOff, int len, byte out[], int outOff)
		throws Exception;

	protected abstract void processCfb8(byte in[], int inOff, int len, byte out[], int outOff)
		throws Exception;

	protected abstract void processOfb(byte in[], int inOff, int len, byte out[], int outOff)
		throws Exception;

	protected abstract void processOfb8(byte in[], int inOff, int len, byte out[], int outOff)
		throws Exception;

	protected abstract void processStream(byte in[], int inOff, int len, byte out[], int outOff)
		throws Exception;

	protected abstract void processCtr(byte in[], int inOff, int len, byte out[], int outOff)
		throws Exception;
	
}
