package DraleNix;

/** The encoded bytes a thumbprint (SHA-1) is taken of. */
class DigestSource {
    byte[] data = new byte[0];

    public void load(byte[] encoded) {
        data = encoded;
    }
}
