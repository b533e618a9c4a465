package DraleNix;

/** A block transform: whole blocks in, as many bytes out. */
interface CipherTransform {
    int getBlockSize();

    int getKeySize();

    int update(byte[] in, int inOff, int len, byte[] out, int outOff) throws Exception;
}
