package DraleNix;

import java.nio.charset.StandardCharsets;

class TlsConstants {
    static final byte[] CLIENT_CERT_VERIFY = "TLS 1.3, client CertificateVerify".getBytes(StandardCharsets.US_ASCII);
    static final byte[] SERVER_CERT_VERIFY = "TLS 1.3, server CertificateVerify".getBytes(StandardCharsets.US_ASCII);
    static final byte[] CLIENT_LABEL_SSL3 = {0x43, 0x4c, 0x4e, 0x54};
    static final byte[] SERVER_LABEL_SSL3 = {0x53, 0x52, 0x56, 0x52};
    static final byte[] CLIENT_LABEL_LEGACY = "client finished".getBytes(StandardCharsets.US_ASCII);
    static final byte[] SERVER_LABEL_LEGACY = "server finished".getBytes(StandardCharsets.US_ASCII);

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Hash of a TLS SignatureScheme: 0x0804-0x0806/0x0809-0x080b by their low byte, others by the high byte. */
    static String getHashAlgorithmName(int scheme) {
        int hi = scheme >> 8, lo = scheme & 0xff;
        if (hi == 8) return lo == 5 || lo == 10 ? "SHA384" : lo == 6 || lo == 11 ? "SHA512" : "SHA256";
        switch (hi) {
            case 1: return "MD5";
            case 2: return "SHA1";
            case 3: return "SHA224";
            case 4: return "SHA256";
            case 5: return "SHA384";
            case 6: return "SHA512";
            default: throw new CryptoException(276, "Unsupported signature scheme " + scheme + ".");
        }
    }
}
