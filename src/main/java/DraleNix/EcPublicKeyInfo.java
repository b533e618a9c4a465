/*
 * Encodes an elliptic-curve public key as an X.509 SubjectPublicKeyInfo: an algorithm-identifier
 * sequence that names the curve, followed by the raw key bytes.
 */
package DraleNix;

/**
 * EC public key info
 */
class EcPublicKeyInfo extends Asn1Structure {

    String curveOid;
    byte[] publicKeyBytes;

    public EcPublicKeyInfo() {
        tag = 0x30; // ASN1 Sequence
    }

    @Override
    public void encode(ASN1Encoder encoder) throws CryptoException {
        ASN1Encoder algId = new ASN1Encoder();
        algId.beginSequence();
        algId.writeOid("1.2.840.10045.2.1"); // id-ecPublicKey
        algId.writeOid(curveOid);

        ASN1Encoder spki = new ASN1Encoder();

        spki.beginSequence();
        spki.writeRaw(algId.toByteArray());
        // Tag 3 is the ASN.1 BIT STRING tag, the type that holds the key bytes.
        spki.writeBytes(publicKeyBytes, 3);

        encoder.writeRaw(spki.toByteArray());
    }
}
