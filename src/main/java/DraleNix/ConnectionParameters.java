/*
 * Holds connection logon and routing settings, each text value in its own TextBuffer, and renders
 * them with appendParameters as a space-separated KEY=value string. Both constructors start with
 * every buffer empty, connection type 0, SNC off, SNC QOP at -1, system number text "00" and
 * language "EN". appendParameters chooses between user/password logon and certificate logon, and
 * between addressing by system number and addressing by message server. It adds SNC entries only
 * when SNC is enabled, and leaves out any text entry whose value is empty.
 */
package DraleNix;

public class ConnectionParameters {

    public static final int DEFAULT_PROTOCOL_VERSION = 432;
    public static final String DEFAULT_LANGUAGE = "EN";

    /**
     * Error code used by setConnectionType when it rejects a value outside the known types.
     */
    public static final int ERROR_INVALID_CONNECTION_TYPE = 817;

    /**
     * The valid types are the contiguous range 0 to 4, and setConnectionType checks against the
     * first and last of them, so any new type has to keep the range contiguous or the check must
     * change.
     */
    public static final int CONNECTION_TYPE_NETWEAVER = 0;
    public static final int CONNECTION_TYPE_CLASSIC = 1;
    public static final int CONNECTION_TYPE_CLASSIC_UNICODE = 2;
    public static final int CONNECTION_TYPE_SOAP = 3;
    public static final int CONNECTION_TYPE_JCO = 4;

    TextBuffer client;
    TextBuffer destination;
    TextBuffer gwHost;
    TextBuffer gwServ;
    TextBuffer asHost;
    TextBuffer password;

    /**
     * The numeric system number is mirrored as two-digit text in systemNumber. Change it only
     * through setSapSystemNumber so that the two stay in step.
     */
    int sapSystemNumber;
    TextBuffer user;
    TextBuffer msHost;

    TextBuffer msServ;

    TextBuffer group;

    TextBuffer r3Name;

    TextBuffer sncMyName;
    TextBuffer sncPartnerName;
    TextBuffer sncLib;

    TextBuffer language;
    TextBuffer logonName;

    TextBuffer ssoTicket;
    TextBuffer systemNumber;
    TextBuffer certificate;
    TextBuffer sncMode;
    TextBuffer sapRouter;
    int connectionType;
    /**
     * When true, appendParameters adds SNC_MODE=1 and the three SNC name entries.
     */
    private boolean sncEnabled;
    private String jcoType = "";
    /**
     * -1 means unset, in which case no SNC_QOP entry is written.
     */
    private int sncQop;

    /**
     * Throws NullPointerException for a null argument, and every empty-value check in
     * appendQuotedParam goes through here.
     */
    public int lengthOf(final String s) {
        return s.length();
    }

    public ConnectionParameters() {
        client = new TextBuffer();
        destination = new TextBuffer();
        gwHost = new TextBuffer();
        gwServ = new TextBuffer();
        asHost = new TextBuffer();
        password = new TextBuffer();
        user = new TextBuffer();
        language = new TextBuffer();
        logonName = new TextBuffer();
        msHost = new TextBuffer();
        msServ = new TextBuffer();
        group = new TextBuffer();
        r3Name = new TextBuffer();
        sncMyName = new TextBuffer();
        sncPartnerName = new TextBuffer();
        sncLib = new TextBuffer();
        ssoTicket = new TextBuffer();
        systemNumber = new TextBuffer();
        certificate = new TextBuffer();
        sncMode = new TextBuffer();
        sapRouter = new TextBuffer();
        connectionType = CONNECTION_TYPE_NETWEAVER;
        sncEnabled = false;
        sncQop = -1;
        // Called only after systemNumber has been created, because it writes into that buffer and
        // produces "00" for zero.
        setSapSystemNumber(0);
        language.set(DEFAULT_LANGUAGE);
    }

