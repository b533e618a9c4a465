package DraleNix;

/** This class provides various block modes for block ciphers. */
abstract class AbstractBlockMode implements BlockMode {
	/* Flag that tells us whether we can encrypt */
      protected boolean canEncrypt = false;
    /* Flag that tells us whether we can decrypt */
    protected boolean canDecrypt = false;
    /* Block size */
    protected int blockSize = 0;
    /* Output block size */
    protected int outputBlockSize = 0;
    /* Input buffer */
    protected byte[] inputBuffer = null;
    /* Secret key */
    protected byte[] key = null;
    /* Mode of operation: 1=reverse, 2=forward, 3 and 4=direction dependent, 
    	5=buffered reverse */
    protected int mode = 2;
    /* Variant */
    protected int variant = 1;
    /* 
     * True-- process the whole input at once.
     * False-- process block by block.
     */
	protected boolean streamMode = false;
	/* Cipher buffered input */
    protected byte[] bufferedInput = null;
    /* Number of cipher buffered bytes */
    protected int bufferedLength = 0;
    /* Flag for direction forward or inverse */
	protected boolean forward = true;
	
    /**
     * The key is cloned, so later changes to the caller's array do not reach this object. The
     * buffered input holds two blocks because bufferData keeps up to 2 * blockSize bytes back.
     */
    protected AbstractBlockMode(byte[] key, int size, int outputSize, int mode, int variant) {
        this.blockSize = size;
        this.outputBlockSize = outputSize;
        this.mode = mode;
        this.variant = variant;
        this.key = (key == null) ? null : key.clone();
        this.inputBuffer = new byte[this.blockSize];
        
        // used for block-wise reversing
    	this.bufferedInput = new byte[this.blockSize * 2];
        this.bufferedLength = 0;
        this.forward = true;
    }
	
	/** @see BlockMode#canEncryptCheck() */
	@Override
	public boolean canEncryptCheck() {
		return canEncrypt;
	}
	
	/** @see BlockMode#canDecryptCheck() */
	@Override
	public boolean canDecryptCheck() {
		return canDecrypt;
	}
	
	/** @see BlockMode#getBlockSize() */
	@Override
	public int getBlockSize() {
		return blockSize;
	}
	
	/** @see BlockMode#getOutputSize() */
	@Override
	public int getOutputSize() {
		return outputBlockSize;
	}
	
	/** sets encryption direction */
	public void setForward(boolean forward) {
		this.forward = forward;
	}
	
	/** @see BlockMode#processBytes(byte[], int, int, byte[], int) */
	@Override
	public int processBytes(byte[] in, int inOffset, int inLength, 
		byte[] out, int outOffset) throws Exception {
		// The output is checked against inLength as well, so the output must have room for as many
		// bytes as the input.
		if (inOffset + inLength > in.length) {
			throw new Exception("Input offset and length combination goes beyond bounds of array.");
		}
		if (outOffset + inLength > out.length) {
			throw new Exception("Output offset and length combination goes beyond bounds of array.");
		}
		
		// Stream mode processes all of the input in one call and reports all of it as consumed.
		if (streamMode) {
			processUnbuffered(in, inOffset, inLength, out, outOffset);
			return inLength;
		} else {
			// Modes 1 and 2 get whole blocks only. For example, blockSize 8 and inLength 20 give
			// 16; the other 4 bytes are not consumed, and the return value says so. Modes 3, 4 and
			// 5 get the full length.
			if (mode != 4 && mode != 3 && mode != 5) {
				inLength = (inLength / blockSize) * blockSize;
			}
			return dispatch(in, inOffset, inLength, out, outOffset);
		}
	}
	
