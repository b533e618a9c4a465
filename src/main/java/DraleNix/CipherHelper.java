package DraleNix;

import javax.crypto.spec.SecretKeySpec;

/** The TLS pseudo-random functions: PRF(secret, label + seed) to length bytes (JCA HMAC and digests). */
class CipherHelper {
    private static byte[] pHash(String mac, byte[] secret, byte[] seed, int length) throws Exception {
        javax.crypto.Mac m = javax.crypto.Mac.getInstance(mac);
        m.init(new SecretKeySpec(secret.length == 0 ? new byte[1] : secret, mac));
        byte[] out = new byte[length];
        byte[] a = seed;
        for (int pos = 0; pos < length; ) {
            a = m.doFinal(a);
            m.update(a);
            byte[] block = m.doFinal(seed);
            int n = Math.min(block.length, length - pos);
            System.arraycopy(block, 0, out, pos, n);
            pos += n;
        }
        return out;
    }

    static byte[] prfSha256(byte[] secret, byte[] labelAndSeed, int length) throws Exception {
        return pHash("HmacSHA256", secret, labelAndSeed, length);
    }

    static byte[] prfSha384(byte[] secret, byte[] labelAndSeed, int length) throws Exception {
        return pHash("HmacSHA384", secret, labelAndSeed, length);
    }

    /** TLS 1.0/1.1: P_MD5 on the first half of the secret XOR P_SHA1 on the second. */
    static byte[] prfMd5Sha1(byte[] secret, byte[] labelAndSeed, int length) throws Exception {
        int half = (secret.length + 1) / 2;
        byte[] md5 = pHash("HmacMD5", ByteUtil.copyRange(secret, 0, half), labelAndSeed, length);
        byte[] sha = pHash("HmacSHA1", ByteUtil.copyRange(secret, secret.length - half, half), labelAndSeed, length);
        for (int i = 0; i < length; i++) md5[i] ^= sha[i];
        return md5;
    }

    /** SSL 3.0: MD5(secret + SHA1("A" + secret + seed)) + MD5(secret + SHA1("BB" + ...)) + ... */
    static byte[] prfSsl3(byte[] secret, byte[] seed, int length) throws Exception {
        java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
        java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-1");
        byte[] out = new byte[length];
        for (int i = 0, pos = 0; pos < length; i++) {
            for (int k = 0; k <= i; k++) sha.update((byte) ('A' + i));
            sha.update(secret);
            sha.update(seed);
            md5.update(secret);
            byte[] block = md5.digest(sha.digest());
            int n = Math.min(16, length - pos);
            System.arraycopy(block, 0, out, pos, n);
            pos += n;
        }
        return out;
    }
}