    /**
     * Applies the same defaults as the no-argument constructor and then stores the four given
     * values.
     */
    public ConnectionParameters(final String destination, final String client, final String user, final String password) {
        this.client = new TextBuffer();
        this.destination = new TextBuffer();
        gwHost = new TextBuffer();
        gwServ = new TextBuffer();
        asHost = new TextBuffer();
        this.password = new TextBuffer();
        this.user = new TextBuffer();
        language = new TextBuffer();
        logonName = new TextBuffer();
        msHost = new TextBuffer();
        msServ = new TextBuffer();
        group = new TextBuffer();
        r3Name = new TextBuffer();
        sncMyName = new TextBuffer();
        sncPartnerName = new TextBuffer();
        sncLib = new TextBuffer();
        ssoTicket = new TextBuffer();
        systemNumber = new TextBuffer();
        certificate = new TextBuffer();
        sncMode = new TextBuffer();
        sapRouter = new TextBuffer();
        connectionType = CONNECTION_TYPE_NETWEAVER;
        sncEnabled = false;
        sncQop = -1;
        this.destination.set(destination);
        this.client.set(client);
        this.user.set(user);
        this.password.set(password);
        setSapSystemNumber(0);
        language.set(DEFAULT_LANGUAGE);
    }

    public String getClient() {
        return client.get();
    }

    public String getDestination() {
        return destination.get();
    }

    public String getGwHost() {
        return gwHost.get();
    }

    public String getGwServ() {
        return gwServ.get();
    }

    public String getAsHost() {
        return asHost.get();
    }

    public String getPassword() {
        return password.get();
    }

    public int getSapSystemNumber() {
        return sapSystemNumber;
    }

    public String getSystemNumber() {
        return systemNumber.get();
    }

    public String getUser() {
        return user.get();
    }

    public String getLanguage() {
        return language.get();
    }

    public String getLogonName() {
        return logonName.get();
    }

    public int getConnectionType() {
        return connectionType;
    }

    public String getMsHost() {
        return msHost.get();
    }

    public String getGroup() {
        return group.get();
    }

    public String getR3Name() {
        return r3Name.get();
    }

    public String getSncMyName() {
        return sncMyName.get();
    }

    public String getSncPartnerName() {
        return sncPartnerName.get();
    }

    public String getSncLib() {
        return sncLib.get();
    }

    public String getCertificate() {
        return certificate.get();
    }

    public String getSapRouter() {
        return sapRouter.get();
    }

    public boolean isSncEnabled() {
        return sncEnabled;
    }

    public int getSncQop() {
        return sncQop;
    }

    public String getMsServ() {
        return msServ.get();
    }

    public String getSsoTicket() {
        return ssoTicket.get();
    }

    /**
     * If the certificate text converts to a non-empty byte array, that array's text form is used,
     * and otherwise the stored text is used as it is. When both PEM markers are present, only the
     * text between them is kept. For example, "-----BEGIN CERTIFICATE-----\nABC\n-----END
     * CERTIFICATE-----" gives "\nABC". If either marker is missing, the whole text is kept.
     */
    public String getX509Cert() {
        String x509cert = "";
        byte[] cert = RfcValueConverter.toBytes(certificate.get());

        if (cert.length > 0) {
            x509cert = RfcValueConverter.toText(cert);
        } else {
            x509cert = certificate.get();
        }

        String begin = "-----BEGIN CERTIFICATE-----";
        String end = "-----END CERTIFICATE-----";
        int beginIndex = x509cert.indexOf(begin);
        // Subtracting one drops the single character just before the END marker, such as the
        // newline in the example above.
        int endIndex = x509cert.indexOf(end) - 1;

        if (beginIndex >= 0 && endIndex >= 0) {
            x509cert = x509cert.substring(beginIndex + begin.length(), endIndex);
        }

        // CRLF is replaced first so that each CRLF pair becomes one LF rather than two.
        x509cert = x509cert.replace("\r\n", "\n").replace("\r", "\n");
        return x509cert;
    }

