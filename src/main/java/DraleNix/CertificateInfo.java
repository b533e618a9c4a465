package DraleNix;

/** Details of one selected certificate; the setters keep the names Pkcs7CertStore calls them by. */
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
    public void setReturnType(String v) { serialNumber = v; }
    public String getSerialNumber() { return serialNumber; }
    public void setValidFrom(String v) { validFrom = v; }
    public String getValidFrom() { return validFrom; }
    public void setValidTo(String v) { validTo = v; }
    public String getValidTo() { return validTo; }
    public void setSchema(String v) { issuer = v; }
    public String getIssuer() { return issuer; }
    public void setLanguage(String v) { name = v; }
    public void setBody(String v) { signatureAlgorithm = v; }
    public void setRemarks(String v) { publicKeyAlgorithm = v; }
    public void setSpecificName(String v) { publicKey = v; }
    public void setAuthor(String v) { subject = v; }
    public String getSubject() { return subject; }
    public void setThumbprintMd5(String v) { thumbprintMd5 = v; }
    public void setCategory(String v) { thumbprintSha1 = v; }
    public String getThumbprintSha1() { return thumbprintSha1; }
    public void setTags(String v) { thumbprintSha256 = v; }
    public void setNote(String v) { extensions = v; }
    public String getExtensions() { return extensions; }
    public void setSource(String v) { source = v; }
}
