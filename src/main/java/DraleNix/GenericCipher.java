package DraleNix;

import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Streaming CBC decryption with PKCS#7 padding; this one Triple-DES, subclasses DES and AES (JCA). */
class GenericCipher {
    protected String algorithm = "DESede";
    protected byte[] key;
    protected Cipher cipher;

    GenericCipher(Object owner, Object context) {
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    protected Cipher newCipher(byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
        return c;
    }

    /** Starts a new message with this IV; null or empty is ignored. */
    public void update(byte[] iv) {
        if (iv == null || iv.length == 0) return;
        try {
            cipher = newCipher(iv);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    public byte[] process(byte[] data, boolean last) {
        try {
            byte[] r = last ? cipher.doFinal(data) : cipher.update(data);
            return r == null ? new byte[0] : r;
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }
}