    /**
     * This setter and the text setters below return whatever TextBuffer.set returns for their
     * buffer.
     */
    public int setClient(final String client) throws RfcException {
        return this.client.set(client);
    }

    public int setDestination(final String destination) throws RfcException {
        return this.destination.set(destination);
    }

    public int setGwHost(final String gwHost) throws RfcException {
        return this.gwHost.set(gwHost);
    }

    public int setGwServ(final String gwServ) throws RfcException {
        return this.gwServ.set(gwServ);
    }

    public int setAsHost(final String asHost) throws RfcException {
        return this.asHost.set(asHost);
    }

    public int setPassword(final String password) throws RfcException {
        return this.password.set(password);
    }

    public int setUser(final String user) throws RfcException {
        return this.user.set(user);
    }

    public int setLanguage(final String language) throws RfcException {
        return this.language.set(language);
    }

    public int setLogonName(final String logonName) throws RfcException {
        return this.logonName.set(logonName);
    }

    public int setMsHost(final String msHost) throws RfcException {
        return this.msHost.set(msHost);
    }

    public int setGroup(final String group) throws RfcException {
        return this.group.set(group);
    }

    public int setR3Name(final String r3Name) throws RfcException {
        return this.r3Name.set(r3Name);
    }

    public int setSncMyName(final String sncMyName) throws RfcException {
        return this.sncMyName.set(sncMyName);
    }

    public int setSncPartnerName(final String sncPartnerName) throws RfcException {
        return this.sncPartnerName.set(sncPartnerName);
    }

    public int setSncLib(final String sncLib) throws RfcException {
        return this.sncLib.set(sncLib);
    }

    public int setMsServ(final String msServ) throws RfcException {
        return this.msServ.set(msServ);
    }

    public int setSsoTicket(final String ssoTicket) throws RfcException {
        return this.ssoTicket.set(ssoTicket);
    }

    public int setCertificate(final String certificate) throws RfcException {
        return this.certificate.set(certificate);
    }

    public int setSapRouter(final String sapRouter) throws RfcException {
        return this.sapRouter.set(sapRouter);
    }

    /**
     * The flag, jcoType and QOP setters always return 0.
     */
    public int setSncEnabled(final boolean sncEnabled) throws RfcException {
        this.sncEnabled = sncEnabled;
        return 0;
    }

    public String getJcoType() {
        return jcoType;
    }

    public int setJcoType(final String jcoType) {
        this.jcoType = jcoType;
        return 0;
    }

    public int setSncQop(final int sncQop) throws RfcException {
        this.sncQop = sncQop;
        return 0;
    }

    /**
     * Pads single values with a leading zero, so 5 becomes "05", while 12 stays "12".
     */
    public int setSapSystemNumber(final int sapSystemNumber) throws RfcException {
        this.sapSystemNumber = sapSystemNumber;
        systemNumber.set(sapSystemNumber > 9 ? "" : "0");
        systemNumber.append(sapSystemNumber);
        return 0;
    }

    public int setConnectionType(final int connectionType) throws RfcException {
        // Out-of-range values throw before the assignment, so the previous connection type stays
        // in place.
        if (connectionType < CONNECTION_TYPE_NETWEAVER || connectionType > CONNECTION_TYPE_JCO) {
            throw new RfcException(ERROR_INVALID_CONNECTION_TYPE, "Invalid connection type value.");
        }

        this.connectionType = connectionType;
        return 0;
    }

    /**
     * Resets only the basic logon and routing fields and returns language to "EN". It leaves
     * logonName, the certificate, the SAP router, every SNC setting, the connection type and
     * jcoType as they were.
     */
    public int clear() {
        client.clear();
        destination.clear();
        gwHost.clear();
        gwServ.clear();
        asHost.clear();
        password.clear();
        setSapSystemNumber(0);
        user.clear();
        msHost.clear();
        msServ.clear();
        group.clear();
        r3Name.clear();
        language.set(DEFAULT_LANGUAGE);
        ssoTicket.clear();
        return 0;
    }

