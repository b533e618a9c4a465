package DraleNix;

/** Properties of a negotiated cipher suite: PRF hash and export RSA key exchange. */
public class CipherState {
    final int suite;
    final boolean sha384;
    final boolean exportRsa;

    public CipherState(int suite, boolean sha384, boolean exportRsa) {
        this.suite = suite;
        this.sha384 = sha384;
        this.exportRsa = exportRsa;
    }

    /** 0 MD5+SHA1 before TLS 1.2, else 1 SHA-256 or 2 SHA-384. */
    public int getHashIndex(int protocolVersion) {
        return protocolVersion < 771 ? 0 : sha384 ? 2 : 1;
    }

    /** Whether the suite exchanges keys with an ephemeral 512-bit (export) RSA key. */
    public boolean isExportRsa() {
        return exportRsa;
    }
}
