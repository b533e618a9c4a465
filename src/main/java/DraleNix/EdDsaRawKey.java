package DraleNix;

import java.security.Key;

/** The raw bytes of an EdDSA public or private key, built without a provider. */
abstract class EdDsaRawKey implements Key {
    final byte[] raw;
    final EdDsaParameterSpec spec;

    EdDsaRawKey(byte[] raw, EdDsaParameterSpec spec, String kind) {
        if (raw.length != spec.keyLength()) throw new CryptoException(280, "Invalid EdDSA " + kind + " key length.");
        this.raw = raw.clone();
        this.spec = spec;
    }

    public int getKeySize() {
        return spec.keySize;
    }

    public String getAlgorithm() {
        return "EdDSA";
    }
}
