package DraleNix;

public class FunctionAttributes {
    private String product = "";
    private String client = "";
    private String user = "";
    private String charType = "";
    private String destination = "";
    private String kernelRelease = "";
    private String ipAddress = "";
    private String systemId = "";
    private String sapRelease = "";
    private String language = "";
    private String host = "";
    private String codePage = "";

    public void reset() {
        product = client = user = charType = destination = kernelRelease = "";
        ipAddress = systemId = sapRelease = language = host = codePage = "";
    }

    public void setProduct(String s) { product = s; }
    public String getClient() { return client; }
    public void setClient(String s) { client = s; }
    public String getUser() { return user; }
    public void setUser(String s) { user = s; }
    public void setCharType(String s) { charType = s; }
    public void setDestination(String s) { destination = s; }
    public void setKernelRelease(String s) { kernelRelease = s; }
    public void setIpAddress(String s) { ipAddress = s; }
    public String getSystemId() { return systemId; }
    public void setSystemId(String s) { systemId = s; }
    public String getSapRelease() { return sapRelease; }
    public void setSapRelease(String s) { sapRelease = s; }
    public void setLanguage(String s) { language = s; }
    public void setHost(String s) { host = s; }
    public void setCodePageText(String s) { codePage = s; }

    public int getCodePage() {
        return RfcBase.parseNumber(codePage);
    }
}
