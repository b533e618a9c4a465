package DraleNix;

import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/** WinZip AES keys: PBKDF2-HMAC-SHA1, 1000 rounds -> encryption key, authentication key, 2-byte verifier. */
public class AesKeyDeriver {
    private byte[] encryptionKey;
    private byte[] authenticationKey;
    private byte[] verifier;

    public void derive(byte[] password, byte[] salt, AesKeyInfo info) {
        int keyLength = info.keyBits / 8;
        try {
            PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator();
            gen.init(password, salt, 1000);
            byte[] all = ((KeyParameter) gen.generateDerivedParameters((2 * keyLength + 2) * 8)).getKey();
            encryptionKey = ByteUtil.copyRange(all, 0, keyLength);
            authenticationKey = ByteUtil.copyRange(all, keyLength, keyLength);
            verifier = ByteUtil.copyRange(all, 2 * keyLength, 2);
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
