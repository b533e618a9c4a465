package DraleNix;

import java.security.PrivateKey;

/** An EdDSA private key (seed) in PKCS#8 form, built without a provider. */
class EdDsaPrivateKey implements PrivateKey {
    private final byte[] raw;
    private final byte[] publicKey;
    private final String curveName;
    private final EdDsaParameterSpec spec;

    EdDsaPrivateKey(byte[] raw, byte[] publicKey, String curveName, EdDsaParameterSpec spec) {
        if (raw.length != spec.keyLength()) throw new CryptoException(280, "Invalid EdDSA private key length.");
        this.raw = raw.clone();
        this.publicKey = publicKey;
        this.curveName = curveName;
        this.spec = spec;
    }

    public int getKeySize() {
        return spec.keySize;
    }

    public String getAlgorithm() {
        return "EdDSA";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        return spec.privateInfo(raw);
    }
}
