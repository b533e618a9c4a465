/*
 * Configures and opens an SAP RFC connection from ApiContext settings, and acts as a listener for
 * that connection. connect creates a new SapRfcConnection, passing this object. It turns the
 * settings into text config entries and ConnectionParameters and adds firewall and proxy entries.
 * It then connects through Host or MessageServer, or only records an RFC URL. Callbacks record
 * status into hasError, errorCode and errorMessage and send log text to a file logger; parameter
 * bytes go to empty hooks. Helpers set string parameters, split WHERE text into 72-character lines
 * and name field type codes.
 */
package DraleNix;

public class SapSession extends SapClientBase implements ResultListener {
  /** An SAP client connection. */
  protected SapRfcConnection connection = null;

  /** Set once the connection reports a status through the listener. */
  protected boolean hasError = false;

  /** Last status code and message reported by the connection. */
  protected int errorCode = 0;
  protected String errorMessage = "";

  /* properties used by the logging bits */
  protected String logFile = "";
  /**
   * Put in front of each line that writeText logs; connect sets it from the connectionId setting.
   */
  protected String connectionId = "";
  /**
   * Defaults to 1. writeText logs only at 2 or more, and connect adds raw-data logging only above
   * 2.
   */
  protected int verbosity = 1;
  /**
   * Stays empty unless connect finds a non-blank charset setting.
   */
  protected String charset = "";

  /**
   * Holds the settings passed to the most recent connect call.
   */
  protected ApiContext config = null;

  /**
   * Set the verbosity and logFile parameters based on config settings.
   */
  protected void applyLogConfig(ApiContext config) throws FormatException {
    // A blank setting leaves the field as it was, so a reused session keeps its earlier log file
    // and verbosity unless the new settings replace them.
    if (!StringUtil.isBlank(config.get("logfile"))) {
      logFile = config.get("logfile");
    }
    if (!StringUtil.isBlank(config.get("verbosity"))) {
      verbosity = StringUtil.parseInt(config.get("verbosity"));
    }

  }


