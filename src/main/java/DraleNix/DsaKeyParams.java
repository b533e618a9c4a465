package DraleNix;

/** DSA key numbers as unsigned big-endian bytes. */
public class DsaKeyParams {
    public byte[] p;
    public byte[] q;
    public byte[] g;
    public byte[] x;
    public byte[] y;
}
