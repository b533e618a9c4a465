package DraleNix;

/** HMAC-SHA1 with a fixed key (WinZip AES authentication code). */
class HmacEngine extends Mac {
    HmacEngine(byte[] key) {
        super("SHA1", key);
    }

    public void init() throws java.security.GeneralSecurityException {
        reset();
    }
}
