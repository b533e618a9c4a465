package DraleNix;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** A DES key ready to encipher blocks (JDK DES). */
class DesKeyState {
    Cipher cipher;

    public void setKey(byte[] key) {
        try {
            cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }
}
