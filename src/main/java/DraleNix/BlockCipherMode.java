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

	protected BlockCipherMode(byte abyte0[], int i, int j, int k, int l, int i1)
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
		blockSize = i;
		keySize = j;
		feedbackBits = i1;
		mode = k;
		padding = l;
		iv = abyte0 == null ? null : abyte0.clone();
		workBlock = new byte[blockSize];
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
	public int update(byte abyte0[], int i, int j, byte abyte1[], int k)
	throws Exception
{
	if(i + j > abyte0.length)
		throw new Exception("Input offset and length combination goes beyond bounds of array.");
	if(k + j > abyte1.length)
		throw new Exception("Output offset and length combination goes beyond bounds of array.");
	if(streamMode)
	{
		processStream(abyte0, i, j, abyte1, k);
		return j;
	}
	// block modes only take whole blocks
	if(mode != 4 && mode != 3 && mode != 5 && (mode != 6 || padding != 1))
		j = j / blockSize * blockSize;
	return dispatch(abyte0, i, j, abyte1, k);
}

	public int dispatch(byte abyte0[], int i, int j, byte abyte1[], int k)
	throws Exception
{
	if(mode == 2)
		processCbc(abyte0, i, j, abyte1, k);
	else
	if(mode == 1)
		processEcb(abyte0, i, j, abyte1, k);
	else
	if(mode == 3)
	{
		if(feedbackBits == 8)
			processCfb8(abyte0, i, j, abyte1, k);
		else
			processCfb(abyte0, i, j, abyte1, k);
	} else
	if(mode == 4)
	{
		if(feedbackBits == 8)
			processOfb8(abyte0, i, j, abyte1, k);
		else
			processOfb(abyte0, i, j, abyte1, k);
	} else
	if(mode == 5)
		return bufferAndProcess(abyte0, i, j, abyte1, k);
	else
	if(mode == 6)
		processCtr(abyte0, i, j, abyte1, k);
	return j;
}

	// holds back up to two blocks and runs the rest through ECB
	protected int bufferAndProcess(byte abyte0[], int i, int j, byte abyte1[], int k)
		throws Exception
	{
		int i1;
		for(i1 = 0; bufferedLength + j - i1 > 2 * blockSize; i1 += blockSize);
		byte abyte2[];
		if(i1 > 0)
		{
			abyte2 = new byte[bufferedLength + j];
			System.arraycopy(buffer, 0, abyte2, 0, bufferedLength);
			System.arraycopy(abyte0, i, abyte2, bufferedLength, j);
			processEcb(abyte2, 0, i1, abyte1, k);
			bufferedLength = abyte2.length - i1;
			System.arraycopy(abyte2, i1, buffer, 0, bufferedLength);
		} else
		{	
			System.arraycopy(abyte0, i, buffer, bufferedLength, j);
			bufferedLength += j;
		}
		return i1;
	}

	// big-endian increment with carry
	protected void incrementCounter(byte abyte0[])
	{
		for(int k = abyte0.length - 1; k >= 0; k--)
		{
			abyte0[k] = (byte)(abyte0[k] + 1 & 0xff);
			if(abyte0[k] != 0)
				return;
		}
	}

	protected abstract void processCbc(byte abyte0[], int i, int j, byte abyte1[], int k)
		throws Exception;

	protected abstract void processEcb(byte abyte0[], int i, int j, byte abyte1[], int k)
		throws Exception;

	protected abstract void processCfb(byte abyte0[], int i, int j, byte abyte1[], int k)
		throws Exception;

	protected abstract void processCfb8(byte abyte0[], int i, int j, byte abyte1[], int k)
		throws Exception;

	protected abstract void processOfb(byte abyte0[], int i, int j, byte abyte1[], int k)
		throws Exception;

	protected abstract void processOfb8(byte abyte0[], int i, int j, byte abyte1[], int k)
		throws Exception;

	protected abstract void processStream(byte abyte0[], int i, int j, byte abyte1[], int k)
		throws Exception;

	protected abstract void processCtr(byte abyte0[], int i, int j, byte abyte1[], int k)
		throws Exception;
	
}
