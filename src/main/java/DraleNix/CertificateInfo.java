package DraleNix;

/** Details of one selected certificate. */
public class CertificateInfo {
    private byte[] payload;
    private String version = "";
    private String serialNumber = "";
    private String validFrom = "";
    private String validTo = "";
    private String issuer = "";
    private String name = "";
    private String signatureAlgorithm = "";
    private String publicKeyAlgorithm = "";
    private String publicKey = "";
    private String subject = "";
    private String thumbprintMd5 = "";
    private String thumbprintSha1 = "";
    private String thumbprintSha256 = "";
    private String extensions = "";
    private String source = "";

    public void setPayload(byte[] v) { payload = v; }
    public byte[] getPayload() { return payload; }
    public void setVersion(String v) { version = v; }
    public String getVersion() { return version; }
    public void setSerialNumber(String v) { serialNumber = v; }
    public String getSerialNumber() { return serialNumber; }
    public void setValidFrom(String v) { validFrom = v; }
    public String getValidFrom() { return validFrom; }
    public void setValidTo(String v) { validTo = v; }
    public String getValidTo() { return validTo; }
    public void setIssuer(String v) { issuer = v; }
    public String getIssuer() { return issuer; }
    public void setName(String v) { name = v; }
    public void setSignatureAlgorithm(String v) { signatureAlgorithm = v; }
    public void setPublicKeyAlgorithm(String v) { publicKeyAlgorithm = v; }
    public void setPublicKey(String v) { publicKey = v; }
    public void setSubject(String v) { subject = v; }
    public String getSubject() { return subject; }
    public void setThumbprintMd5(String v) { thumbprintMd5 = v; }
    public void setThumbprintSha1(String v) { thumbprintSha1 = v; }
    public String getThumbprintSha1() { return thumbprintSha1; }
    public void setThumbprintSha256(String v) { thumbprintSha256 = v; }
    public void setExtensions(String v) { extensions = v; }
    public String getExtensions() { return extensions; }
    public void setSource(String v) { source = v; }
}
