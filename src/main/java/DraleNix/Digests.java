package DraleNix;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

class Digests {
    static Digest createDigest(String name) throws GeneralSecurityException {
        try {
            if (name.toLowerCase().startsWith("sha3_")) return new Sha3Digest(name.substring(5));
            return new Digest(name);
        } catch (HashException e) {
            throw new NoSuchAlgorithmException(name);
        }
    }

    static Mac createMac(String name) throws GeneralSecurityException {
        try {
            return new Mac(name.substring(4), null);
        } catch (HashException e) {
            throw new NoSuchAlgorithmException(name);
        }
    }

    static int digestSize(Digest d) {
        return d.getHashSize();
    }

    static int macSize(Mac m) {
        return m.getHashSize();
    }

    static void initMac(Mac m, byte[] key) throws GeneralSecurityException {
        m.setKey(key == null ? new byte[0] : key);
    }

    static byte[] digestOf(Digest d) {
        return d.getHash();
    }

    static byte[] macOf(Mac m) {
        return m.getHash();
    }

    static DigestEngine create(String name) {
        return "RNG".equals(name) ? new DigestEngine() : null;
    }
}
