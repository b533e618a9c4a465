package DraleNix;

import java.security.spec.X509EncodedKeySpec;

class EdDsaPublicKeySpec extends X509EncodedKeySpec {
    EdDsaPublicKeySpec(byte[] raw, EdDsaParameterSpec spec) {
        super(spec.publicInfo(raw));
    }
}
