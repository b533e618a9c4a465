package DraleNix;

/** HMAC-SHA1 with a fixed key (WinZip AES authentication code). */
class HmacEngine extends Mac {
    HmacEngine(byte[] key) {
        super("SHA1", key);
    }

    public void init() {
        try {
            reset();
        } catch (java.security.GeneralSecurityException e) {
            throw new CryptoException(e);
        }
    }
}
