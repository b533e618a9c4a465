// Stand-in for SAP JCo 3 (com.sap.conn.jco, not on Maven Central): only the members this project calls, backed by the
// stand-in SAP system in stubs/sapstandin. Compiled for the build and tests; not part of the driver jar.
package com.sap.conn.jco;

public interface JCoRecord {
    Object getValue(String name);

    String getString(String name);

    byte[] getByteArray(String name);

    JCoStructure getStructure(String name);

    JCoTable getTable(String name);

    void setValue(String name, String value);

    void setValue(String name, byte[] value);

    void setValue(String name, int value);
}