	/**
	 * Returns the number of bytes handled. Mode 5 reports what bufferData processed; every other
	 * mode reports inLength.
	 */
	public int dispatch(byte[] in, int inOffset, int inLength, 
		byte[] out, int outOffset) throws Exception {
		if (mode == 2) {
			processStreamForward(in, inOffset, inLength, out, outOffset);
		} else if (mode == 1) {
			processStreamReverse(in, inOffset, inLength, out, outOffset);
		} else if (mode == 3) {
			if (forward) {
				encryptChunk(in, inOffset, inLength, out, outOffset);
			} else {
				decryptChunk(in, inOffset, inLength, out, outOffset);
			}
		} else if (mode == 4) {
			if (forward) {
				encryptBlocks(in, inOffset, inLength, out, outOffset);
			} else {
				decryptBlocks(in, inOffset, inLength, out, outOffset);
			}
		} else if (mode == 5) { // buffered reverse
			return bufferData(in, inOffset, inLength, out, outOffset);
		}
		return inLength;
	}
	
	/** @see BlockMode#finish(byte[], int, int) */
	@Override
	public abstract byte[] finish(byte[] in, int inOffset, int inLength) throws Exception;
	
    /** Finishes processing of the given final block. */
    protected abstract byte[] finishBlock(byte[] in, int inOffset, int inLength) throws Exception;

    
    /**
     * Processes whole blocks while more than two blocks are held, and always keeps up to 2 *
     * blockSize bytes back. Example with blockSize 8, 10 bytes buffered and 20 new bytes: 30 > 16
     * gives 8, 22 > 16 gives 16, then 14 <= 16 stops. So 16 bytes are processed and 14 are kept.
     * The returned count can include bytes buffered by earlier calls.
     */
    protected int bufferData(byte[] in, int inOffset, int inLength, 
		byte[] out, int outOffset) throws Exception {
		int toBeProcessed = 0;
		while (bufferedLength + inLength - toBeProcessed > 2 * blockSize) {
			toBeProcessed += blockSize;
		}
		
		// copy the needed data
		if (toBeProcessed > 0) {
			// Joins the buffered bytes and the new bytes so that processStreamReverse reads one
			// contiguous range.
			byte[] data = new byte[bufferedLength + inLength];
			System.arraycopy(bufferedInput, 0, data, 0, bufferedLength);
			System.arraycopy(in, inOffset, data, bufferedLength, inLength);
			processStreamReverse(data, 0, toBeProcessed, out, outOffset);
			
			// save the left-over data
			bufferedLength = data.length - toBeProcessed;
			// The leftover is at most 2 * blockSize, so it fits in bufferedInput.
			System.arraycopy(data, toBeProcessed, bufferedInput, 0, bufferedLength);
		} else {
			// Here the total is at most 2 * blockSize, so appending cannot overflow the buffer.
			System.arraycopy(in, inOffset, bufferedInput, bufferedLength, inLength);
			bufferedLength += inLength;
		}
		return toBeProcessed;
	}
	
	/** Processes data in mode 2 */
    protected abstract void processStreamForward(byte[] in, int inOffset, int inLength, 
    	byte[] out, int outOffset) throws Exception;
    /** Processes data in mode 1 */
    protected abstract void processStreamReverse(byte[] in, int inOffset, int inLength, 
    	byte[] out, int outOffset) throws Exception;
    /** Processes data in mode 3, forward direction */
    protected abstract void encryptChunk(byte[] in, int inOffset, int inLength, 
    	byte[] out, int outOffset) throws Exception;
    /** Processes data in mode 3, inverse direction */
    protected abstract void decryptChunk(byte[] in, int inOffset, int inLength, 
    	byte[] out, int outOffset) throws Exception;
    /** Processes data in mode 4, forward direction */
    protected abstract void encryptBlocks(byte[] in, int inOffset, int inLength, 
    	byte[] out, int outOffset) throws Exception;
    /** Processes data in mode 4, inverse direction */
    protected abstract void decryptBlocks(byte[] in, int inOffset, int inLength, 
    	byte[] out, int outOffset) throws Exception;
    /** Processes data, one entire chunk at a time. */
	protected abstract void processUnbuffered(byte[] in, int inOffset, int inLength, 
		byte[] out, int outOffset) throws Exception;
}
