package DraleNix;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES: streaming CBC/GCM decryption (CipherDecryptor), or, built from a key alone, the WinZip AES-CTR
 * transform (little-endian counter from 1) applied in place.
 */
class AesCipher extends GenericCipher {
    private int keySize = 128;
    private boolean gcm;
    private int tagLength = 128;
    private int counterBits;
    private Cipher ecb;
    private final byte[] counter = new byte[16];
    private final byte[] keyStream = new byte[16];
    private int used = 16;

    AesCipher(Object owner, Object context) {
        super(owner, context);
        algorithm = "AES";
    }

    AesCipher(byte[] key) {
        this(null, null);
        try {
            ecb = Cipher.getInstance("AES/ECB/NoPadding");
            ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    public void setKeySize(int bits) {
        keySize = bits;
    }

    public void setKey(byte[] key) {
        super.setKey(java.util.Arrays.copyOf(key, keySize / 8));
    }

    public void setGcm(boolean gcm) {
        this.gcm = gcm;
    }

    public void setTagLength(int bits) {
        tagLength = bits;
    }

    public void setCounterBits(int bits) {
        counterBits = bits;
    }

    protected Cipher newCipher(byte[] iv) throws Exception {
        if (!gcm) return super.newCipher(iv);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(tagLength, iv));
        return c;
    }

    public int getBlockSize() {
        return 16;
    }

    public void process(byte[] data, int off, int len) {
        try {
            for (int i = off; i < off + len; i++) {
                if (used == 16) {
                    for (int k = 0; k < 16 && ++counter[k] == 0; k++) { }
                    ecb.doFinal(counter, 0, 16, keyStream, 0);
                    used = 0;
                }
                data[i] ^= keyStream[used++];
            }
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }
}
