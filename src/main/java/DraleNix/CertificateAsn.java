package DraleNix;

/** An X.509 Certificate (SEQUENCE), kept as encoded. */
class CertificateAsn extends AsnElement {
    CertificateAsn() {
        tag = 0x30;
    }
}
