package DraleNix;

class CertEntry {
    CertificateChoice certificate;
    String name;
    String source = "";
}