  /**
   * Configures the SAP connection from the given settings and opens it for Host or MessageServer logins.
   */
  protected void connect(ApiContext config) throws FormatException {
    this.config = config;
    // Cleared here so that hasError reflects only statuses reported from this connect onward.
    hasError = false;

    // Each connect builds a fresh connection object and stores it in the field, replacing any
    // earlier one.
    connection = new SapRfcConnection(this, new Object());
    connection.reset();

    // Read before connecting, so log lines written during the later connect call carry this id.
    connectionId = config.get("connectionId");

    // Configure logging, if applicable.
    applyLogConfig(config);

    // LogSapData is parsed with a default of true. Performance logging also needs a log file, and
    // raw-data logging also needs verbosity above 2. For example, verbosity 3 adds LogRawData and
    // verbosity 2 does not.
    boolean logSapData = StringUtil.parseBoolean(config.get("LogSapData"), true);
    if (!StringUtil.isBlank(logFile) && logSapData) {
      connection.addConfigEntry("LogPerformanceData=true");
      if (!StringUtil.isBlank(config.get("verbosity")) && StringUtil.parseIntOrDefault(config.get("verbosity"), 1) > 2) {
        connection.addConfigEntry("LogRawData=True");
      }
    }
    if (logSapData) {
      // Structure-parse logging depends only on LogSapData, even when no log file is set.
      connection.addConfigEntry("LogStructureParse=True");
    }

    String recordFile = config.get("RecordToFile");
    if (!StringUtil.isBlank(recordFile)) {
      // The file name is wrapped in double quotes inside the entry text, as the SNC and
      // message-server entries below are.
      connection.addConfigEntry("RecordToFile=\"" + recordFile + "\"");
    }

    if (!StringUtil.isBlank(config.get("charset"))) {
      charset = config.get("charset");
    }

    if (!StringUtil.isBlank(config.get("EndianType"))) {
      // 0 == little-endian, 1 == big-endian.
      if (config.get("EndianType").toLowerCase().equals("little")) {
        connection.addConfigEntry("IntType=0");
      } else if (config.get("EndianType").toLowerCase().equals("big")) {
        connection.addConfigEntry("IntType=1");
      }
    }

    // The parameters object is attached to the connection first and filled in by the setter calls
    // that follow.
    ConnectionParameters connParams = new ConnectionParameters();
    connection.setConnectionParams(connParams);

    if (!StringUtil.isBlank(config.get("Language"))) {
      connParams.setLanguage(config.get("Language"));
    }

    // Unicode is the default. Only the Classic connection type turns it off, and a non-blank
    // UseUnicodeRFC setting decides last.
    boolean useUnicode = true;

    connection.addConfigEntry("LimitDestinationCount=true");

    if (!StringUtil.isBlank(config.get("ConnectionType"))) {
      // The name is upper-cased, so any letter case matches. An unknown name throws before any
      // login is attempted.
      String connType = config.get("ConnectionType").toUpperCase();
      if (connType.equals("NETWEAVER")) {
        connParams.setConnectionType(ConnectionParameters.CONNECTION_TYPE_NETWEAVER);
      } else if (connType.equals("CLASSIC")) {
        connParams.setConnectionType(ConnectionParameters.CONNECTION_TYPE_CLASSIC);
        useUnicode = false;
      } else if (connType.equals("CLASSIC_UNICODE")) {
        connParams.setConnectionType(ConnectionParameters.CONNECTION_TYPE_CLASSIC_UNICODE);
      } else if (connType.equals("SOAP")) {
        connParams.setConnectionType(ConnectionParameters.CONNECTION_TYPE_SOAP);
      } else if (connType.equals("JCO")) {
        connParams.setConnectionType(ConnectionParameters.CONNECTION_TYPE_JCO);
      } else {
        throw SapErrors.createError("Client Base", "The connection type {0} is invalid. Valid values are Netweaver, Classic, Classic_Unicode, Soap, or Jco", new Object[] { config.get("ConnectionType") });
      }
    }

    if (!StringUtil.isBlank(config.get("timeout"))) {
      connection.setTimeout(StringUtil.getIntSetting(config, "timeout", "sapops"));
    }

    if (!StringUtil.isBlank(config.get("UseUnicodeRFC"))) {
      // The value chosen from ConnectionType is passed as the parse default.
      useUnicode = StringUtil.parseBoolean(config.get("UseUnicodeRFC"), useUnicode);
    }

    if (!useUnicode) {
      connection.addConfigEntry("NonUnicodeMode=True");
    }

    applyFirewallConfig(config);

    applyProxyConfig(config);

    // Each internalconfig entry is passed to the connection as its own setting.
    int count = config.countParam("internalconfig");
    if (count > 0) {
      // The loop bound is the settings' own count of internalconfig entries; count only decides
      // whether the loop runs.
      int size = config.getSettings().getCount("internalconfig");
      for (int x = 0; x < size; x++) {
        connection.addConfigEntry(config.getParamAt("internalconfig", x));
      }
    }

    // Client is always set. User and Password are set only when no X509Certificate is given,
    // because a certificate entry takes their place.
    connParams.setClient(config.get("Client"));
    if (!StringUtil.isBlank(config.get("X509Certificate"))) {
      connection.addConfigEntry("X509Cert=" + config.get("X509Certificate"));
    } else {
      connParams.setUser(config.get("User"));
      connParams.setPassword(config.get("Password"));
    }

    if (!StringUtil.isBlank(config.get("Destination"))) {
      connParams.setDestination(config.get("Destination"));
    }
    // SystemNumber is parsed with a default of 0.
    connParams.setSapSystemNumber(StringUtil.parseIntOrDefault(config.get("SystemNumber"), 0));

    if (!StringUtil.isBlank(config.get("GatewayHost"))) {
      connParams.setGwHost(config.get("GatewayHost"));
    }
    if (!StringUtil.isBlank(config.get("GatewayService"))) {
      connParams.setGwServ(config.get("GatewayService"));
    }

    boolean sncEnabled = false;
    // SNC stays off unless SNCMode parses as true. While it is off, the SNCName, SNCQOP,
    // SNCPartnerName and SNCLibPath settings are ignored.
    if (!StringUtil.isBlank(config.get("SNCMode"))) {
      sncEnabled = StringUtil.parseBoolean(config.get("SNCMode"), false);
    }

    if (sncEnabled) {
      // sncEnabled is always true at this point, so the entry is always SncMode="true".
      connection.addConfigEntry("SncMode=\"" + sncEnabled + "\"");

      if (!StringUtil.isBlank(config.get("SNCName"))) {
        connection.addConfigEntry("SncName=\"" + config.get("SNCName") + "\"");
      }
      if (!StringUtil.isBlank(config.get("SNCQOP"))) {
        connection.addConfigEntry("SncQop=\"" + config.get("SNCQOP") + "\"");
      }
      if (!StringUtil.isBlank(config.get("SNCPartnerName"))) {
        connection.addConfigEntry("SncPartnerName=\"" + config.get("SNCPartnerName") + "\"");
      }
      if (!StringUtil.isBlank(config.get("SNCLibPath"))) {
        connection.addConfigEntry("SncLibPath=\"" + config.get("SNCLibPath") + "\"");
      }
    }

    // RFCUrl wins over Host and MessageServer. It stores the URL as the logon name, forces the
    // SOAP type whatever ConnectionType said, and returns without calling connection.connect.
    if (!StringUtil.isBlank(config.get("RFCUrl"))) {
      connParams.setLogonName(config.get("RFCUrl"));
      connParams.setConnectionType(ConnectionParameters.CONNECTION_TYPE_SOAP);
    } else if (!StringUtil.isBlank(config.get("Host"))) {
      connParams.setAsHost(config.get("Host"));
      // Host logins use JcoType A, and message-server logins use JcoType B.
      connection.addConfigEntry("JcoType=A");

      try {
        connection.connect();
      } catch (Exception rfce) {
        // Only the exception's description is carried into the SapRuntimeException; the caught
        // exception object is not attached to it.
        String message = StringUtil.describe(rfce);

        // Give a clearer message when the server's byte order cannot be detected.
        if (message.contains("please set the IntType config manually")) {
          message = "Unable to determine the EndianType for the server. Please set the EndianType connection property manaully.";
        }

        throw new SapRuntimeException(message);
      }
    } else if (!StringUtil.isBlank(config.get("MessageServer"))) {
      // The message-server name, service, system id and group are passed as quoted config entries,
      // not through the connection parameters.
      connection.addConfigEntry("MessageServer=\"" + config.get("MessageServer") + "\"");
      connection.addConfigEntry("JcoType=B");

      if (!StringUtil.isBlank(config.get("MessageServerService"))) {
        connection.addConfigEntry("MessageServerService=\"" + config.get("MessageServerService") + "\"");
      }

      String systemId = config.get("SystemId");
      if (!StringUtil.isBlank(systemId)) {
        connection.addConfigEntry("SystemID=\"" + systemId + "\"");
      }

      String group = config.get("Group");
      if (!StringUtil.isBlank(group)) {
        connection.addConfigEntry("Group=\"" + group + "\"");
      }

      try {
        connection.connect();
      } catch (Exception rfce) {
        String message = StringUtil.describe(rfce);

        // Give a clearer message when the server's byte order cannot be detected.
        if (message.contains("please set the IntType config manually")) {
          message = "Unable to determine the EndianType for the server. Please set the EndianType connection property manaully.";
        }
        throw new SapRuntimeException(message);
      }
    } else {
      // Reached when RFCUrl, Host and MessageServer are all blank. By this point every config
      // entry has already been added to the connection.
      throw SapErrors.createError("Client Base", "The Host, MessageServer, or RFCURL must be specified.", new Object[] {});
    }

  }


