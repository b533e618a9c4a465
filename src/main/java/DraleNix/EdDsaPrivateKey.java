package DraleNix;

import java.security.PrivateKey;

/** An EdDSA private key (seed) in PKCS#8 form. */
class EdDsaPrivateKey extends EdDsaRawKey implements PrivateKey {
    EdDsaPrivateKey(byte[] raw, byte[] publicKey, String curveName, EdDsaParameterSpec spec) {
        super(raw, spec, "private");
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        return spec.privateInfo(raw);
    }
}