    /**
     * Unlike the text variants, this appends even a zero value, as " NAME=value".
     */
    private int appendIntParam(final TextBuffer text, final String name, final int value) {
        text.append(' ');
        text.append(name);
        text.append('=');
        text.append(value);
        return 0;
    }

    private int appendStringParam(final TextBuffer text, final String name, final String value) {
        return appendQuotedParam(text, name, value, false);
    }

    /**
     * An empty value adds nothing, not even the name. When quoted is true, the value is wrapped in
     * double quotes as it stands.
     */
    private int appendQuotedParam(final TextBuffer text, final String name, final String value, final boolean quoted) {
        if (lengthOf(value) == 0) {
            return 0;
        }
        text.append(' ');
        text.append(name);
        text.append('=');
        if (quoted) {
            text.append('"');
        }
        text.append(value);
        if (quoted) {
            text.append('"');
        }
        return 0;
    }

    public int appendParameters(final TextBuffer buffer) {
        return appendParameters(buffer, false);
    }

    /**
     * Clears the buffer and always starts it with the fixed text "TYPE=3 ", whatever
     * connectionType holds. Each entry adds its own leading space, so for client 800, user U,
     * password P and the default language and system number, the result is "TYPE=3  CLIENT=800
     * LANG=EN USER=U PASSWD=P SYSNR=00".
     */
    public int appendParameters(final TextBuffer buffer, final boolean getSso2) {
        buffer.clear();
        buffer.set("TYPE=3 ");
        appendStringParam(buffer, "CLIENT", getClient());
        appendStringParam(buffer, "LANG", getLanguage());
        appendStringParam(buffer, "DEST", getDestination());
        appendStringParam(buffer, "GWHOST", getGwHost());
        appendStringParam(buffer, "GWSERV", getGwServ());
        appendStringParam(buffer, "ASHOST", getAsHost());
        appendStringParam(buffer, "SAPROUTER", getSapRouter());
        // A non-empty certificate replaces the USER, PASSWD and SSO entries with a single X509CERT
        // entry.
        if (lengthOf(getCertificate()) == 0) {
            appendStringParam(buffer, "USER", getUser());
            appendStringParam(buffer, "PASSWD", getPassword());

            // When getSso2 is true, GETSSO2=1 is sent in place of any stored SSO ticket.
            if (getSso2) {
                appendStringParam(buffer, "GETSSO2", "1");
            } else {
                appendStringParam(buffer, "MYSAPSSO2", getSsoTicket());
            }
        } else {
            appendStringParam(buffer, "X509CERT", getX509Cert());
        }

        // With no message server host, the system number is sent. Otherwise the message server
        // entries are sent, with GROUP quoted.
        if (lengthOf(getMsHost()) == 0) {
            appendStringParam(buffer, "SYSNR", getSystemNumber());
        } else {
            appendStringParam(buffer, "MSHOST", getMsHost());
            appendStringParam(buffer, "R3NAME", getR3Name());
            appendQuotedParam(buffer, "GROUP", getGroup(), true);
            appendStringParam(buffer, "MSSERV", getMsServ());
        }

        // SNC_MODE is always written as 1 here, independent of the sncMode text field.
        if (isSncEnabled()) {
            appendIntParam(buffer, "SNC_MODE", 1);
            if (getSncQop() != -1) {
                appendIntParam(buffer, "SNC_QOP", getSncQop());
            }

            appendQuotedParam(buffer, "SNC_MYNAME", getSncMyName(), true);
            appendQuotedParam(buffer, "SNC_PARTNERNAME", getSncPartnerName(), true);
            appendQuotedParam(buffer, "SNC_LIB", getSncLib(), true);
        }
        return 0;
    }
}
