// Stand-in for SAP JCo 3 (com.sap.conn.jco, not on Maven Central): only the members this project calls, backed by the
// stand-in SAP system in stubs/sapstandin. Compiled for the build and tests; not part of the driver jar.
package com.sap.conn.jco;

public class JCoException extends Exception {
    public static final int JCO_ERROR_COMMUNICATION = 102;
    public static final int JCO_ERROR_LOGON_FAILURE = 103;
    public static final int JCO_ERROR_SYSTEM_FAILURE = 104;
    public static final int JCO_ERROR_CONFIGURATION = 106;
    public static final int JCO_ERROR_FUNCTION_NOT_FOUND = 122;
    public static final int JCO_ERROR_ABAP_EXCEPTION = 123;

    private final int group;
    private final String key;

    public JCoException(int group, String key, String message) {
        super(message);
        this.group = group;
        this.key = key;
    }

    public int getGroup() {
        return group;
    }

    public String getKey() {
        return key;
    }
}
