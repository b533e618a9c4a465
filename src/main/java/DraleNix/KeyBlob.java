package DraleNix;

/** Raw RSA key material (unsigned big-endian integers). */
class KeyBlob {
    byte[] modulus;
    byte[] publicExponent;
    byte[] primeP;
    byte[] primeQ;
    byte[] privateExponent;
}
