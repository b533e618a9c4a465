/*
 * Builds and opens an RFC connection from key/value properties, and acts as the callback target of
 * the RfcQuery it creates, collecting errors and writing log lines. configure must run first; it
 * creates a fresh RfcQuery on each call. It turns logging, timeout, encoding, connection type,
 * firewall, proxy, credential and secure network settings into ConnectionParameters values or
 * config strings. It then connects directly to a host or through a message server, or only records
 * an RFC URL for SOAP. setError and logMessage are the callbacks the query reports through, and
 * the other callbacks do nothing.
 */
package DraleNix;

/***********************************************************
 ** Class  : SapConnection
 ** Purpose: Utility Class for RFC connectivity
 ***********************************************************/

public class SapConnection extends ComponentBase implements RfcCallback {
	public static final int STATE_CLOSED = 0;
	public static final int STATE_OPEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_READY = 3;
	public static final int STATE_BUSY = 4;
	public static final int STATE_PAUSED = 5;
	public static final int STATE_RETRY = 6;
	public static final int STATE_FAILED = 7;
	public static final int STATE_TIMEOUT = 8;
	public static final int STATE_DONE = 9;

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_ALTERNATE = 1;
	/**
	 * Null until configure runs; each configure call replaces it with a new RfcQuery.
	 */
	protected RfcQuery connection = null;
	/**
	 * Set by the setError callback and cleared at the start of configure; errorCode and
	 * errorMessage keep the last reported values.
	 */
	protected boolean hasError = false;
	protected int errorCode = 0;
	protected String errorMessage = "";
	protected String logFile = "";
	protected String connectionId = "";
	/**
	 * logMessage writes only at 2 or above; configure replaces the default of 1 when a verbosity
	 * property is given.
	 */
	protected int verbosity = 1;
	protected String charset = "";
	protected ApiContext properties = null;

