package DraleNix;

interface BlockMode {
    boolean canEncryptCheck();

    boolean canDecryptCheck();

    int getBlockSize();

    int getOutputSize();

    int processBytes(byte[] in, int inOffset, int inLength, byte[] out, int outOffset) throws Exception;

    byte[] finish(byte[] in, int inOffset, int inLength) throws Exception;
}
