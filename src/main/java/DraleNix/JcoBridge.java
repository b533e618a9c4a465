package DraleNix;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

class JcoBridge {
    static final Destinations destinations = new Destinations();
    static final Object lock = new Object();
    private static final String SSO2_SUFFIX = "-SSO2";

    static class Destinations implements DestinationDataProvider {
        private final Map<String, RfcFunction> functions = new ConcurrentHashMap<>();

        Properties getProperties(RfcFunction fn, boolean getSso2) {
            ConnectionParameters p = fn.getConnectionParams();
            Properties props = new Properties();
            put(props, JCO_CLIENT, p.getClient());
            put(props, JCO_LANG, p.getLanguage());
            if ("B".equalsIgnoreCase(p.getJcoType()) || (!"A".equalsIgnoreCase(p.getJcoType()) && p.getMsHost().length() > 0)) {
                put(props, JCO_MSHOST, p.getMsHost());
                put(props, JCO_MSSERV, p.getMsServ());
                put(props, JCO_R3NAME, p.getR3Name());
                put(props, JCO_GROUP, p.getGroup());
            } else {
                put(props, JCO_ASHOST, p.getAsHost());
                put(props, JCO_SYSNR, p.getSystemNumber());
            }
            put(props, JCO_GWHOST, p.getGwHost());
            put(props, JCO_GWSERV, p.getGwServ());
            put(props, JCO_SAPROUTER, p.getSapRouter());
            if (p.getCertificate().length() > 0) {
                put(props, JCO_X509CERT, p.getX509Cert());
            } else if (p.getSsoTicket().length() > 0 && !getSso2) {
                put(props, JCO_MYSAPSSO2, p.getSsoTicket());
            } else {
                put(props, JCO_USER, p.getUser());
                put(props, JCO_PASSWD, p.getPassword());
            }
            if (getSso2) {
                put(props, JCO_GETSSO2, "1");
            }
            if (p.isSncEnabled()) {
                put(props, JCO_SNC_MODE, "1");
                if (p.getSncQop() > 0) {
                    put(props, JCO_SNC_QOP, "" + p.getSncQop());
                }
                put(props, JCO_SNC_MYNAME, p.getSncMyName());
                put(props, JCO_SNC_PARTNERNAME, p.getSncPartnerName());
                put(props, JCO_SNC_LIBRARY, p.getSncLib());
            }
            return props;
        }

        private static void put(Properties props, String key, String value) {
            if (value != null && value.length() > 0) {
                props.setProperty(key, value);
            }
        }

        String register(RfcFunction fn, boolean getSso2) {
            String name = fn.getConnectionName() + (getSso2 ? SSO2_SUFFIX : "");
            functions.put(name, fn);
            return name;
        }

        public Properties getDestinationProperties(String name) {
            RfcFunction fn = functions.get(name);
            return fn == null ? null : getProperties(fn, name.endsWith(SSO2_SUFFIX));
        }
    }

    private static void register() {
        synchronized (lock) {
            if (!Environment.isDestinationDataProviderRegistered()) {
                Environment.registerDestinationDataProvider(destinations);
            }
        }
    }

    private static RfcException error(JCoException ex) {
        int code = ex.getGroup() == JCoException.JCO_ERROR_LOGON_FAILURE ? RfcFunction.ERROR_LOGON_FAILED
                : ex.getGroup() == JCoException.JCO_ERROR_COMMUNICATION ? RfcFunction.ERROR_COMMUNICATION : RfcFunction.ERROR_DESTINATION;
        return new RfcException(ex, code, ex.getMessage());
    }

    private static JCoDestination destination(Object conn) {
        if (conn == null) {
            throw new RfcException(RfcFunction.ERROR_NO_CONNECTION, "Not connected to SAP system.");
        }
        return (JCoDestination) conn;
    }

    static void connect(RfcFunction fn) {
        register();
        try {
            JCoDestination dest = JCoDestinationManager.getDestination(destinations.register(fn, false));
            dest.ping();
            fn.jcoConnection = dest;
        } catch (JCoException ex) {
            throw error(ex);
        }
    }

    static void disconnect(RfcFunction fn) {
        destinations.functions.remove(fn.getConnectionName());
    }

