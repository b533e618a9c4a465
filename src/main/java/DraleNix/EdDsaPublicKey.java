package DraleNix;

import java.security.PublicKey;

/** An EdDSA public key in X.509 form, built without a provider. */
class EdDsaPublicKey implements PublicKey {
    private final byte[] raw;
    private final EdDsaParameterSpec spec;

    EdDsaPublicKey(byte[] raw, EdDsaParameterSpec spec) {
        if (raw.length != spec.keyLength()) throw new CryptoException(280, "Invalid EdDSA public key length.");
        this.raw = raw.clone();
        this.spec = spec;
    }

    public int getKeySize() {
        return spec.keySize;
    }

    public String getAlgorithm() {
        return "EdDSA";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        return spec.publicInfo(raw);
    }
}
