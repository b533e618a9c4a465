package DraleNix;

import java.security.PublicKey;

/** An EdDSA public key in X.509 form. */
class EdDsaPublicKey extends EdDsaRawKey implements PublicKey {
    EdDsaPublicKey(byte[] raw, EdDsaParameterSpec spec) {
        super(raw, spec, "public");
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        return spec.publicInfo(raw);
    }
}
