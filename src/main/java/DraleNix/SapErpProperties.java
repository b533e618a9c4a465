/*
 * Publishes the connection settings of a SAP ERP data source as one flat array of strings, 15
 * strings per setting, in the field order given by the comment inside the method.
 * getConnectionProperties creates a fresh list, hands it to addProperty once for each of the 170
 * entries (property.0 to property.169), and converts the result to an array. The class keeps no
 * state between calls. The caller must read the array in fixed strides of 15, and it depends on
 * the order of the entries, because nothing in the array marks where one setting ends and the next
 * begins.
 */
package DraleNix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements ConnectionPropertyProvider by returning a constant table of connection settings. The
 * class declares no fields, so separate instances, and repeated calls on the same instance, build
 * equal arrays independently of each other. Settings with "true" in the ninth field (property.0 to
 * property.66) carry a description, category and ordering numbers. The later block (property.67 to
 * property.169) has "false" there and mostly empty descriptions and categories. Keep new settings
 * in the block whose visibility value they share, so that the grouping stays consistent.
 */
class SapErpProperties implements ConnectionPropertyProvider {

    /**
     * Builds the result by appending each setting's 15 strings in call order, so a setting's
     * position in the returned array is 15 times its property.N index. For example, ConnectionType
     * is property.7, so it fills indices 105 to 119. Its default "NetWeaver" sits at 105+3=108,
     * and its allowed values "Classic,Classic_Unicode,NetWeaver,JCo,Soap" sit at 109 as one
     * comma-joined string. Inserting or removing an entry shifts every later index by 15. All
     * values are strings, including booleans such as "true" and numbers such as "600", and an
     * empty string marks an absent value.
     */
    @Override
    public String[] getConnectionProperties() {
        String os = OsUtils.getOsName();

        // the platform checks do not affect the returned list
        if (OsUtils.contains("Unix", os)) {
        } else if (OsUtils.contains("Mac", os)) {
        }

        // A new list is created on every call, so callers never share a buffer. The category-order
        // field groups settings by section: Authentication uses "1", Security "6", Firewall "25",
        // Proxy "26", Logging "30", Schema "35", Caching "40" and Spark "51". Uncategorized
        // settings mostly use "99", though some leave it empty, such as UseSimpleNames and many
        // hidden entries. Within a section, the eleventh field orders items, for example
        // FirewallType "1" before FirewallServer "2" before FirewallPort "3". The dependency field
        // holds name=value text such as "FirewallServer=NotEmpty", or a comma list after the
        // equals sign such as "FirewallType=TUNNEL,SOCKS4,SOCKS5".
        List<String> properties = new ArrayList<String>();

        // each entry: name, display name, type, default, allowed values, description, required, category,
        // visible, flags, order, category order, dependency, (unused), editor
        /* property.0 */ addProperty(properties, new String[] { "AutoCache", "Auto Cache", "boolean", "false", "", "Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .", "false", "Caching", "true", "", "1", "40", "", "", "" });
        /* property.1 */ addProperty(properties, new String[] { "BrowsableSchemas", "Browsable Schemas", "String", "", "", "This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.", "false", "Schema", "true", "", "2", "35", "", "", "" });
        /* property.2 */ addProperty(properties, new String[] { "CacheLocation", "Cache Location", "String", "", "", "Specifies the path to the cache when caching to a file.", "false", "Caching", "true", "", "10", "40", "", "", "FOLDERSELECTOR" });
        /* property.3 */ addProperty(properties, new String[] { "CacheMetadata", "Cache Metadata", "boolean", "false", "", "This property determines whether or not to cache the table metadata to a file store.", "false", "Caching", "true", "", "20", "40", "", "", "" });
        /* property.4 */ addProperty(properties, new String[] { "CacheTolerance", "Cache Tolerance", "int", "600", "", "The tolerance for stale data in the cache specified in seconds when using AutoCache .", "false", "Caching", "true", "", "15", "40", "", "", "" });

        /* property.5 */ addProperty(properties, new String[] { "Charset", "Charset", "String", "", "", "The system code page used for Unicode to multibyte translations.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.6 */ addProperty(properties, new String[] { "Client", "Client", "String", "", "", "The client authenticating to the SAP system.", "true", "Authentication", "true", "", "7", "1", "", "", "" });
        /* property.7 */ addProperty(properties, new String[] { "ConnectionType", "Connection Type", "String", "NetWeaver", "Classic,Classic_Unicode,NetWeaver,JCo,Soap", "The type of connection you are making.", "true", "Authentication", "true", "", "2", "1", "", "", "" });
        /* property.8 */ addProperty(properties, new String[] { "Destination", "Destination", "String", "", "", "Reference to an existing destination that is specified in a local saprfc.ini file.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.9 */ addProperty(properties, new String[] { "EndianType", "Endian Type", "String", "Auto", "Auto,Big,Little", "The endian type for the SAP server. Enter either Big or Little.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.10 */ addProperty(properties, new String[] { "FirewallPassword", "Firewall Password", "String", "", "", "A password used to authenticate to a proxy-based firewall.", "false", "Firewall", "true", "PASSWORD", "5", "25", "FirewallServer=NotEmpty", "", "" });
        /* property.11 */ addProperty(properties, new String[] { "FirewallPort", "Firewall Port", "int", "0", "", "The TCP port for a proxy-based firewall.", "false", "Firewall", "true", "", "3", "25", "FirewallServer=NotEmpty", "", "" });
        /* property.12 */ addProperty(properties, new String[] { "FirewallServer", "Firewall Server", "String", "", "", "The name or IP address of a proxy-based firewall.", "false", "Firewall", "true", "", "2", "25", "FirewallType=TUNNEL,SOCKS4,SOCKS5", "", "" });
        /* property.13 */ addProperty(properties, new String[] { "FirewallType", "Firewall Type", "String", "NONE", "NONE,TUNNEL,SOCKS4,SOCKS5", "The protocol used by a proxy-based firewall.", "false", "Firewall", "true", "", "1", "25", "", "", "" });
        /* property.14 */ addProperty(properties, new String[] { "FirewallUser", "Firewall User", "String", "", "", "The user name to use to authenticate with a proxy-based firewall.", "false", "Firewall", "true", "", "4", "25", "FirewallServer=NotEmpty", "", "" });
        /* property.15 */ addProperty(properties, new String[] { "GatewayHost", "Gateway Host", "String", "", "", "The gateway host you wish to connect to.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.16 */ addProperty(properties, new String[] { "GatewayService", "Gateway Service", "String", "", "", "The gateway service you wish to connect to.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.17 */ addProperty(properties, new String[] { "GenerateSchemaFiles", "Generate Schema Files", "String", "Never", "Never,OnUse,OnStart", "Determines how schema files should be generated.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.18 */ addProperty(properties, new String[] { "Group", "Group", "String", "", "", "The Logon Group being used. This typically only needs to be specified when connecting to an SAP system that uses load balancing.", "false", "Authentication", "true", "", "11", "1", "MessageServer=NotEmpty", "", "" });
        /* property.19 */ addProperty(properties, new String[] { "Host", "Host", "String", "", "", "Host name of the target system.", "true", "Authentication", "true", "", "3", "1", "", "", "" });
        /* property.20 */ addProperty(properties, new String[] { "InitialValueMode", "Initial Value Mode", "String", "Null", "Null,InitialValue", "How to treat initial values in SAP.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.21 */ addProperty(properties, new String[] { "Language", "Language", "String", "EN", "", "The language value to be used when connecting to the SAP system.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.22 */ addProperty(properties, new String[] { "Location", "Location", "String", "", "", "A path to the directory that contains the schema files defining tables, views, and stored procedures to work with your chosen data source.  This must be set in order to add new tables to provider.", "false", "", "true", "", "", "99", "", "", "FOLDERSELECTOR" });
        /* property.23 */ addProperty(properties, new String[] { "Logfile", "Logfile", "String", "", "", "A filepath which designates the name and location of the log file.", "false", "Logging", "true", "", "1", "30", "", "", "FILESELECTOR" });
        /* property.24 */ addProperty(properties, new String[] { "LogModules", "Log Modules", "String", "", "", "Core modules to be included in the log file.", "false", "Logging", "true", "", "6", "30", "", "", "" });
        /* property.25 */ addProperty(properties, new String[] { "MaxLogFileCount", "Max Log File Count", "int", "-1", "", "A string specifying the maximum file count of log files.", "false", "Logging", "true", "", "11", "30", "Logfile=NotEmpty", "", "" });
        /* property.26 */ addProperty(properties, new String[] { "MaxLogFileSize", "Max Log File Size", "String", "100MB", "", "A string specifying the maximum size in bytes for a log file (for example, 10 MB).", "false", "Logging", "true", "", "10", "30", "Logfile=NotEmpty", "", "" });
        /* property.27 */ addProperty(properties, new String[] { "MaxRows", "Max Rows", "int", "-1", "", "Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.28 */ addProperty(properties, new String[] { "MessageServer", "Message Server", "String", "", "", "The message server must be specified when connecting to an SAP system that uses load balancing.", "false", "Authentication", "true", "", "10", "1", "", "", "" });
        /* property.29 */ addProperty(properties, new String[] { "MessageServerService", "Message Server Service", "String", "", "", "The message server service you wish to connect to.", "false", "Authentication", "true", "", "15", "1", "", "", "" });
        /* property.30 */ addProperty(properties, new String[] { "Offline", "Offline", "boolean", "false", "", "Use offline mode to get the data from the cache instead of the live source.", "false", "Caching", "true", "", "16", "40", "", "", "" });
        /* property.31 */ addProperty(properties, new String[] { "Other", "Other", "String", "", "", "These hidden properties are used only in specific use cases.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.32 */ addProperty(properties, new String[] { "Pagesize", "Pagesize", "String", "", "", "The number of results to return per page from SAP. Only used for SAP tables.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.33 */ addProperty(properties, new String[] { "Password", "Password", "String", "", "", "The password used to authenticate to the SAP system.", "true", "Authentication", "true", "PASSWORD", "6", "1", "", "", "" });
        /* property.34 */ addProperty(properties, new String[] { "ProxyAuthScheme", "Proxy Auth Scheme", "String", "BASIC", "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY", "The authentication type to use to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "", "4", "26", "ProxyAutoDetect=false", "", "" });
        /* property.35 */ addProperty(properties, new String[] { "ProxyAutoDetect", "Proxy Auto Detect", "boolean", "True", "", "This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.", "false", "Proxy", "true", "", "1", "26", "", "", "" });
        /* property.36 */ addProperty(properties, new String[] { "ProxyExceptions", "Proxy Exceptions", "String", "", "", "A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .", "false", "Proxy", "true", "", "10", "26", "ProxyServer=NotEmpty", "", "" });
        /* property.37 */ addProperty(properties, new String[] { "ProxyPassword", "Proxy Password", "String", "", "", "A password to be used to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "PASSWORD", "6", "26", "ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY", "", "" });
        /* property.38 */ addProperty(properties, new String[] { "ProxyPort", "Proxy Port", "int", "80", "", "The TCP port the ProxyServer proxy is running on.", "false", "Proxy", "true", "", "3", "26", "ProxyServer=NotEmpty", "", "" });
        /* property.39 */ addProperty(properties, new String[] { "ProxyServer", "Proxy Server", "String", "", "", "The hostname or IP address of a proxy to route HTTP traffic through.", "false", "Proxy", "true", "", "2", "26", "ProxyAutoDetect=false", "", "" });
        /* property.40 */ addProperty(properties, new String[] { "ProxySSLType", "Proxy SSL Type", "String", "AUTO", "AUTO,ALWAYS,NEVER,TUNNEL", "The SSL type to use when connecting to the ProxyServer proxy.", "false", "Proxy", "true", "", "7", "26", "ProxyServer=NotEmpty", "", "" });
        /* property.41 */ addProperty(properties, new String[] { "ProxyUser", "Proxy User", "String", "", "", "A user name to be used to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "", "5", "26", "ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY", "", "" });
        /* property.42 */ addProperty(properties, new String[] { "PseudoColumns", "Pseudo Columns", "String", "", "", "This property indicates whether or not to include pseudo columns as columns to the table.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.43 */ addProperty(properties, new String[] { "QueryMode", "Query Mode", "String", "None", "None,Global,Local,All", "Determines which SAP queries will be displayed as views, if any.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.44 */ addProperty(properties, new String[] { "ReadTableFunction", "Read Table Function", "String", "RFC_READ_TABLE", "", "The function to use for reading table data.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.45 */ addProperty(properties, new String[] { "RFCURL", "RFCURL", "String", "", "", "The URL of the SOAP interface to connect with SAP.", "false", "Authentication", "true", "", "13", "1", "ConnectionType=Soap", "", "" });
        /* property.46 */ addProperty(properties, new String[] { "RTK", "RTK", "String", "", "", "The runtime key used for licensing.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.47 */ addProperty(properties, new String[] { "SNCLibPath", "SNC Lib Path", "String", "", "", "An optional input detailing the path and file name of the external library.", "false", "Security", "true", "", "5", "6", "SNCMode=true", "", "FILESELECTOR" });
        /* property.48 */ addProperty(properties, new String[] { "SNCMode", "SNC Mode", "boolean", "false", "", "A boolean determining if you are using SNC. Set this to true to use SNC.", "false", "Security", "true", "", "1", "6", "", "", "" });
        /* property.49 */ addProperty(properties, new String[] { "SNCName", "SNC Name", "String", "", "", "An optional input with the name of your SNC connection.", "false", "Security", "true", "", "2", "6", "SNCMode=true", "", "" });
        /* property.50 */ addProperty(properties, new String[] { "SNCPartnerName", "SNC Partner Name", "String", "", "", "The application server's SNC name. This is a required input when using SNC.", "false", "Security", "true", "", "4", "6", "SNCMode=true", "", "" });
        /* property.51 */ addProperty(properties, new String[] { "SNCQop", "SNC Qop", "String", "", "", "The quality of protection for your SNC connection.", "false", "Security", "true", "", "3", "6", "SNCMode=true", "", "" });
        /* property.52 */ addProperty(properties, new String[] { "SSLServerCert", "SSL Server Cert", "String", "", "", "The certificate to be accepted from the server when connecting using TLS/SSL.", "false", "SSL", "true", "", "11", "20", "", "", "MULTILINE" });
        /* property.53 */ addProperty(properties, new String[] { "StoredProcedureFilter", "Stored Procedure Filter", "String", "BAPI*", "", "A filter indicating which function modules to report as stored procedures.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.54 */ addProperty(properties, new String[] { "SupportEnhancedSQL", "Support Enhanced SQL", "boolean", "true", "", "This property enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.55 */ addProperty(properties, new String[] { "SystemId", "System Id", "String", "", "", "The System Id or R3Name of the SAP System is a string with a maximum of three characters. It is often used in load balancing connections.", "false", "Authentication", "true", "", "12", "1", "MessageServer=NotEmpty", "", "" });
        /* property.56 */ addProperty(properties, new String[] { "SystemNumber", "System Number", "String", "0", "", "The number by which the target system is defined. Used when setting the Host connection property.", "true", "Authentication", "true", "", "4", "1", "Host=NotEmpty", "", "" });
        /* property.57 */ addProperty(properties, new String[] { "TableMode", "Table Mode", "String", "TransparentApplication", "TransparentApplication,TransparentCustomer,TransparentSystem,Pooled,Cluster,All,None", "Determines which SAP tables will be displayed as views if any.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.58 */ addProperty(properties, new String[] { "Tables", "Tables", "String", "", "", "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.", "false", "Schema", "true", "", "3", "35", "", "", "" });
        /* property.59 */ addProperty(properties, new String[] { "Timeout", "Timeout", "int", "60", "", "The value in seconds until the timeout error is thrown, canceling the operation.", "false", "", "true", "", "", "99", "", "", "ASTERIABASIC" });

        /* property.60 */ addProperty(properties, new String[] { "UseLabels", "Use Labels", "boolean", "False", "", "Boolean determining if labels should be used for table and column names.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.61 */ addProperty(properties, new String[] { "User", "User", "String", "", "", "The user that is authenticating to the SAP system.", "true", "Authentication", "true", "", "5", "1", "", "", "" });
        /* property.62 */ addProperty(properties, new String[] { "UseSimpleNames", "Use Simple Names", "boolean", "False", "", "Boolean determining if simple names should be used for tables and columns.", "false", "", "true", "", "", "", "", "", "" });
        /* property.63 */ addProperty(properties, new String[] { "UseUnicodeRFC", "Use Unicode RFC", "boolean", "true", "", "A boolean indicating if you want to use RFC_GET_UNICODE_STRUCTURE to get structure information.", "false", "", "true", "", "", "99", "", "", "" });
        /* property.64 */ addProperty(properties, new String[] { "Verbosity", "Verbosity", "String", "1", "", "The verbosity level that determines the amount of detail included in the log file.", "false", "Logging", "true", "", "5", "30", "", "", "" });
        /* property.65 */ addProperty(properties, new String[] { "Views", "Views", "String", "", "", "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.", "false", "Schema", "true", "", "4", "35", "", "", "" });
        /* property.66 */ addProperty(properties, new String[] { "X509Certificate", "X509Certificate", "String", "", "", "The X509 certificate used for login as an alternative to User , and Password .", "false", "Authentication", "true", "", "8", "1", "", "", "FILESELECTOR" });

        /* property.67 */ addProperty(properties, new String[] { "AllowLoadLocalInfile", "Allow Load Local Infile", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.68 */ addProperty(properties, new String[] { "AllowLocalInfile", "Allow Local Infile", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.69 */ addProperty(properties, new String[] { "AllowReadOnlyColumnsInUpdate", "Allow Read Only Columns In Update", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.70 */ addProperty(properties, new String[] { "BooleanAsBit", "Boolean As Bit", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.71 */ addProperty(properties, new String[] { "BooleanColumnSize", "Boolean Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.72 */ addProperty(properties, new String[] { "CacheCommandTimeout", "Cache Command Timeout", "String", "300", "", "", "false", "Caching", "false", "", "50", "40", "", "", "" });
        /* property.73 */ addProperty(properties, new String[] { "CacheOptions", "Cache Options", "String", "", "", "", "false", "Caching", "false", "", "53", "40", "", "", "" });
        /* property.74 */ addProperty(properties, new String[] { "CacheSchema", "Cache Schema", "String", "", "", "", "false", "Caching", "false", "", "25", "40", "", "", "" });
        /* property.75 */ addProperty(properties, new String[] { "CacheStatusConnection", "Cache Status Connection", "String", "", "", "", "false", "Caching", "false", "", "54", "40", "", "", "" });
        /* property.76 */ addProperty(properties, new String[] { "CacheStatusProvider", "Cache Status Provider", "String", "", "", "", "false", "Caching", "false", "", "55", "40", "", "", "" });
        /* property.77 */ addProperty(properties, new String[] { "CacheTransactionSize", "Cache Transaction Size", "String", "", "", "", "false", "Caching", "false", "", "56", "40", "", "", "" });
        /* property.78 */ addProperty(properties, new String[] { "CheckPromptMode", "Check Prompt Mode", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.79 */ addProperty(properties, new String[] { "Class", "Class", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.80 */ addProperty(properties, new String[] { "ClientCulture", "Client Culture", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.81 */ addProperty(properties, new String[] { "ConnectTimeout", "Connect Timeout", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.82 */ addProperty(properties, new String[] { "ContentBidiFormatStr", "Content Bidi Format Str", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.83 */ addProperty(properties, new String[] { "ConvertDatetimeToGMT", "Convert Datetime To GMT", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.84 */ addProperty(properties, new String[] { "Culture", "Culture", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.85 */ addProperty(properties, new String[] { "Database", "Database", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.86 */ addProperty(properties, new String[] { "DateStringFormat", "Date String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.87 */ addProperty(properties, new String[] { "DateTimeStringFormat", "Date Time String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.88 */ addProperty(properties, new String[] { "DbTable", "Db Table", "String", "", "", "", "false", "Spark", "false", "", "1", "51", "", "", "" });
        /* property.89 */ addProperty(properties, new String[] { "DefaultColumnSize", "Default Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.90 */ addProperty(properties, new String[] { "DefaultDecimalPrecision", "Default Decimal Precision", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.91 */ addProperty(properties, new String[] { "DefaultDecimalScale", "Default Decimal Scale", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.92 */ addProperty(properties, new String[] { "DefaultTimestampScale", "Default Timestamp Scale", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.93 */ addProperty(properties, new String[] { "DisableTelemetry", "Disable Telemetry", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.94 */ addProperty(properties, new String[] { "Driver", "Driver", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.95 */ addProperty(properties, new String[] { "EmptyDateValue", "Empty Date Value", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.96 */ addProperty(properties, new String[] { "EnabledScriptTypes", "Enabled Script Types", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "" });
        /* property.97 */ addProperty(properties, new String[] { "EnableLooseCriteriaEvaluation", "Enable Loose Criteria Evaluation", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.98 */ addProperty(properties, new String[] { "EnableMultipeSyncs", "Enable Multipe Syncs", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.99 */ addProperty(properties, new String[] { "EnablePowerBICriteriaModifier", "Enable Power BI Criteria Modifier", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.100 */ addProperty(properties, new String[] { "EncAlgo", "Enc Algo", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.101 */ addProperty(properties, new String[] { "EncIV", "Enc IV", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.102 */ addProperty(properties, new String[] { "EncKey", "Enc Key", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.103 */ addProperty(properties, new String[] { "EncKeyLen", "Enc Key Len", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.104 */ addProperty(properties, new String[] { "ExcludeEmbeddedSchemas", "Exclude Embedded Schemas", "String", "False", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.105 */ addProperty(properties, new String[] { "ExecuteStoredProcForSchema", "Execute Stored Proc For Schema", "String", "True", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.106 */ addProperty(properties, new String[] { "HideConnectionStringInLog", "Hide Connection String In Log", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.107 */ addProperty(properties, new String[] { "HideProperties", "Hide Properties", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "" });
        /* property.108 */ addProperty(properties, new String[] { "IgnoreInvalidDates", "Ignore Invalid Dates", "boolean", "false", "", "", "false", "", "false", "", "0", "99", "", "", "" });
        /* property.109 */ addProperty(properties, new String[] { "IgnoreTypeErrors", "Ignore Type Errors", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.110 */ addProperty(properties, new String[] { "IgnoreTypes", "Ignore Types", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.111 */ addProperty(properties, new String[] { "IncludeSynonyms", "Include Synonyms", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.112 */ addProperty(properties, new String[] { "Jar", "Jar", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.113 */ addProperty(properties, new String[] { "JdbcDriverClassName", "Jdbc Driver Class Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.114 */ addProperty(properties, new String[] { "JdbcURL", "Jdbc URL", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.115 */ addProperty(properties, new String[] { "LangCodeFormat", "Lang Code Format", "String", "SAP", "", "", "false", "", "false", "", "0", "99", "", "", "" });
        /* property.116 */ addProperty(properties, new String[] { "LogPrefix", "Log Prefix", "String", "", "", "", "false", "Logging", "false", "", "20", "30", "", "", "" });
        /* property.117 */ addProperty(properties, new String[] { "LogSapData", "Log Sap Data", "boolean", "true", "", "", "false", "", "false", "", "0", "99", "", "", "" });
        /* property.118 */ addProperty(properties, new String[] { "MaxKeyColumnSize", "Max Key Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.119 */ addProperty(properties, new String[] { "MaxPrecision", "Max Precision", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.120 */ addProperty(properties, new String[] { "MaxThreads", "Max Threads", "String", "5", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.121 */ addProperty(properties, new String[] { "MetadataBidiFormatStr", "Metadata Bidi Format Str", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.122 */ addProperty(properties, new String[] { "MinimumDateTime", "Minimum Date Time", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.123 */ addProperty(properties, new String[] { "OAuthEncryptKey", "OAuth Encrypt Key", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "60", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "" });
        /* property.124 */ addProperty(properties, new String[] { "OdaDriverClass", "Oda Driver Class", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.125 */ addProperty(properties, new String[] { "OdaJndiName", "Oda Jndi Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.126 */ addProperty(properties, new String[] { "OdaPassword", "Oda Password", "String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "" });
        /* property.127 */ addProperty(properties, new String[] { "OdaPropertyConfigId", "Oda Property Config Id", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.128 */ addProperty(properties, new String[] { "OdaURL", "Oda URL", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.129 */ addProperty(properties, new String[] { "OdaUser", "Oda User", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.130 */ addProperty(properties, new String[] { "OEMKey", "OEM Key", "String", "", "", "", "false", "", "false", "SENSITIVE", "", "", "", "", "" });
        /* property.131 */ addProperty(properties, new String[] { "PreferredDateFormats", "Preferred Date Formats", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.132 */ addProperty(properties, new String[] { "PreloadDataLocation", "Preload Data Location", "String", "", "", "", "false", "", "false", "", "", "", "", "", "FILESELECTOR" });
        /* property.133 */ addProperty(properties, new String[] { "Prompt", "Prompt", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.134 */ addProperty(properties, new String[] { "ProviderPermissions", "Provider Permissions", "String", "All", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.135 */ addProperty(properties, new String[] { "PWD", "PWD", "String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "" });
        /* property.136 */ addProperty(properties, new String[] { "Query", "Query", "String", "", "", "", "false", "Spark", "false", "", "2", "51", "", "", "" });
        /* property.137 */ addProperty(properties, new String[] { "QueryCache", "Query Cache", "String", "", "", "", "false", "Caching", "false", "", "57", "40", "", "", "" });
        /* property.138 */ addProperty(properties, new String[] { "RemarksReporting", "Remarks Reporting", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.139 */ addProperty(properties, new String[] { "ReplaceInvalidDatesWithNull", "Replace Invalid Dates With Null", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.140 */ addProperty(properties, new String[] { "ReplaceInvalidTypesWithNull", "Replace Invalid Types With Null", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.141 */ addProperty(properties, new String[] { "ReplicateIgnoreDeletedErrors", "Replicate Ignore Deleted Errors", "boolean", "false", "", "", "false", "Caching", "false", "", "58", "40", "", "", "" });
        /* property.142 */ addProperty(properties, new String[] { "ReplicateInterval", "Replicate Interval", "String", "", "", "", "false", "Caching", "false", "", "59", "40", "", "", "" });
        /* property.143 */ addProperty(properties, new String[] { "ReplicateStartDate", "Replicate Start Date", "String", "", "", "", "false", "Caching", "false", "", "60", "40", "", "", "" });
        /* property.144 */ addProperty(properties, new String[] { "ReturnCatalog", "Return Catalog", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.145 */ addProperty(properties, new String[] { "ReturnSchema", "Return Schema", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.146 */ addProperty(properties, new String[] { "ReturnViewsAsTables", "Return Views As Tables", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.147 */ addProperty(properties, new String[] { "SchemaCacheDuration", "Schema Cache Duration", "String", "3600", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.148 */ addProperty(properties, new String[] { "SelectMethod", "Select Method", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.149 */ addProperty(properties, new String[] { "ServerTimeZone", "Server Time Zone", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "" });
        /* property.150 */ addProperty(properties, new String[] { "SetBigStringTryClob", "Set Big String Try Clob", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.151 */ addProperty(properties, new String[] { "SSLCert", "SSL Cert", "String", "", "", "", "false", "", "false", "", "", "", "", "", "MULTILINE" });
        /* property.152 */ addProperty(properties, new String[] { "SupportAccessLinkedMode", "Support Access Linked Mode", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.153 */ addProperty(properties, new String[] { "SupportOrsInQuery", "Support Ors In Query", "boolean", "false", "", "", "false", "", "false", "", "0", "99", "", "", "" });
        /* property.154 */ addProperty(properties, new String[] { "SupportsCatalogsInTableDefinitions", "Supports Catalogs In Table Definitions", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.155 */ addProperty(properties, new String[] { "SupportsSchemasInTableDefinitions", "Supports Schemas In Table Definitions", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.156 */ addProperty(properties, new String[] { "ThrowsKeyNotFound", "Throws Key Not Found", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.157 */ addProperty(properties, new String[] { "TimeStringFormat", "Time String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.158 */ addProperty(properties, new String[] { "TransactionAsBatch", "Transaction As Batch", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.159 */ addProperty(properties, new String[] { "TrimStrings", "Trim Strings", "boolean", "true", "", "", "false", "", "false", "", "0", "99", "", "", "" });
        /* property.160 */ addProperty(properties, new String[] { "UID", "UID", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.161 */ addProperty(properties, new String[] { "URL", "URL", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.162 */ addProperty(properties, new String[] { "UseAdvancedReplication", "Use Advanced Replication", "String", "true", "", "", "false", "", "false", "", "", "99", "", "", "" });
        /* property.163 */ addProperty(properties, new String[] { "UseCacheInAccessLinkedMode", "Use Cache In Access Linked Mode", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.164 */ addProperty(properties, new String[] { "UseDelimiter", "Use Delimiter", "boolean", "false", "", "", "false", "", "false", "", "0", "99", "", "", "" });
        /* property.165 */ addProperty(properties, new String[] { "UseInternalSecurityAPI", "Use Internal Security API", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.166 */ addProperty(properties, new String[] { "UserDefinedViews", "User Defined Views", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.167 */ addProperty(properties, new String[] { "Username", "Username", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.168 */ addProperty(properties, new String[] { "UserViewsSchemaName", "User Views Schema Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "" });
        /* property.169 */ addProperty(properties, new String[] { "ValidateStoredProcedureParameters", "Validate Stored Procedure Parameters", "String", "False", "", "", "false", "", "false", "", "", "", "", "", "" });

        // Copies the accumulated strings into a String[] whose length equals the number of strings
        // appended. Because the zero-length argument cannot hold them, toArray allocates a
        // correctly sized array. The caller receives an array that is not tied to the list, and
        // the list is discarded after the return. Modifying the returned array therefore cannot
        // affect a later call, which rebuilds everything. The flags field holds markers such as
        // "PASSWORD" or "SENSITIVE", and the fifteenth field holds editor hints such as
        // "FOLDERSELECTOR", "FILESELECTOR" or "MULTILINE", which a reader of the array finds at
        // offsets 9 and 14 of each stride.
        return properties.toArray(new String[0]);
    }

    /**
     * Appends one setting's strings to the shared list, in array order, without checking how many
     * there are. The fixed stride of 15 is therefore kept only by each call site passing exactly
     * 15 elements. An array that is one element short would misalign every following setting, for
     * example turning a default value into a display name for the rest of the table. A null
     * element is appended as null rather than rejected. A null array makes Arrays.asList throw
     * NullPointerException, and so does a null list on addAll.
     */
    private static void addProperty(List<String> properties, String[] property) {
        // Arrays.asList wraps the given array as a fixed-size list view without copying it. addAll
        // then copies the string references into properties in index order. The wrapping view is
        // needed only for the duration of this call, and the caller's array literal is not
        // retained beyond it.
        properties.addAll(Arrays.asList(property));
    }
}
