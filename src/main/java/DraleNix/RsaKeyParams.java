package DraleNix;

/** RSA key numbers as unsigned big-endian bytes. */
public class RsaKeyParams {
    public byte[] modulus;
    public byte[] publicExponent;
    public byte[] privateExponent;
    public byte[] primeP;
    public byte[] primeQ;
    public byte[] primeExponentP;
    public byte[] primeExponentQ;
    public byte[] crtCoefficient;
}
