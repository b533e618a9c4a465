package DraleNix;

import java.security.spec.PKCS8EncodedKeySpec;

class EdDsaPrivateKeySpec extends PKCS8EncodedKeySpec {
    EdDsaPrivateKeySpec(byte[] raw, EdDsaParameterSpec spec) {
        super(spec.privateInfo(raw));
    }
}
