package DraleNix;

/** Stream cipher on the AbstractBlockMode framework: processBlock() XORs key stream into {@code buffer}. */
abstract class StreamCipherBase extends AbstractBlockMode {
    protected boolean active;
    protected boolean seeded;
    protected byte[] buffer;

    StreamCipherBase(byte[] iv, int blockSize, int outputSize, int mode, int variant) {
        super(iv, blockSize, outputSize, mode, variant);
        canEncrypt = true;
        canDecrypt = true;
    }

    protected abstract void processBlock() throws Exception;

    protected void processUnbuffered(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        buffer = ByteUtil.copyRange(in, off, len);
        processBlock();
        System.arraycopy(buffer, 0, out, outOff, len);
    }

    protected void processStreamForward(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        processUnbuffered(in, off, len, out, outOff);
    }

    protected void processStreamReverse(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        processUnbuffered(in, off, len, out, outOff);
    }

    protected void encryptChunk(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        processUnbuffered(in, off, len, out, outOff);
    }

    protected void decryptChunk(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        processUnbuffered(in, off, len, out, outOff);
    }

    protected void encryptBlocks(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        processUnbuffered(in, off, len, out, outOff);
    }

    protected void decryptBlocks(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        processUnbuffered(in, off, len, out, outOff);
    }

    public byte[] finish(byte[] in, int off, int len) throws Exception {
        return finishBlock(in, off, len);
    }

    protected byte[] finishBlock(byte[] in, int off, int len) throws Exception {
        byte[] out = new byte[len];
        processUnbuffered(in, off, len, out, 0);
        return out;
    }
}
