// Stand-in for SAP JCo 3 (com.sap.conn.jco, not on Maven Central): only the members this project calls, backed by the
// stand-in SAP system in stubs/sapstandin. Compiled for the build and tests; not part of the driver jar.
package com.sap.conn.jco.server;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.ext.Environment;
import java.util.Properties;

public final class JCoServerFactory {
    private JCoServerFactory() {
    }

    public static JCoServer getServer(String serverName) throws JCoException {
        Properties p = Environment.getServerDataProvider() == null ? null : Environment.getServerDataProvider().getServerProperties(serverName);
        if (p == null) {
            throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "JCO_ERROR_CONFIGURATION", "Server " + serverName + " does not exist");
        }
        return sapstandin.JcoServerStandin.server(serverName, p);
    }
}
