package DraleNix;

/** The key material of one direction of a TLS connection. */
public class CipherStateHolder {
    public CipherState state = new CipherState(0, false, false);
    byte[] clientMacKey;
    byte[] serverMacKey;
    byte[] key;
    byte[] iv;

    public boolean isReady() {
        return key != null;
    }

    public void setMacKeys(byte[] clientSecret, byte[] serverSecret) {
        clientMacKey = clientSecret;
        serverMacKey = serverSecret;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }
}