	// void Configure(ApiContext context)
	// Description: Reads the connection properties from the context, passes them
	// to a new RfcQuery and connects when a Host or MessageServer is given.
	// Parameters:
	//  - context - An ApiContext instance containing the configuration parameters
	//    for this connection.
	// Throws:
	//  - SapRuntimeException if the connection attempt fails
	protected void configure(ApiContext context) throws FormatException {
		boolean logPerformance;

		// Each call drops the previous RfcQuery and its settings, while fields such as logFile and
		// charset are overwritten only when their property is present.
		properties = context;
		hasError = false;
		connection = new RfcQuery(this, new Object());
		connection.reset();

		connectionId = context.getProperty("connectionId");
		// LogSapData defaults to true, so performance and structure-parse logging stay on unless
		// it is turned off; performance logging also needs a log file.
		logPerformance = StringUtil.toBoolean(context.getProperty("LogSapData"), true);

		if (!StringUtil.isEmpty(context.getProperty("logfile"))) {
			logFile = context.getProperty("logfile");
			// Only log performance if the user has set a log file and if they have requested to log sap data.
			if (logPerformance) {
				connection.config("LogPerformanceData=true");
				// Log raw data as well when the verbosity is above 2
				if (!StringUtil.isEmpty(context.getProperty("verbosity"))) {
					// Raw data logging needs a log file, LogSapData on and verbosity above 2; e.g.
					// verbosity 3 turns it on and 2 does not.
					if (StringUtil.toInt(context.getProperty("verbosity"), 1) > 2) {
						connection.config("LogRawData=True");
					}
				}
			}
		}

		if (!StringUtil.isEmpty(context.getProperty("verbosity"))) {
			verbosity = StringUtil.parseInt(context.getProperty("verbosity"));
		}

		if (logPerformance) {
			connection.config("LogStructureParse=True");
		}

		if (!StringUtil.isEmpty(context.getProperty("timeout"))) {
			connection.setTimeout(StringUtil.getTimeoutProperty(context, "timeout", "sapops"));
		}

		if (!StringUtil.isEmpty(context.getProperty("charset"))) {
			charset = context.getProperty("charset");
		}
		if (!StringUtil.isEmpty(context.getProperty("EndianType"))) {
			// EndianType little or big, in any letter case, selects IntType 0 or 1; any other
			// value leaves IntType unset.
			if (context.getProperty("EndianType").toLowerCase().equals("little")) {
				connection.config("IntType=0");
			} else if (context.getProperty("EndianType").toLowerCase().equals("big")) {
				connection.config("IntType=1");
			}
		}

		ConnectionParameters params = new ConnectionParameters();
		connection.setConnectionParams(params);

		if (!StringUtil.isEmpty(context.getProperty("Language"))) {
			params.setLanguage(context.getProperty("Language"));
		}

		// Unicode is the default and only the CLASSIC type turns it off; an explicit UseUnicodeRFC
		// overrides either, with the type-based value as its fallback.
		boolean useUnicode = true;

		connection.config("LimitDestinationCount=true");

		if (!StringUtil.isEmpty(context.getProperty("ConnectionType"))) {
			// The type is upper-cased first, so any letter case is accepted; an unknown type
			// aborts configure with an error from SapErrors before any connect.
			String connectionType = context.getProperty("ConnectionType").toUpperCase();
			if (connectionType.equals("NETWEAVER")) {
				params.setConnectionType(ConnectionParameters.CONNECTION_TYPE_NETWEAVER);
			} else if (connectionType.equals("CLASSIC")) {
				params.setConnectionType(ConnectionParameters.CONNECTION_TYPE_CLASSIC);
				useUnicode = false;
			} else if (connectionType.equals("CLASSIC_UNICODE")) {
				params.setConnectionType(ConnectionParameters.CONNECTION_TYPE_CLASSIC_UNICODE);
			} else if (connectionType.equals("SOAP")) {
				params.setConnectionType(ConnectionParameters.CONNECTION_TYPE_SOAP);
			} else if (connectionType.equals("JCO")) {
				params.setConnectionType(ConnectionParameters.CONNECTION_TYPE_JCO);
			} else {
				throw SapErrors.create("Query Base", "The connection type {0} is invalid. Valid values are Netweaver, Classic, Classic_Unicode, Soap, or Jco", new Object[] {context.getProperty("ConnectionType")});
			}
		}
		if (!StringUtil.isEmpty(context.getProperty("UseUnicodeRFC"))) {
			useUnicode = StringUtil.toBoolean(context.getProperty("UseUnicodeRFC"), useUnicode);
		}
		if (!useUnicode) {
			connection.config("NonUnicodeMode=True");
		}
		configureFirewall(context);
		configureProxy(context);

		String s_RecordToFile = context.getProperty("RecordToFile");
		if (!StringUtil.isEmpty(s_RecordToFile)) {
			connection.config("RecordToFile=\"" + s_RecordToFile + "\"");
		}
		// Each internalconfig entry is passed to config verbatim, in order, after the built-in
		// settings above.
		if (context.valueCount("internalconfig") > 0) {
			int countConfig = context.getConfig().count("internalconfig");
			for (int u = 0; u < countConfig; u++) {
				connection.config(context.getPropertyAt("internalconfig", u));
			}
		}
		params.setClient(context.getProperty("Client"));
		// With X509Certificate set, User and Password are never read.
		if (!StringUtil.isEmpty(context.getProperty("X509Certificate"))) {
			connection.config("X509Cert=" + context.getProperty("X509Certificate"));
		} else {
			params.setUser(context.getProperty("User"));
			params.setPassword(context.getProperty("Password"));
		}
		if (!StringUtil.isEmpty(context.getProperty("Destination"))) {
			params.setDestination(context.getProperty("Destination"));
		}
		// SystemNumber goes through toInt with 0 as its default.
		params.setSapSystemNumber(StringUtil.toInt(context.getProperty("SystemNumber"), 0));
		if (!StringUtil.isEmpty(context.getProperty("GatewayHost"))) {
			params.setGwHost(context.getProperty("GatewayHost"));
		}
		if (!StringUtil.isEmpty(context.getProperty("GatewayService"))) {
			params.setGwServ(context.getProperty("GatewayService"));
		}
		boolean sncEnabled = false;
		if (!StringUtil.isEmpty(context.getProperty("SNCMode"))) {
			sncEnabled = StringUtil.toBoolean(context.getProperty("SNCMode"), false);
		}
		if (sncEnabled) {
			// SNC settings apply only when SNCMode parses as true, so the mode string written here
			// is always "true".
			connection.config("SncMode=\"" + sncEnabled + "\"");
			if (!StringUtil.isEmpty(context.getProperty("SNCName"))) {
				connection.config("SncName=\"" + context.getProperty("SNCName") + "\"");
			}
			if (!StringUtil.isEmpty(context.getProperty("SNCQOP"))) {
				connection.config("SncQop=\"" + context.getProperty("SNCQOP") + "\"");
			}
			if (!StringUtil.isEmpty(context.getProperty("SNCPartnerName"))) {
				connection.config("SncPartnerName=\"" + context.getProperty("SNCPartnerName") + "\"");
			}
			if (!StringUtil.isEmpty(context.getProperty("SNCLibPath"))) {
				connection.config("SncLibPath=\"" + context.getProperty("SNCLibPath") + "\"");
			}
		}
		// One route is taken in priority order: RFCUrl, then Host, then MessageServer; e.g. with
		// both Host and MessageServer set, only Host is used and no message server setting is
		// written.
		if (!StringUtil.isEmpty(context.getProperty("RFCUrl"))) {
			// An RFC URL switches the connection type to SOAP; no connection is opened here.
			params.setLogonName(context.getProperty("RFCUrl"));
			params.setConnectionType(ConnectionParameters.CONNECTION_TYPE_SOAP);
		} else if (!StringUtil.isEmpty(context.getProperty("Host"))) {
			params.setAsHost(context.getProperty("Host"));
			connection.config("JcoType=A");
			try {
				connection.connect();
			} catch (Exception e) {
				// A failed connect is rethrown as SapRuntimeException with the original message,
				// except that the endian detection message is replaced by one asking for
				// EndianType.
				String exMessage = StringUtil.getMessage(e);
				if (exMessage.contains("please set the IntType config manually")) {
					exMessage = "Unable to determine the EndianType for the server. Please set the EndianType connection property manaully.";
				}
				throw new SapRuntimeException(exMessage);
			}
		} else if (!StringUtil.isEmpty(context.getProperty("MessageServer"))) {
			connection.config("MessageServer=\"" + context.getProperty("MessageServer") + "\"");
			connection.config("JcoType=B");
			if (!StringUtil.isEmpty(context.getProperty("MessageServerService"))) {
				connection.config("MessageServerService=\"" + context.getProperty("MessageServerService") + "\"");
			}
			String systemId = context.getProperty("SystemId");
			if (!StringUtil.isEmpty(systemId)) {
				connection.config("SystemID=\"" + systemId + "\"");
			}
			String groups = context.getProperty("Group");
			if (!StringUtil.isEmpty(groups)) {
				connection.config("Group=\"" + groups + "\"");
			}
			try {
				connection.connect();
			} catch (Exception e) {
				String exMessage = StringUtil.getMessage(e);
				if (exMessage.contains("please set the IntType config manually")) {
					exMessage = "Unable to determine the EndianType for the server. Please set the EndianType connection property manaully.";
				}
				throw new SapRuntimeException(exMessage);
			}
		} else {
			// With none of the three given, configure throws after the RfcQuery has been created
			// and configured but never connected.
			throw SapErrors.create("Query Base", "The Host, MessageServer, or RFCURL must be specified.", new Object[0]);
		}
	}

