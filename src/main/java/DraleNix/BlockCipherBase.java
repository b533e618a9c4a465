package DraleNix;

/**
 * Block cipher on the AbstractBlockMode framework whose subclass enciphers {@code buffer} in place
 * (processBlocks). With {@code chained} the base chains blocks CBC-style through the register {@code key}
 * (the IV); with {@code padded} finish() appends PKCS#5 padding. Forward direction only.
 */
abstract class BlockCipherBase extends AbstractBlockMode {
    protected boolean initialized;
    protected boolean chained;
    protected boolean padded;
    protected byte[] buffer;
    private int used;

    BlockCipherBase(byte[] iv, int blockSize, int outputSize, int mode, int variant) {
        super(iv == null ? new byte[blockSize] : iv, blockSize, outputSize, mode, variant);
        buffer = new byte[blockSize];
        used = blockSize;
        canEncrypt = true;
    }

    protected abstract void processBlocks() throws Exception;

    protected void processStreamForward(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        for (int i = 0; i + blockSize <= len; i += blockSize) {
            System.arraycopy(in, off + i, buffer, 0, blockSize);
            if (chained) for (int k = 0; k < blockSize; k++) buffer[k] ^= key[k];
            processBlocks();
            if (chained) System.arraycopy(buffer, 0, key, 0, blockSize);
            System.arraycopy(buffer, 0, out, outOff + i, blockSize);
        }
    }

    private void feedback(byte[] in, int off, int len, byte[] out, int outOff, boolean cfb, boolean encrypt) throws Exception {
        for (int i = 0; i < len; i++, used++) {
            if (used == blockSize) {
                System.arraycopy(key, 0, buffer, 0, blockSize);
                processBlocks();
                if (!cfb) System.arraycopy(buffer, 0, key, 0, blockSize);
                used = 0;
            }
            byte c = in[off + i];
            out[outOff + i] = (byte) (c ^ buffer[used]);
            if (cfb) key[used] = encrypt ? out[outOff + i] : c;
        }
    }

    protected void processStreamReverse(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        throw new CryptoException(101, "Decryption in this mode is not supported by this cipher.");
    }

    protected void encryptChunk(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        feedback(in, off, len, out, outOff, true, true);
    }

    protected void decryptChunk(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        feedback(in, off, len, out, outOff, true, false);
    }

    protected void encryptBlocks(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        feedback(in, off, len, out, outOff, false, true);
    }

    protected void decryptBlocks(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        feedback(in, off, len, out, outOff, false, false);
    }

    protected void processUnbuffered(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        dispatch(in, off, len, out, outOff);
    }

    public byte[] finish(byte[] in, int off, int len) throws Exception {
        return finishBlock(in, off, len);
    }

    protected byte[] finishBlock(byte[] in, int off, int len) throws Exception {
        byte[] data = ByteUtil.copyRange(in, off, len);
        if (padded && (mode == 1 || mode == 2)) {
            int pad = blockSize - len % blockSize;
            data = java.util.Arrays.copyOf(data, len + pad);
            java.util.Arrays.fill(data, len, len + pad, (byte) pad);
        }
        byte[] out = new byte[data.length];
        dispatch(data, 0, data.length, out, 0);
        return out;
    }
}
