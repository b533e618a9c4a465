package DraleNix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hashing straight through the platform (JCA) MessageDigest, by StreamDigest algorithm index. */
class StreamHasher {
    private static final String[] NAMES = {"SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512", "MD2", null, "MD5", null, null,
        null, null, null, null, null, null, null, "SHA3-224", "SHA3-256", "SHA3-384", "SHA3-512", "SHA-512/224", "SHA-512/256"};
    private MessageDigest digest;

    public void setAlgorithm(int algorithm) {
        try {
            digest = MessageDigest.getInstance(algorithm < NAMES.length && NAMES[algorithm] != null ? NAMES[algorithm] : "?");
        } catch (NoSuchAlgorithmException e) {
            throw new BitStreamException(101, "Unsupported algorithm");
        }
    }

    public int getHashSize() {
        return digest.getDigestLength() * 8;
    }

    public byte[] update(byte[] data, int off, int len, boolean last) {
        digest.update(data, off, len);
        return last ? digest.digest() : new byte[0];
    }
}