	protected void configureProxy(ApiContext context) throws FormatException {
		// Proxy settings are written only when proxy_auto is not true and proxy_server is set; an
		// unknown auth scheme writes no ProxyAuthScheme, and ProxyPort is written even when
		// proxy_port is empty.
		if (!StringUtil.toBoolean(context.getProperty("proxy_auto"), false) && !StringUtil.isEmpty(context.getProperty("proxy_server"))) {
			String authtype = context.getProperty("proxy_authscheme");
			if (!StringUtil.isEmpty(authtype)) {
				if (authtype.toLowerCase().equals("basic")) {
					connection.config("ProxyAuthScheme=0");
				} else if (authtype.toLowerCase().equals("digest")) {
					connection.config("ProxyAuthScheme=1");
				} else if (authtype.toLowerCase().equals("proprietary")) {
					connection.config("ProxyAuthScheme=2");
				} else if (authtype.toLowerCase().equals("none")) {
					connection.config("ProxyAuthScheme=3");
				} else if (authtype.toLowerCase().equals("ntlm")) {
					connection.config("ProxyAuthScheme=4");
				}
			}
			connection.config("ProxyServer=" + context.getProperty("proxy_server"));
			connection.config("ProxyPort=" + context.getProperty("proxy_port"));
			if (!StringUtil.isEmpty(context.getProperty("proxy_user"))) {
				connection.config("ProxyUser=" + context.get("proxy_user"));
				connection.config("ProxyPassword=" + context.get("proxy_password"));
			}
			if (!StringUtil.isEmpty(context.getProperty("proxy_authtoken"))) {
				connection.config("ProxyAuthorization=" + context.get("proxy_authtoken"));
			}
		}
	}