    static void createSsoTicket(RfcFunction fn) {
        register();
        String name = destinations.register(fn, true);
        try {
            String ticket = JCoDestinationManager.getDestination(name).getAttributes().getSSOTicket();
            if (ticket == null || ticket.length() == 0) {
                throw new RfcException(RfcFunction.ERROR_SSO_TICKET, "The SAP system did not return an SSO ticket.");
            }
            fn.getConnectionParams().setSsoTicket(ticket);
        } catch (JCoException ex) {
            throw error(ex);
        } finally {
            destinations.functions.remove(name);
        }
    }

    static void getAttributes(Object conn, FunctionAttributes attributes) {
        try {
            JCoAttributes a = destination(conn).getAttributes();
            attributes.reset();
            attributes.setSystemId(a.getSystemID());
            attributes.setSapRelease(a.getPartnerRelease());
            attributes.setKernelRelease(a.getPartnerKernelRelease());
            attributes.setClient(a.getClient());
            attributes.setUser(a.getUser());
            attributes.setLanguage(a.getLanguage());
            attributes.setCodePageText(a.getCodepage());
            attributes.setCharType(a.getPartnerCodepage());
            attributes.setHost(a.getPartnerHost());
            attributes.setIpAddress(a.getPartnerIP());
            attributes.setDestination(a.getDestination());
        } catch (JCoException ex) {
            throw error(ex);
        }
    }

    static void createTransactionId(Object conn, TextBuffer tid) {
        try {
            tid.setText(destination(conn).createTID());
        } catch (JCoException ex) {
            throw error(ex);
        }
    }

    private static JCoFunction function(String name, Object conn) {
        try {
            JCoFunction f = destination(conn).getRepository().getFunction(name);
            if (f == null) {
                throw new RfcException(RfcFunction.ERROR_FUNCTION_LOOKUP, "Function module " + name + " not found.");
            }
            return f;
        } catch (JCoException ex) {
            throw error(ex);
        }
    }

    private static DataTable newTable(RfcFunction fn, String name, JCoRecordMetaData md) {
        DataTable t = new DataTable();
        t.setUnicode(fn.unicode);
        t.setIntType(fn.intType);
        t.setRawMode(false);
        t.setTableName(name);
        defineColumns(t, md);
        return t;
    }

    private static void defineColumns(DataTable t, JCoRecordMetaData md) {
        t.setLabel(md.getName());
        t.setLineLength(md.getRecordLength());
        for (int k = 0; k < md.getFieldCount(); k++) {
            t.defineColumn(md.getName(k), md.getOffset(k), md.getLength(k), md.getDecimals(k), md.getType(k), "");
        }
    }

    private static void addParams(RfcFunction fn, JCoParameterList list, Vector params) {
        if (list == null) {
            return;
        }
        JCoMetaData md = list.getListMetaData();
        for (int i = 0; i < md.getFieldCount(); i++) {
            String struct = md.getRecordTypeName(i) == null ? "" : md.getRecordTypeName(i);
            BapiParameter bp = new BapiParameter(md.getName(i), "", struct, md.getType(i), md.getDecimals(i), md.getLength(i), md.getDescription(i));
            if (md.isStructure(i) || md.isTable(i)) {
                DataTable t = newTable(fn, md.getName(i), md.getRecordMetaData(i));
                if (md.isStructure(i)) {
                    t.setRowCount(1);
                }
                fn.tables.addElement(t);
                bp.tableIndex = fn.tables.size() - 1;
            }
            params.addElement(bp);
        }
    }

    static void getFunctionInfo(String name, RfcFunction fn) {
        bindFunction(function(name, fn.jcoConnection), fn);
    }

    static void getTableInfo(String structName, Object conn, DataTable table, Vector tables) {
        try {
            JCoRecordMetaData md = destination(conn).getRepository().getStructureDefinition(structName);
            if (md == null) {
                throw new RfcException(RfcFunction.ERROR_TABLE_LOOKUP, "Structure " + structName + " not found.");
            }
            String name = table.getTableName();
            table.clear();
            table.setTableName(name);
            defineColumns(table, md);
        } catch (JCoException ex) {
            throw error(ex);
        }
    }

    private static void putRow(JCoRecord rec, DataTable t, int row) {
        ResultRow r = t.getRowObject(row);
        for (int k = 0; k < t.getColumnCount() && k < r.getFieldCount(); k++) {
            FieldValue v = r.getField(k);
            if (t.getColumnType(k) == JCoMetaData.TYPE_BYTE) {
                rec.setValue(t.getColumnName(k), v.getRawValue());
            } else {
                rec.setValue(t.getColumnName(k), v.getValueText());
            }
        }
    }

