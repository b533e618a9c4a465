// Stand-in for SAP JCo 3 (com.sap.conn.jco, not on Maven Central): only the members this project calls, backed by the
// stand-in SAP system in stubs/sapstandin. Compiled for the build and tests; not part of the driver jar.
package com.sap.conn.jco;

public interface JCoListMetaData extends JCoMetaData {
}