  protected void applyProxyConfig(ApiContext config) throws FormatException {
    // If proxy_auto is true, or proxy_server is blank, no proxy entry is added at all.
    boolean autoDetectSettings = StringUtil.parseBoolean(config.get("proxy_auto"), false);

    String proxyServer = config.get("proxy_server");

    // set proxy auth properties if they exist
    if (!autoDetectSettings && !StringUtil.isBlank(proxyServer)) {
      String proxyAuthscheme = config.get("proxy_authscheme");
      if (!StringUtil.isBlank(proxyAuthscheme)) {
        // Scheme names compare case-insensitively and map to codes 0 through 4. An unrecognized
        // name adds no scheme entry, but the server and port entries are still added.
        if (proxyAuthscheme.toLowerCase().equals("basic")) {
          connection.addConfigEntry("ProxyAuthScheme=0");
        } else if (proxyAuthscheme.toLowerCase().equals("digest")) {
          connection.addConfigEntry("ProxyAuthScheme=1");
        } else if (proxyAuthscheme.toLowerCase().equals("proprietary")) {
          connection.addConfigEntry("ProxyAuthScheme=2");
        } else if (proxyAuthscheme.toLowerCase().equals("none")) {
          connection.addConfigEntry("ProxyAuthScheme=3");
        } else if (proxyAuthscheme.toLowerCase().equals("ntlm")) {
          connection.addConfigEntry("ProxyAuthScheme=4");
        }
      }
      connection.addConfigEntry("ProxyServer=" + config.get("proxy_server"));
      // The port is appended exactly as read, with no blank check.
      connection.addConfigEntry("ProxyPort=" + config.get("proxy_port"));

      // explicit proxy auth only
      if (!StringUtil.isBlank(config.get("proxy_user"))) {
        // The password is added only together with a non-blank user.
        connection.addConfigEntry("ProxyUser=" + config.get("proxy_user"));
        connection.addConfigEntry("ProxyPassword=" + config.get("proxy_password"));
      }

      if (!StringUtil.isBlank(config.get("proxy_authtoken"))) {
        connection.addConfigEntry("ProxyAuthorization=" + config.get("proxy_authtoken"));
      }
    }

  }


