package DraleNix;

/**
 * Block cipher on the BlockCipherMode framework (1 ECB, 2 CBC, 3 CFB, 4 OFB, 6 CTR) whose subclass supplies
 * one forward block transform: processBlock() enciphers the work block {@code key} in place.
 * Decryption is offered where the forward transform suffices (CFB, OFB, CTR).
 */
abstract class BaseCipher extends BlockCipherMode {
    protected int variant;
    protected boolean canEncrypt;
    protected boolean canDecrypt;
    protected byte[] key;
    private byte[] register;
    private int used;

    BaseCipher(byte[] iv, int blockSize, int keySize, int mode, int padding, int feedbackBits) {
        super(iv, blockSize, keySize, mode, padding, feedbackBits);
        variant = mode;
        encrypting = true;
        key = workBlock;
        register = iv == null ? new byte[blockSize] : this.iv.clone();
        used = blockSize;
    }

    protected abstract void processBlock() throws Exception;

    public void setEncrypting(boolean encrypting) {
        this.encrypting = encrypting;
    }

    private void encipher(byte[] in, int off) throws Exception {
        System.arraycopy(in, off, key, 0, blockSize);
        processBlock();
    }

    protected void processEcb(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        if (!encrypting) throw new CryptoException(101, "Decryption in this mode is not supported by this cipher.");
        for (int i = 0; i < len; i += blockSize) {
            encipher(in, off + i);
            System.arraycopy(key, 0, out, outOff + i, blockSize);
        }
    }

    protected void processCbc(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        if (!encrypting) throw new CryptoException(101, "Decryption in this mode is not supported by this cipher.");
        for (int i = 0; i < len; i += blockSize) {
            for (int k = 0; k < blockSize; k++) register[k] ^= in[off + i + k];
            encipher(register, 0);
            System.arraycopy(key, 0, register, 0, blockSize);
            System.arraycopy(key, 0, out, outOff + i, blockSize);
        }
    }

    protected void processCfb(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        for (int i = 0; i < len; i++, used++) {
            if (used == blockSize) {
                encipher(register, 0);
                used = 0;
            }
            byte c = in[off + i];
            out[outOff + i] = (byte) (c ^ key[used]);
            register[used] = encrypting ? out[outOff + i] : c;
        }
    }

    protected void processCfb8(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        for (int i = 0; i < len; i++) {
            encipher(register, 0);
            byte c = in[off + i];
            out[outOff + i] = (byte) (c ^ key[0]);
            System.arraycopy(register, 1, register, 0, blockSize - 1);
            register[blockSize - 1] = encrypting ? out[outOff + i] : c;
        }
    }

    protected void processOfb(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        for (int i = 0; i < len; i++) {
            if (used == blockSize) {
                encipher(register, 0);
                System.arraycopy(key, 0, register, 0, blockSize);
                used = 0;
            }
            out[outOff + i] = (byte) (in[off + i] ^ key[used++]);
        }
    }

    protected void processOfb8(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        for (int i = 0; i < len; i++) {
            encipher(register, 0);
            System.arraycopy(register, 1, register, 0, blockSize - 1);
            register[blockSize - 1] = key[0];
            out[outOff + i] = (byte) (in[off + i] ^ key[0]);
        }
    }

    protected void processCtr(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        for (int i = 0; i < len; i++) {
            if (used == blockSize) {
                encipher(register, 0);
                incrementCounter(register);
                used = 0;
            }
            out[outOff + i] = (byte) (in[off + i] ^ key[used++]);
        }
    }

    protected void processStream(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
        processOfb(in, off, len, out, outOff);
    }
}
