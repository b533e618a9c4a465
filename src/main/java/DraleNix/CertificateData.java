package DraleNix;

class CertificateData extends CertificateAsn {
}
