package DraleNix;

interface CertificateStore {
    void addChain(int type, byte[] data, String password);

    CertificateInfo selectCertificate(String name, byte[] encoded);
}
