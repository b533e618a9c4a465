package DraleNix;

class EcKeyConverter {
    /** EdDSA keys of a certificate. */
    static EcKeyParams toEcKeyParams(TlsCertificate cert) {
        EcKeyParams p = new EcKeyParams();
        p.publicKey = cert.getPublicKey();
        p.privateKey = cert.getPrivateKey();
        return p;
    }

    /** ECDSA keys of a certificate. */
    static EcKeyParams toEcKeyParamsLegacy(TlsCertificate cert) {
        return toEcKeyParams(cert);
    }
}