  protected void applyFirewallConfig(ApiContext config) throws FormatException {
    // set firewall config properties if they exist
    if (!StringUtil.isBlank(config.get("firewall_server"))) {
      // Types none, tunnel, socks4 and socks5 map to 0 through 3, ignoring case. Any other type
      // adds no entry, but the host and port are still set.
      String firewallType = config.get("firewall_type");
      if (!StringUtil.isBlank(firewallType)) {
        if (firewallType.toLowerCase().equals("none")) {
          connection.addConfigEntry("FirewallType=0");
        } else if (firewallType.toLowerCase().equals("tunnel")) {
          connection.addConfigEntry("FirewallType=1");
        } else if (firewallType.toLowerCase().equals("socks4")) {
          connection.addConfigEntry("FirewallType=2");
        } else if (firewallType.toLowerCase().equals("socks5")) {
          connection.addConfigEntry("FirewallType=3");
        }
      }
      connection.addConfigEntry("FirewallHost=" + config.get("firewall_server"));
      connection.addConfigEntry("FirewallPort=" + config.get("firewall_port"));
      if (!StringUtil.isBlank(config.get("firewall_user"))) {
        connection.addConfigEntry("FirewallUser=" + config.get("firewall_user"));
        connection.addConfigEntry("FirewallPassword=" + config.get("firewall_password"));
      }
    }
  }


  protected void closeQuietly(SapRfcConnection connection, String message) throws FormatException {
    // Disconnects only when the connection reports itself connected. Any exception from the check
    // or the disconnect is swallowed.
    try {
      if (connection.isConnected()) {
        connection.disconnect();
      }
    } catch (Exception ce) {
    }
  }


