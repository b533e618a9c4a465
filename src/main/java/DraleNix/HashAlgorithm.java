package DraleNix;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** A named hash (MD5, SHA1, ..., MD5SHA1), HMAC when a key is given; JCA first, Bouncy Castle for the rest. */
public class HashAlgorithm {
    static final Provider BC = new BouncyCastleProvider();

    protected String algorithm;
    protected byte[] key;
    private MessageDigest[] digests;
    private javax.crypto.Mac mac;
    private byte[] hash;

    public HashAlgorithm(String algorithm, byte[] key) {
        this.algorithm = algorithm;
        this.key = key;
        try {
            create();
        } catch (GeneralSecurityException e) {
            throw new HashException(101, "Unsupported algorithm: " + algorithm);
        }
    }

    static String jcaName(String name) {
        String u = name.toUpperCase();
        if (u.matches("SHA3[-_]\\d+")) return "SHA3-" + u.substring(5);
        if (u.matches("KECCAK[-_]?\\d+")) return "KECCAK-" + u.replaceAll("\\D", "");
        String n = u.replace("-", "").replace("_", "");
        if (n.startsWith("SHA512/")) return "SHA-512/" + n.substring(7);
        if (n.equals("SHA") || n.equals("SHA1")) return "SHA-1";
        if (n.startsWith("SHA")) return "SHA-" + n.substring(3);
        return n;
    }

    static MessageDigest messageDigest(String jca) throws NoSuchAlgorithmException {
        try {
            return MessageDigest.getInstance(jca);
        } catch (NoSuchAlgorithmException e) {
            return MessageDigest.getInstance(jca, BC);
        }
    }

    static javax.crypto.Mac jcaMac(String hashName) throws NoSuchAlgorithmException {
        String name = "Hmac" + jcaName(hashName).replace("-", "");
        try {
            return javax.crypto.Mac.getInstance(name);
        } catch (NoSuchAlgorithmException e) {
            return javax.crypto.Mac.getInstance(name, BC);
        }
    }

    private void create() throws GeneralSecurityException {
        hash = null;
        if (key != null) {
            mac = jcaMac(algorithm);
            // HMAC pads the key with zeros, so an empty key equals a single zero byte
            mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, mac.getAlgorithm()));
        } else if (algorithm.equalsIgnoreCase("MD5SHA1")) {
            digests = new MessageDigest[] {messageDigest("MD5"), messageDigest("SHA-1")};
        } else {
            digests = new MessageDigest[] {messageDigest(jcaName(algorithm))};
        }
    }

    public void reset() throws GeneralSecurityException {
        hash = null;
        if (mac != null) mac.reset();
        else for (MessageDigest d : digests) d.reset();
    }

    public int update(byte[] in, int off, int len, byte[] out, int outOff) {
        feed(in, off, len);
        if (out != null && (out != in || outOff != off)) System.arraycopy(in, off, out, outOff, len);
        return len;
    }

    public byte[] doFinal(byte[] in, int off, int len) {
        feed(in, off, len);
        if (mac != null) {
            hash = mac.doFinal();
        } else {
            byte[] r = new byte[0];
            for (MessageDigest d : digests) {
                byte[] h = d.digest();
                r = java.util.Arrays.copyOf(r, r.length + h.length);
                System.arraycopy(h, 0, r, r.length - h.length, h.length);
            }
            hash = r;
        }
        return ByteUtil.copyRange(in, off, len);
    }

    private void feed(byte[] in, int off, int len) {
        if (mac != null) mac.update(in, off, len);
        else for (MessageDigest d : digests) d.update(in, off, len);
    }

    public byte[] getHash() {
        return hash == null ? null : hash.clone();
    }

    public int getHashSize() {
        if (mac != null) return mac.getMacLength() * 8;
        int n = 0;
        for (MessageDigest d : digests) n += d.getDigestLength();
        return n * 8;
    }

    public byte[] computeHash(byte[] data) {
        try {
            reset();
        } catch (GeneralSecurityException e) {
            throw new HashException(e);
        }
        doFinal(data, 0, data.length);
        return getHash();
    }

    protected void setKey(byte[] key) throws GeneralSecurityException {
        this.key = key;
        create();
    }

    public byte[] digest(byte[] data) {
        return computeHash(data);
    }
}
