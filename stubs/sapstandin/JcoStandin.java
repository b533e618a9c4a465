// Stand-in SAP system (test stand-in, not part of the driver): the JCo stand-in's destinations, repository, functions,
// parameter lists, structures and tables, executing on the stand-in SAP system.
package sapstandin;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class JcoStandin {
    public static JCoDestination destination(String name, Properties p) {
        return new Destination(name, p);
    }

    static JCoException convert(AbapError e) {
        switch (e.kind) {
            case AbapError.ABAP: return new AbapException(e.key, e.getMessage());
            case AbapError.LOGON: return new JCoException(JCoException.JCO_ERROR_LOGON_FAILURE, e.key, e.getMessage());
            case AbapError.COMMUNICATION: return new JCoException(JCoException.JCO_ERROR_COMMUNICATION, e.key, e.getMessage());
            default: return new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, e.key, e.getMessage());
        }
    }

    static class Destination implements JCoDestination, JCoRepository {
        private final String name;
        private final Properties p;
        private final SapSystem sys = SapSystem.get();
        private SapSystem.Session session;
        private String ticket;

        Destination(String name, Properties p) {
            this.name = name;
            this.p = p;
        }

        SapSystem.Session session() throws JCoException {
            if (session != null) {
                return session;
            }
            String host = p.getProperty("jco.client.ashost", p.getProperty("jco.client.mshost", ""));
            if (host.isEmpty()) {
                throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "JCO_ERROR_CONFIGURATION",
                        "Parameter jco.client.ashost, jco.client.gwhost or jco.client.mshost is missing.");
            }
            if (!sys.servesHost(host)) {
                throw new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION",
                        "Connect to SAP gateway failed. Connection parameters: TYPE=A ASHOST=" + host + " ERROR partner '" + host + "' not reached");
            }
            if (p.containsKey("jco.client.mshost") && !p.getProperty("jco.client.r3name", "").isEmpty()
                    && !p.getProperty("jco.client.r3name").equalsIgnoreCase(sys.system.get("SYSID"))) {
                throw new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION", "System " + p.getProperty("jco.client.r3name") + " unknown to message server");
            }
            try {
                session = sys.logon(p.getProperty("jco.client.client"), p.getProperty("jco.client.user"), p.getProperty("jco.client.passwd"),
                        p.getProperty("jco.client.lang"), p.getProperty("jco.client.mysapsso2"));
            } catch (AbapError e) {
                throw convert(e);
            }
            if ("1".equals(p.getProperty("jco.client.getsso2"))) {
                ticket = sys.ssoTicket(session);
            }
            return session;
        }

        public void ping() throws JCoException {
            session();
        }

        public JCoRepository getRepository() throws JCoException {
            session();
            return this;
        }

        public JCoAttributes getAttributes() throws JCoException {
            SapSystem.Session s = session();
            Map<String, String> a = sys.system;
            String[] values = {a.get("SYSID"), a.get("RELEASE"), a.get("KERNEL"), s.client, s.user, s.language, "1100", a.get("CODEPAGE"),
                "sapdev", a.get("IPADDR"), name, ticket};
            return (JCoAttributes) java.lang.reflect.Proxy.newProxyInstance(JcoStandin.class.getClassLoader(), new Class<?>[] {JCoAttributes.class},
                (proxy, m, args) -> {
                    String[] names = {"getSystemID", "getPartnerRelease", "getPartnerKernelRelease", "getClient", "getUser", "getLanguage",
                        "getCodepage", "getPartnerCodepage", "getPartnerHost", "getPartnerIP", "getDestination", "getSSOTicket"};
                    for (int i = 0; i < names.length; i++) {
                        if (names[i].equals(m.getName())) {
                            return values[i];
                        }
                    }
                    return m.getName().equals("toString") ? "JCoAttributes " + name : null;
                });
        }

        public String createTID() throws JCoException {
            session();
            return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
        }

        public JCoFunction getFunction(String fname) throws JCoException {
            Ddic.Function fn = sys.function(fname);
            return fn == null ? null : new Function(fn);
        }

        public JCoRecordMetaData getStructureDefinition(String sname) throws JCoException {
            Ddic.Struct st = sys.ddic.get(sname.toUpperCase());
            return st == null ? null : new Meta(st.name, st.fields, null);
        }
    }

    static class Function implements JCoFunction {
        private final Ddic.Function fn;
        private final Record imports;
        private final Record exports;
        private final Record changing;
        private final Record tables;

        Function(Ddic.Function fn) {
            this.fn = fn;
            imports = list("I");
            exports = list("E");
            changing = list("C");
            tables = list("T");
        }

        private Record list(String cls) {
            List<Ddic.Field> fields = new ArrayList<>();
            List<Ddic.Param> params = new ArrayList<>();
            for (Ddic.Param p : fn.params) {
                if (cls.indexOf(p.cls) >= 0) {
                    Ddic.Field f = p.type;
                    if (p.cls == 'T' && f.struct != null && f.intType() != 'h') {
                        f = SapSystem.get().typeOf(p.name, f.struct.name);
                        f.ddicType = "TTYP";
                    }
                    fields.add(f);
                    params.add(p);
                }
            }
            return fields.isEmpty() ? null : new Record(new Meta(fn.name, fields, params));
        }

        public String getName() {
            return fn.name;
        }

        public JCoParameterList getImportParameterList() {
            return imports;
        }

        public JCoParameterList getExportParameterList() {
            return exports;
        }

        public JCoParameterList getTableParameterList() {
            return tables;
        }

        public void execute(JCoDestination destination) throws JCoException {
            execute(destination, null);
        }

        public void execute(JCoDestination destination, String tid) throws JCoException {
            SapSystem.Session s = ((Destination) destination).session();
            java.util.Map<String, Object> params = new java.util.LinkedHashMap<>();
            for (Record r : new Record[] {imports, changing, tables}) {
                for (int i = 0; r != null && i < r.meta.fields.size(); i++) {
                    params.put(r.meta.fields.get(i).name, r.toModel(i));
                }
            }
            Map<String, Object> out;
            try {
                out = SapSystem.get().call(s, fn.name, params, tid);
            } catch (AbapError e) {
                throw convert(e);
            }
            for (Record r : new Record[] {changing, tables}) {
                for (int i = 0; r != null && i < r.meta.fields.size(); i++) {
                    r.fromModel(i, params.get(r.meta.fields.get(i).name));
                }
            }
            for (int i = 0; exports != null && i < exports.meta.fields.size(); i++) {
                exports.fromModel(i, out.get(exports.meta.fields.get(i).name));
            }
        }

        /** Server side: fills the imports/tables from params, runs the handler, returns exports (tables updated in params). */
        Map<String, Object> serve(Map<String, Object> params, Handler handler) throws JCoException {
            for (Record r : new Record[] {imports, changing, tables}) {
                for (int i = 0; r != null && i < r.meta.fields.size(); i++) {
                    if (params.containsKey(r.meta.fields.get(i).name)) {
                        r.fromModel(i, params.get(r.meta.fields.get(i).name));
                    }
                }
            }
            handler.run();
            Map<String, Object> out = new java.util.HashMap<>();
            for (Record r : new Record[] {exports, changing, tables}) {
                for (int i = 0; r != null && i < r.meta.fields.size(); i++) {
                    (r == exports ? out : params).put(r.meta.fields.get(i).name, r.toModel(i));
                }
            }
            return out;
        }
    }

    interface Handler {
        void run() throws JCoException;
    }

    static class Meta implements JCoListMetaData, JCoRecordMetaData {
        final String name;
        final List<Ddic.Field> fields;
        final List<Ddic.Param> params;

        Meta(String name, List<Ddic.Field> fields, List<Ddic.Param> params) {
            this.name = name;
            this.fields = fields;
            this.params = params;
        }

        Ddic.Field f(int i) {
            return fields.get(i);
        }

        public String getName() {
            return name;
        }

        public int getFieldCount() {
            return fields.size();
        }

        public String getName(int i) {
            return f(i).name;
        }

        boolean isTableType(int i) {
            return f(i).ddicType.equals("TTYP") || f(i).intType() == 'h';
        }

        public int getType(int i) {
            return isTableType(i) ? TYPE_TABLE : f(i).jcoType();
        }

        public int getLength(int i) {
            return f(i).intLen();
        }

        public int getDecimals(int i) {
            return f(i).decimals;
        }

        public String getDescription(int i) {
            return params != null ? params.get(i).text : f(i).text;
        }

        public String getRecordTypeName(int i) {
            return f(i).struct == null ? null : f(i).struct.name;
        }

        public JCoRecordMetaData getRecordMetaData(int i) {
            return f(i).struct == null ? null : new Meta(f(i).struct.name, f(i).struct.fields, null);
        }

        public boolean isStructure(int i) {
            return f(i).struct != null && !isTableType(i);
        }

        public boolean isTable(int i) {
            return isTableType(i);
        }

        public int indexOf(String n) {
            for (int i = 0; i < fields.size(); i++) {
                if (fields.get(i).name.equalsIgnoreCase(n)) {
                    return i;
                }
            }
            return -1;
        }

        public boolean hasField(String n) {
            return indexOf(n) >= 0;
        }

        public int getRecordLength() {
            int n = 0;
            for (Ddic.Field x : fields) {
                n += x.intLen();
            }
            return n;
        }

        public int getOffset(int i) {
            int n = 0;
            for (int k = 0; k < i; k++) {
                n += getLength(k);
            }
            return n;
        }
    }

    /** A parameter list, structure or table: rows of values (String, or Record for structure/table fields). */
    static class Record implements JCoParameterList, JCoStructure, JCoTable {
        final Meta meta;
        final boolean table;
        private final List<Object[]> rows = new ArrayList<>();
        private int row;

        Record(Meta meta) {
            this(meta, false);
        }

        Record(Meta meta, boolean table) {
            this.meta = meta;
            this.table = table;
            if (!table) {
                rows.add(newRow());
            }
        }

        private Object[] newRow() {
            Object[] r = new Object[meta.fields.size()];
            for (int i = 0; i < r.length; i++) {
                Ddic.Field f = meta.f(i);
                r[i] = f.struct == null ? "" : new Record(new Meta(f.struct.name, f.struct.fields, null), meta.isTableType(i));
            }
            return r;
        }

        private int index(String n) {
            int i = meta.indexOf(n);
            if (i < 0) {
                throw new IllegalArgumentException("Field " + n + " not a member of " + meta.name);
            }
            return i;
        }

        private Object[] current() {
            if (row < 0 || row >= rows.size()) {
                throw new IllegalStateException("Table " + meta.name + " has no current row");
            }
            return rows.get(row);
        }

        public JCoListMetaData getListMetaData() {
            return meta;
        }

        public JCoRecordMetaData getRecordMetaData() {
            return meta;
        }

        public int getFieldCount() {
            return meta.fields.size();
        }

        public Object getValue(String n) {
            return current()[index(n)];
        }

        public String getString(String n) {
            int i = index(n);
            Object v = current()[i];
            String s = v instanceof String ? (String) v : "";
            Ddic.Field f = meta.f(i);
            if (f.intType() == 'D' && s.length() == 8) {
                return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6);
            }
            if (f.intType() == 'T' && s.length() == 6) {
                return s.substring(0, 2) + ":" + s.substring(2, 4) + ":" + s.substring(4);
            }
            return s;
        }

        public byte[] getByteArray(String n) {
            Object v = getValue(n);
            return SoapRfcServer.unhex(v instanceof String ? (String) v : "");
        }

        public JCoStructure getStructure(String n) {
            return (JCoStructure) getValue(n);
        }

        public JCoTable getTable(String n) {
            return (JCoTable) getValue(n);
        }

        public void setValue(String n, String v) {
            int i = index(n);
            current()[i] = meta.f(i).normalise(v);
        }

        public void setValue(String n, byte[] v) {
            current()[index(n)] = SoapRfcServer.hex(v);
        }

        public void setValue(String n, int v) {
            setValue(n, String.valueOf(v));
        }

        public int getNumRows() {
            return rows.size();
        }

        public void setRow(int r) {
            row = r;
        }

        public void appendRow() {
            rows.add(newRow());
            row = rows.size() - 1;
        }

        public void clear() {
            rows.clear();
            row = 0;
        }

        Object toModel(int i) {
            Object v = rows.get(0)[i];
            if (!(v instanceof Record)) {
                return v;
            }
            Record r = (Record) v;
            List<SapSystem.Rec> list = new ArrayList<>();
            for (Object[] values : r.rows) {
                SapSystem.Rec rec = new SapSystem.Rec();
                for (int k = 0; k < values.length; k++) {
                    rec.put(r.meta.f(k).name, values[k] instanceof String ? (String) values[k] : "");
                }
                list.add(rec);
            }
            return r.table ? list : list.get(0);
        }

        @SuppressWarnings("unchecked")
        void fromModel(int i, Object v) {
            Object cur = rows.get(0)[i];
            if (!(cur instanceof Record)) {
                rows.get(0)[i] = meta.f(i).normalise(v instanceof String ? (String) v : "");
                return;
            }
            Record r = (Record) cur;
            List<SapSystem.Rec> list = v instanceof List ? (List<SapSystem.Rec>) v : new ArrayList<>();
            if (v instanceof SapSystem.Rec) {
                list.add((SapSystem.Rec) v);
            }
            r.rows.clear();
            for (SapSystem.Rec rec : list) {
                r.rows.add(r.newRow());
                r.row = r.rows.size() - 1;
                for (Map.Entry<String, String> e : rec.entrySet()) {
                    if (r.meta.hasField(e.getKey())) {
                        r.setValue(e.getKey(), e.getValue());
                    }
                }
            }
            if (!r.table && r.rows.isEmpty()) {
                r.rows.add(r.newRow());
            }
            r.row = 0;
        }
    }
}
