package DraleNix;

/** PKCS#6 ExtendedCertificate ([0] IMPLICIT), kept as encoded. */
class ExtendedCertificateAsn extends AsnElement {
    ExtendedCertificateAsn() {
        tag = 0xa0;
    }
}