    private static void getRow(RfcFunction fn, JCoRecord rec, DataTable t, int row) {
        ResultRow r = t.getRowObject(row);
        for (int k = 0; k < t.getColumnCount(); k++) {
            FieldValue v = r.getField(k);
            int type = t.getColumnType(k);
            if (type == JCoMetaData.TYPE_BYTE) {
                v.rawValue = rec.getByteArray(t.getColumnName(k));
                continue;
            }
            String text = sapText(rec.getString(t.getColumnName(k)), type);
            v.setValueText(text);
            if (fn.isColumnStrIncluded()) {
                v.setStringValue(text);
            }
        }
    }

    /** A JCo date or time value in SAP's own form (YYYYMMDD, HHMMSS); other values as they are. */
    private static String sapText(String value, int type) {
        TextBuffer text = new TextBuffer(value);
        if (type == JCoMetaData.TYPE_DATE) {
            DataTable.stripDashes(text);
        } else if (type == JCoMetaData.TYPE_TIME) {
            DataTable.stripColons(text);
        }
        return text.getText();
    }

    static int callFunction(String name, RfcFunction fn, Object conn, Object systemContext, int transactionMode, TextBuffer tid,
            Vector request, Vector response, Vector tables, int functionParamCount) {
        JCoDestination dest = destination(conn);
        JCoFunction f = function(name, conn);
        JCoParameterList imports = f.getImportParameterList();
        for (int i = 0; i < request.size(); i++) {
            BapiParameter bp = (BapiParameter) request.elementAt(i);
            if (imports != null && imports.getListMetaData().hasField(bp.getName())) {
                putParam(imports, bp, tables);
            }
        }
        JCoParameterList tableList = f.getTableParameterList();
        int count = Math.min(functionParamCount, tables.size());
        for (int i = 0; i < count && tableList != null; i++) {
            DataTable t = (DataTable) tables.elementAt(i);
            if (tableList.getListMetaData().hasField(t.getTableName())) {
                putTable(tableList.getTable(t.getTableName()), t);
            }
        }
        try {
            if (transactionMode == RfcFunction.MODE_INDIRECT) {
                if (tid.length() == 0) {
                    tid.setText(dest.createTID());
                }
                f.execute(dest, tid.getText());
            } else {
                f.execute(dest);
            }
        } catch (AbapException ex) {
            throw new RfcException(ex, RfcFunction.ERROR_ROW_OVERFLOW, "Error calling function '" + name + "' (SAP exception: " + ex.getKey() + ")");
        } catch (JCoException ex) {
            throw error(ex);
        }
        JCoParameterList exports = f.getExportParameterList();
        for (int i = 0; i < response.size() && exports != null; i++) {
            BapiParameter bp = (BapiParameter) response.elementAt(i);
            if (!exports.getListMetaData().hasField(bp.getName())) {
                continue;
            }
            if (bp.getType() == JCoMetaData.TYPE_STRUCTURE) {
                DataTable t = (DataTable) tables.elementAt(bp.getTableIndex());
                t.setRowCount(1);
                getRow(fn, exports.getStructure(bp.getName()), t, 0);
                fireFields(fn, t, 0);
            } else if (bp.getType() == JCoMetaData.TYPE_TABLE) {
                getTable(fn, exports.getTable(bp.getName()), (DataTable) tables.elementAt(bp.getTableIndex()));
            } else if (bp.getType() == JCoMetaData.TYPE_BYTE) {
                bp.setBytes(exports.getByteArray(bp.getName()));
            } else {
                bp.setValue(sapText(exports.getString(bp.getName()), bp.getType()));
            }
            fn.onIntParameter(bp.getName(), bp.getType(), bp.getLength(), bp.getBytes());
        }
        for (int i = 0; i < count && tableList != null; i++) {
            DataTable t = (DataTable) tables.elementAt(i);
            if (!tableList.getListMetaData().hasField(t.getTableName())) {
                continue;
            }
            getTable(fn, tableList.getTable(t.getTableName()), t);
            for (int j = 0; j < t.getRowCount(); j++) {
                fn.setCurrentTableIndex(i);
                fn.setCurrentRowPosition(j);
                fn.onBytesParameter(t.getTableName(), fn.isIncludeTableRowData() ? t.getRowData(j, fn) : null);
                fireFields(fn, t, j);
            }
        }
        return 0;
    }

