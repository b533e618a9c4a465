package DraleNix;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/** WinZip AES keys: PBKDF2-HMAC-SHA1, 1000 rounds -> encryption key, authentication key, 2-byte verifier. */
public class AesKeyDeriver {
    private byte[] encryptionKey;
    private byte[] authenticationKey;
    private byte[] verifier;

    public void derive(byte[] password, byte[] salt, AesKeyInfo info) {
        int n = info.keyBits / 8;
        try {
            char[] pw = new char[password.length];
            for (int i = 0; i < pw.length; i++) pw[i] = (char) (password[i] & 0xff);
            byte[] all = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(pw, salt, 1000, (2 * n + 2) * 8)).getEncoded();
            encryptionKey = ByteUtil.copyRange(all, 0, n);
            authenticationKey = ByteUtil.copyRange(all, n, n);
            verifier = ByteUtil.copyRange(all, 2 * n, 2);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    public byte[] getEncryptionKey() {
        return encryptionKey;
    }

    public byte[] getAuthenticationKey() {
        return authenticationKey;
    }

    public byte[] getPasswordVerifier() {
        return verifier;
    }
}
