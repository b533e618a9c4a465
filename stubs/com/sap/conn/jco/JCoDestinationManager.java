// Stand-in for SAP JCo 3 (com.sap.conn.jco, not on Maven Central): only the members this project calls, backed by the
// stand-in SAP system in stubs/sapstandin. Compiled for the build and tests; not part of the driver jar.
package com.sap.conn.jco;

import com.sap.conn.jco.ext.Environment;
import java.util.Properties;

public final class JCoDestinationManager {
    private JCoDestinationManager() {
    }

    public static JCoDestination getDestination(String name) throws JCoException {
        Properties p = Environment.getDestinationDataProvider() == null ? null : Environment.getDestinationDataProvider().getDestinationProperties(name);
        if (p == null) {
            throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "JCO_ERROR_CONFIGURATION", "Destination " + name + " does not exist");
        }
        return sapstandin.JcoStandin.destination(name, p);
    }
}