    /** The field events of one row of a table or structure. */
    private static void fireFields(RfcFunction fn, DataTable t, int j) {
        ResultRow row = t.getRowObject(j);
        for (int k = 0; k < row.getFieldCount(); k++) {
            fn.onStringParameter(t.getTableName(), row.getFieldName(k), row.getFieldType(k), row.getFieldLength(k), row.getFieldBytes(k));
        }
    }

    /** One parameter's value, structure or table into the JCo parameter list. */
    private static void putParam(JCoParameterList list, BapiParameter bp, Vector tables) {
        if (bp.getType() == JCoMetaData.TYPE_STRUCTURE) {
            DataTable t = (DataTable) tables.elementAt(bp.getTableIndex());
            if (t.getRowCount() > 0) {
                putRow(list.getStructure(bp.getName()), t, 0);
            }
        } else if (bp.getType() == JCoMetaData.TYPE_TABLE) {
            putTable(list.getTable(bp.getName()), (DataTable) tables.elementAt(bp.getTableIndex()));
        } else if (bp.getType() == JCoMetaData.TYPE_BYTE) {
            list.setValue(bp.getName(), bp.getBytes());
        } else if (bp.getValue().length() > 0) {
            list.setValue(bp.getName(), bp.getValue());
        }
    }

    private static void putTable(JCoTable jt, DataTable t) {
        jt.clear();
        for (int j = 0; j < t.getRowCount(); j++) {
            jt.appendRow();
            putRow(jt, t, j);
        }
    }

    private static void getTable(RfcFunction fn, JCoTable jt, DataTable t) {
        t.setRowCount(0);
        for (int j = 0; j < jt.getNumRows(); j++) {
            jt.setRow(j);
            t.addRow();
            getRow(fn, jt, t, j);
        }
    }

    static void bindFunction(JCoFunction f, RfcFunction fn) {
        fn.requestParams.clear();
        fn.responseParams.clear();
        fn.tables.clear();
        JCoParameterList tables = f.getTableParameterList();
        int count = 0;
        if (tables != null) {
            JCoMetaData md = tables.getListMetaData();
            for (int i = 0; i < md.getFieldCount(); i++) {
                fn.tables.addElement(newTable(fn, md.getName(i), md.getRecordMetaData(i)));
            }
            count = md.getFieldCount();
        }
        addParams(fn, f.getExportParameterList(), fn.responseParams);
        addParams(fn, f.getImportParameterList(), fn.requestParams);
        fn.functionParamCount = count;
        fn.currentTableIndex = fn.tables.size() == 0 ? -1 : 0;
        fn.currentRowIndex = -1;
    }

    static void beginCall(String name, RfcFunction fn, JCoFunction f, Vector response, Vector request, Vector tables, int functionParamCount) {
        JCoParameterList imports = f.getImportParameterList();
        for (int i = 0; i < request.size() && imports != null; i++) {
            BapiParameter bp = (BapiParameter) request.elementAt(i);
            if (bp.getType() == JCoMetaData.TYPE_STRUCTURE) {
                getRow(fn, imports.getStructure(bp.getName()), (DataTable) tables.elementAt(bp.getTableIndex()), 0);
            } else if (bp.getType() == JCoMetaData.TYPE_TABLE) {
                getTable(fn, imports.getTable(bp.getName()), (DataTable) tables.elementAt(bp.getTableIndex()));
            } else if (bp.getType() == JCoMetaData.TYPE_BYTE) {
                bp.setBytes(imports.getByteArray(bp.getName()));
            } else {
                bp.setValue(imports.getString(bp.getName()));
            }
        }
        JCoParameterList tableList = f.getTableParameterList();
        for (int i = 0; i < Math.min(functionParamCount, tables.size()) && tableList != null; i++) {
            DataTable t = (DataTable) tables.elementAt(i);
            getTable(fn, tableList.getTable(t.getTableName()), t);
        }
    }

    static void endCall(String name, RfcFunction fn, JCoFunction f, boolean keepTables, Vector response, Vector request, Vector tables,
            int functionParamCount) {
        JCoParameterList exports = f.getExportParameterList();
        for (int i = 0; i < response.size() && exports != null; i++) {
            putParam(exports, (BapiParameter) response.elementAt(i), tables);
        }
        JCoParameterList tableList = f.getTableParameterList();
        for (int i = 0; i < Math.min(functionParamCount, tables.size()) && tableList != null; i++) {
            DataTable t = (DataTable) tables.elementAt(i);
            putTable(tableList.getTable(t.getTableName()), t);
        }
    }
}