  /** This implements the ResultListener interface. */
  @Override
  public void writeStatus(int type, String s) {
    // Every status report sets the error flag, whatever its type code. A later report overwrites
    // the earlier code and message.
    hasError = true;
    errorCode = type;
    errorMessage = s;
  }


  /**
   * Log each of the piecemeal SAP logging messages.
   */
  @Override
  public void writeText(String s) {
    // Text is logged only when a log file is set and verbosity is at least 2. For example, the
    // default verbosity of 1 logs nothing.
    if (logFile != null && logFile.length() > 0 && verbosity >= 2) {
      LogFactory.getLogger(logFile).log(2, "[Connection: " + connectionId + "] " + s);
    }
  }


  /**
   * These three hooks are empty: storeBytes receives onBytesParameter data, handleBytes receives
   * onIntParameter data, and handleStringBytes receives onStringParameter data. Nothing is kept
   * unless a subclass overrides them.
   */
  protected void storeBytes(String paramName, byte[] b) {
  }


  protected void handleBytes(String desc, byte[] b) {
  }


  protected void handleStringBytes(String desc, String s, byte[] b) {
  }


  /**
   * Row and message callbacks are ignored here.
   */
  @Override
  public void writeRow(byte[] rowBytes, String rowText, String tableName, String fieldName, boolean[] rawBytes) {
  }


  @Override
  public void writeMessage(String msg) {
  }


  @Override
  public void onStringParameter(String paramCode, String paramValue, int codePage, int codeIncr, byte[] byteValue) {
    // The code page and increment are dropped; only the name, the text and the raw bytes reach the
    // hook.
    handleStringBytes(paramCode, paramValue, byteValue);
  }


  @Override
  public void onIntParameter(String paramCode, int paramValue, int codePage, byte[] byteValue) {
    // Only the raw bytes reach the hook; the decoded int and the code page are dropped.
    handleBytes(paramCode, byteValue);
  }


  @Override
  public void onBytesParameter(String name, byte[] param) {
    storeBytes(name, param);
  }



  /** Sets an import parameter of the current function; null clears it. */
  protected void setParam(SapRfcConnection connection, String name, String value) {
    connection.setParamString(name, value == null ? "" : value);
  }


  /**
   * Forwards unchanged to setParam.
   */
  protected void setParameter(SapRfcConnection connection, String name, String value) {
    setParam(connection, name, value);
  }


  /** The reused-session path: the log settings without a new connect. */
  protected void reuseSession(ApiContext config) throws FormatException {
    // Only the log settings are refreshed. The connection, the stored config and the error fields
    // keep their earlier values.
    applyLogConfig(config);
  }


  /** Splits a WHERE text into the 72-character OPTIONS lines of RFC_READ_TABLE, at blanks where it can. */
  protected java.util.Vector parseOptions(String query) {
    // An empty or all-blank query yields an empty vector.
    java.util.Vector lines = new java.util.Vector();
    String rest = query.trim();
    // Example: for a 100-character text whose last blank at or before index 72 is at 60, the first
    // line has 60 characters and the trimmed remainder has 39.
    while (rest.length() > 72) {
      // lastIndexOf can return 72 itself, which gives a 72-character line. When no blank occurs
      // after index 0, the text is cut at exactly 72.
      int cut = rest.lastIndexOf(' ', 72);
      if (cut <= 0) {
        cut = 72;
      }
      lines.add(rest.substring(0, cut));
      rest = rest.substring(cut).trim();
    }
    if (rest.length() > 0) {
      lines.add(rest);
    }
    return lines;
  }


  /** The name of an RFC field type code. */
  protected String getTypeName(int intType) {
    // A new SapConnection is created on every call just to look up the name.
    return new SapConnection().typeName(intType);
  }
}