	protected void configureFirewall(ApiContext context) throws FormatException {
		// Firewall settings need firewall_server; the names none, tunnel, socks4 and socks5 map to
		// FirewallType 0 to 3 in any letter case, and other names write no type.
		if (!StringUtil.isEmpty(context.getProperty("firewall_server"))) {
			String firewallType = context.getProperty("firewall_type");
			if (!StringUtil.isEmpty(firewallType)) {
				if (firewallType.toLowerCase().equals("none")) {
					connection.config("FirewallType=0");
				} else if (firewallType.toLowerCase().equals("tunnel")) {
					connection.config("FirewallType=1");
				} else if (firewallType.toLowerCase().equals("socks4")) {
					connection.config("FirewallType=2");
				} else if (firewallType.toLowerCase().equals("socks5")) {
					connection.config("FirewallType=3");
				}
			}
			connection.config("FirewallHost=" + context.getProperty("firewall_server"));
			connection.config("FirewallPort=" + context.getProperty("firewall_port"));
			if (!StringUtil.isEmpty(context.getProperty("firewall_user"))) {
				connection.config("FirewallUser=" + context.get("firewall_user"));
				connection.config("FirewallPassword=" + context.get("firewall_password"));
			}
		}
	}


	// function _TypeName(int)
	// Return a string of the field type, for a given integer.
	protected String typeName(int intType) {
		// A code not listed here gives an empty string rather than an error.
		String result_str = "";
		if (intType == 4) {
			result_str = "Binary";
		} else if (intType == 0) {
			result_str = "Characters";
		} else if (intType == 1) {
			result_str = "Date";
		} else if (intType == 23) {
			result_str = "DecF16";
		} else if (intType == 24) {
			result_str = "DecF34";
		} else if (intType == 7) {
			result_str = "Float";
		} else if (intType == 10) {
			result_str = "Int1";
		} else if (intType == 9) {
			result_str = "Int2";
		} else if (intType == 8) {
			result_str = "Integer";
		} else if (intType == 14) {
			result_str = "Null";
		} else if (intType == 6) {
			result_str = "Number";
		} else if (intType == 2) {
			result_str = "PackedDecimal";
		} else if (intType == 29) {
			result_str = "String";
		} else if (intType == 17) {
			result_str = "Structure";
		} else if (intType == 5) {
			result_str = "Table";
		} else if (intType == 3) {
			result_str = "Time";
		} else if (intType == 28) {
			result_str = "XMLData";
		} else if (intType == 30) {
			result_str = "XString";
		}
		return result_str;
	}

	// void SetError(int, String)
	// Set error code and error message
	@Override
	public void setError(int errorCode, String errorMsg) {
		// Only records the error, without throwing or logging; the values stay until the next
		// setError, and configure clears only hasError.
		hasError = true;
		this.errorCode = errorCode;
		this.errorMessage = errorMsg;
	}


	//////////////////////////////////////////////////////////////////////////
	// Method: LogMessage
	// Purpose: Writes a message to the log file when verbosity is 2 or higher
	//////////////////////////////////////////////////////////////////////////
	@Override
	public void logMessage(String message) {
		// Needs a non-empty logFile and verbosity of at least 2; each line is written at level 2
		// and prefixed with the connectionId.
		if (logFile != null) {
			if (logFile.length() > 0) {
				if (verbosity >= 2) {
					LogFactory.getLogger(logFile).log(2, "[Connection: " + connectionId + "] " + message);
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// Method: Stubs
	// Purpose: Callbacks that are not handled here.
	//////////////////////////////////////////////////////////////////////////

	public void onRawData(String packetName, byte[] buffer) {
	}

	/**
	 * Record and status callbacks from the query are accepted and dropped.
	 */
	@Override
	public void onRecord(byte[] recordBuffer, String structureName, String fieldList, String recordFormat, boolean[] chartypes) {
	}

	@Override
	public void onStatus(String statusMessage) {
	}
}
