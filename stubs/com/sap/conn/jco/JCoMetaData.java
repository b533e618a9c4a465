// Stand-in for SAP JCo 3 (com.sap.conn.jco, not on Maven Central): only the members this project calls, backed by the
// stand-in SAP system in stubs/sapstandin. Compiled for the build and tests; not part of the driver jar.
package com.sap.conn.jco;

public interface JCoMetaData {
    int TYPE_CHAR = 0;
    int TYPE_DATE = 1;
    int TYPE_BCD = 2;
    int TYPE_TIME = 3;
    int TYPE_BYTE = 4;
    int TYPE_TABLE = 5;
    int TYPE_NUM = 6;
    int TYPE_FLOAT = 7;
    int TYPE_INT = 8;
    int TYPE_INT2 = 9;
    int TYPE_INT1 = 10;
    int TYPE_STRUCTURE = 17;
    int TYPE_STRING = 29;
    int TYPE_XSTRING = 30;

    String getName();

    int getFieldCount();

    String getName(int index);

    int getType(int index);

    int getLength(int index);

    int getDecimals(int index);

    String getDescription(int index);

    String getRecordTypeName(int index);

    JCoRecordMetaData getRecordMetaData(int index);

    boolean isStructure(int index);

    boolean isTable(int index);

    boolean hasField(String name);
}
