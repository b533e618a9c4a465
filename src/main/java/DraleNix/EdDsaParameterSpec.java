package DraleNix;

import java.security.spec.AlgorithmParameterSpec;

/** Ed25519 (key size 255, OID 1.3.101.112) or Ed448 (448, OID 1.3.101.113). */
class EdDsaParameterSpec implements AlgorithmParameterSpec {
    final int keySize;

    EdDsaParameterSpec(int keySize) {
        this.keySize = keySize;
    }

    String oid() {
        return EdDsaKey.curveOid(keySize == 448 ? 4 : 3);
    }

    int keyLength() {
        return keySize == 448 ? 57 : 32;
    }

    /** SubjectPublicKeyInfo of a raw public key. */
    byte[] publicInfo(byte[] raw) {
        AsnEncoder alg = new AsnEncoder();
        alg.beginSequence();
        alg.writeOid(oid());
        AsnEncoder spki = new AsnEncoder();
        spki.beginSequence();
        spki.writeRaw(alg.toByteArray());
        spki.writeBytes(raw, 3);
        return spki.toByteArray();
    }

    /** PKCS#8 PrivateKeyInfo of a raw private key (seed). */
    byte[] privateInfo(byte[] raw) {
        AsnEncoder alg = new AsnEncoder();
        alg.beginSequence();
        alg.writeOid(oid());
        AsnEncoder seed = new AsnEncoder();
        seed.writeOctets(raw);
        AsnEncoder p8 = new AsnEncoder();
        p8.beginSequence();
        p8.writeInteger(0, 2);
        p8.writeRaw(alg.toByteArray());
        p8.writeOctets(seed.toByteArray());
        return p8.toByteArray();
    }
}
