// Stand-in SAP system (test stand-in, not part of the driver): the function modules, computed from the system's data.
package sapstandin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FunctionModules {
    private final SapSystem sys;
    private final SapSystem.Session session;
    private final Map<String, Object> in;
    private final Map<String, Object> out = new HashMap<>();
    private final String tid;

    FunctionModules(SapSystem sys, SapSystem.Session session, Map<String, Object> in, String tid) {
        this.sys = sys;
        this.session = session;
        this.in = in;
        this.tid = tid;
    }

    Map<String, Object> run(String name) {
        switch (name) {
            case "RFC_PING": break;
            case "RFC_GET_SYSTEM_INFO": systemInfo(); break;
            case "STFC_CONNECTION": stfcConnection(); break;
            case "STFC_STRUCTURE": stfcStructure(); break;
            case "STFC_WRITE_TO_TCPIC": writeToTcpic(); break;
            case "RFC_READ_TABLE": readTable(); break;
            case "Z_CUSTOM_READ_TABLE": readTable(); break;
            case "DDIF_FIELDINFO_GET": fieldInfo(); break;
            case "RFC_GET_FUNCTION_INTERFACE": functionInterface(); break;
            case "RFC_GET_STRUCTURE_DEFINITION": structureDefinition(false); break;
            case "RFC_GET_UNICODE_STRUCTURE": structureDefinition(true); break;
            case "RFC_GET_NAMETAB": throw AbapError.abap("TABLE_NOT_ACTIVE", "Name table not available for " + s("TABNAME"));
            case "RFC_FUNCTION_SEARCH": functionSearch(); break;
            case "BAPI_COMPANYCODE_GETLIST": companyCodes(); break;
            case "BAPI_COMPANYCODE_GETDETAIL": companyCodeDetail(); break;
            case "BAPI_USER_GET_DETAIL": userDetail(); break;
            case "RSAQ_REMOTE_USERGROUP_CATALOG": userGroups(); break;
            case "RSAQ_REMOTE_QUERY_CALL_CATALOG": queryCatalog(); break;
            case "RSAQ_REMOTE_QUERY_FIELDLIST": queryFieldList(); break;
            case "RSAQ_REMOTE_QUERY_CALL": queryCall(); break;
            case "IDOCTYPE_READ_COMPLETE": Idocs.readComplete(s("PI_IDOCTYP"), out, t("PT_SEGMENTS"), t("PT_FIELDS")); break;
            case "IDOC_INBOUND_SINGLE": idocInboundSingle(); break;
            case "IDOC_INBOUND_ASYNCHRONOUS": idocInboundAsync(); break;
            case "EDI_DOCUMENT_OPEN_FOR_READ": Idocs.open(sys, session.client, s("DOCUMENT_NUMBER"), out); break;
            case "EDI_DOCUMENT_READ_LAST_STATUS": Idocs.lastStatus(sys, session.client, s("DOCUMENT_NUMBER"), out, false); break;
            case "BAPI_MDPROVIDER_GET_DIMENSIONS": Bw.metadata(name, s("CUBE_NAM"), t("DIMENSIONS"), out); break;
            case "BAPI_MDPROVIDER_GET_MEASURES": Bw.metadata(name, s("CUBE_NAM"), t("MEASURES"), out); break;
            case "BAPI_MDPROVIDER_GET_HIERARCHYS": Bw.metadata(name, s("CUBE_NAM"), t("HIERARCHIES"), out); break;
            case "BAPI_MDPROVIDER_GET_PROPERTIES": Bw.metadata(name, s("CUBE_NAM"), t("PROPERTIES"), out); break;
            case "BAPI_MDPROVIDER_GET_VARIABLES": Bw.metadata(name, s("CUBE_NAM"), t("VARIABLES"), out); break;
            case "RSR_MDX_CREATE_OBJECT":
            case "BAPI_MDDATASET_CREATE_OBJECT": out.put("DATASETID", Bw.create(t("COMMAND_TEXT"))); bwReturn(null); break;
            case "BAPI_MDDATASET_SELECT_DATA": bwReturn(Bw.select(s("DATASETID"))); break;
            case "RSR_MDX_GET_AXIS_DATA":
            case "BAPI_MDDATASET_GET_AXIS_DATA":
                bwReturn(Bw.axis(s("DATASETID"), parse(s("AXIS")), parse(s("START_TUPLE")), parse(s("END_TUPLE")), t("MNDTRY_PRPTYS"),
                        t("OPTION_PRPTYS_KEYS"), t("OPTION_PRPTYS_VALS")));
                break;
            case "RSR_MDX_GET_CELL_DATA":
            case "BAPI_MDDATASET_GET_CELL_DATA": bwReturn(Bw.cells(s("DATASETID"), parse(s("START_CELL")), parse(s("END_CELL")), t("CELL_DATA"))); break;
            case "EDI_DOCUMENT_CLOSE_READ": Idocs.lastStatus(sys, session.client, s("DOCUMENT_NUMBER"), out, true); break;
            default: throw AbapError.abap("NOT_IMPLEMENTED", "Function module " + name + " is not implemented in this system.");
        }
        return out;
    }

    private String s(String name) {
        Object v = in.get(name);
        return v instanceof String ? ((String) v).trim() : "";
    }

    @SuppressWarnings("unchecked")
    private List<SapSystem.Rec> t(String name) {
        Object v = in.get(name);
        if (!(v instanceof List)) {
            v = new ArrayList<SapSystem.Rec>();
            in.put(name, v);
        }
        return (List<SapSystem.Rec>) v;
    }

    static SapSystem.Rec rec(Object... kv) {
        SapSystem.Rec r = new SapSystem.Rec();
        for (int i = 0; i < kv.length; i += 2) {
            r.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return r;
    }

    private void systemInfo() {
        Map<String, String> a = sys.system;
        out.put("RFCSI_EXPORT", rec("RFCPROTO", "011", "RFCCHARTYP", a.get("CHARTYPE"), "RFCINTTYP", "LIT", "RFCFLOTYP", "IE3",
                "RFCDEST", "sapdev_" + a.get("SYSID") + "_" + a.get("SYSNR"), "RFCHOST", "sapdev", "RFCSYSID", a.get("SYSID"),
                "RFCDATABS", a.get("SYSID"), "RFCDBHOST", "sapdev", "RFCDBSYS", a.get("DBSYS"), "RFCSAPRL", a.get("RELEASE"),
                "RFCMACH", "390", "RFCOPSYS", a.get("OPSYS"), "RFCTZONE", "3600", "RFCDAYST", "", "RFCIPADDR", a.get("IPADDR"),
                "RFCKERNRL", a.get("KERNEL"), "RFCHOST2", "sapdev", "RFCSI_RESV", "", "RFCIPV6ADDR", a.get("IPADDR")));
        out.put("RFC_LOGIN_COMPLETE", "X");
        out.put("DIALOG_USER_TYPE", "");
        out.put("CURRENT_RESOURCES", "5");
        out.put("MAXIMAL_RESOURCES", "5");
        out.put("RECOMMENDED_DELAY", "0");
    }

    private void stfcConnection() {
        out.put("ECHOTEXT", s("REQUTEXT"));
        out.put("RESPTEXT", "SAP R/3 Rel. " + sys.system.get("RELEASE") + "   Sysid: " + sys.system.get("SYSID")
                + "   Date: " + java.time.LocalDate.now().toString().replace("-", "") + "   Client: " + session.client
                + "   User: " + session.user);
    }

    private void stfcStructure() {
        SapSystem.Rec in = this.in.get("IMPORTSTRUCT") instanceof SapSystem.Rec ? (SapSystem.Rec) this.in.get("IMPORTSTRUCT") : new SapSystem.Rec();
        SapSystem.Rec echo = new SapSystem.Rec();
        echo.putAll(in);
        out.put("ECHOSTRUCT", echo);
        t("RFCTABLE").add(echo);
        out.put("RESPTEXT", "SAP R/3 Rel. " + sys.system.get("RELEASE") + "   Sysid: " + sys.system.get("SYSID") + "   " + t("RFCTABLE").size() + " table rows");
    }

    private void writeToTcpic() {
        int n = 1;
        for (SapSystem.Rec r : t("TCPICDAT")) {
            sys.insert("TCPIC", rec("MANDT", session.client, "TID", tid == null ? "" : tid, "LINNO", String.format("%05d", n++), "LINE", r.getOrDefault("LINE", "")));
        }
    }

    private Ddic.Struct table(String name, String missingKey) {
        Ddic.Struct st = sys.ddic.get(name.toUpperCase());
        if (st == null || (missingKey.equals("TABLE_NOT_AVAILABLE") && !st.transparent)) {
            throw AbapError.abap(missingKey, "Table " + name + " is not available");
        }
        return st;
    }

    private void readTable() {
        Ddic.Struct st = table(s("QUERY_TABLE"), "TABLE_NOT_AVAILABLE");
        String delimiter = in.get("DELIMITER") instanceof String ? (String) in.get("DELIMITER") : "";
        List<SapSystem.Rec> fieldsIn = t("FIELDS");
        List<Ddic.Field> fields = new ArrayList<>();
        for (SapSystem.Rec r : fieldsIn) {
            Ddic.Field f = st.field(r.getOrDefault("FIELDNAME", ""));
            if (f == null) {
                throw AbapError.abap("FIELD_NOT_VALID", "Field " + r.get("FIELDNAME") + " is unknown in table " + st.name);
            }
            fields.add(f);
        }
        if (fields.isEmpty()) {
            fields.addAll(st.fields);
        }
        fieldsIn.clear();
        int offset = 0;
        for (Ddic.Field f : fields) {
            fieldsIn.add(rec("FIELDNAME", f.name, "OFFSET", String.format("%06d", offset), "LENGTH", String.format("%06d", f.outLen()),
                    "TYPE", String.valueOf(f.intType()), "FIELDTEXT", f.text));
            offset += f.outLen() + delimiter.length();
        }
        if (offset - delimiter.length() > 512) {
            throw AbapError.abap("DATA_BUFFER_EXCEEDED", "The selected fields do not fit into 512 characters");
        }
        StringBuilder where = new StringBuilder();
        for (SapSystem.Rec r : t("OPTIONS")) {
            where.append(' ').append(r.getOrDefault("TEXT", ""));
        }
        Where w = new Where(where.toString(), st);
        List<SapSystem.Rec> data = t("DATA");
        data.clear();
        if (s("NO_DATA").equals("X")) {
            return;
        }
        int skip = Math.max(0, parse(s("ROWSKIPS"))), count = parse(s("ROWCOUNT"));
        List<SapSystem.Rec> rows = sys.contents(st.name, session.client);
        for (SapSystem.Rec r : rows == null ? new ArrayList<SapSystem.Rec>() : rows) {
            if (!w.matches(r)) {
                continue;
            }
            if (skip > 0) {
                skip--;
                continue;
            }
            if (count > 0 && data.size() >= count) {
                break;
            }
            StringBuilder wa = new StringBuilder();
            for (Ddic.Field f : fields) {
                if (wa.length() > 0) {
                    wa.append(delimiter);
                }
                wa.append(f.fixedText(r.get(f.name)));
            }
            data.add(rec("WA", Ddic.rtrim(wa.toString())));
        }
    }

    private static int parse(String s) {
        try {
            return s.isEmpty() ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private void fieldInfo() {
        Ddic.Struct st = sys.ddic.get(s("TABNAME").toUpperCase());
        if (st == null) {
            throw AbapError.abap("NOT_FOUND", "Table " + s("TABNAME") + " not found");
        }
        List<SapSystem.Rec> list = t("DFIES_TAB");
        list.clear();
        int pos = 1;
        for (Ddic.Field f : st.fields) {
            if (!s("FIELDNAME").isEmpty() && !f.name.equalsIgnoreCase(s("FIELDNAME"))) {
                continue;
            }
            list.add(rec("TABNAME", st.name, "FIELDNAME", f.name, "LANGU", session.language, "POSITION", String.format("%04d", pos++),
                    "OFFSET", String.format("%06d", st.offsetOf(f, 1)), "DOMNAME", f.name, "ROLLNAME", f.name, "CHECKTABLE", "",
                    "LENG", String.format("%06d", f.leng), "INTLEN", String.format("%06d", f.intLen()),
                    "OUTPUTLEN", String.format("%06d", f.outLen()), "DECIMALS", String.format("%06d", f.decimals),
                    "DATATYPE", f.ddicType, "INTTYPE", String.valueOf(f.intType()), "KEYFLAG", f.key ? "X" : "", "FIELDTEXT", f.text));
        }
        if (list.isEmpty()) {
            throw AbapError.abap("NOT_FOUND", "Field " + s("FIELDNAME") + " not found");
        }
        out.put("X030L_WA", st.name);
        out.put("DDOBJTYPE", st.transparent ? "TRANSP" : "INTTAB");
    }

    private void functionInterface() {
        Ddic.Function fn = sys.function(s("FUNCNAME"));
        if (fn == null) {
            throw AbapError.abap("FU_NOT_FOUND", "Function module " + s("FUNCNAME") + " not found");
        }
        List<SapSystem.Rec> params = t("PARAMS");
        params.clear();
        int pos = 1;
        for (Ddic.Param p : fn.params) {
            params.add(rec("PARAMCLASS", String.valueOf(p.cls), "PARAMETER", p.name, "TABNAME", p.type.typeSpec(), "FIELDNAME", "",
                    "EXID", String.valueOf(p.cls == 'T' ? 'h' : p.type.intType()), "POSITION", pos++, "OFFSET", 0,
                    "INTLENGTH", p.type.intLen(), "DECIMALS", p.type.decimals, "DEFAULT", "", "PARAMTEXT", p.text,
                    "OPTIONAL", p.optional ? "X" : ""));
        }
        for (String x : fn.exceptions) {
            params.add(rec("PARAMCLASS", "X", "PARAMETER", x, "TABNAME", "", "FIELDNAME", "", "EXID", "", "POSITION", pos++,
                    "OFFSET", 0, "INTLENGTH", 0, "DECIMALS", 0, "DEFAULT", "", "PARAMTEXT", "", "OPTIONAL", ""));
        }
        out.put("REMOTE_CALL", "R");
        out.put("UPDATE_TASK", "");
    }

    private void structureDefinition(boolean unicode) {
        Ddic.Struct st = sys.ddic.get(s("TABNAME").toUpperCase());
        if (st == null) {
            throw AbapError.abap("TABLE_NOT_ACTIVE", "Structure " + s("TABNAME") + " is not active");
        }
        List<SapSystem.Rec> fields = t("FIELDS");
        fields.clear();
        int pos = 1;
        for (Ddic.Field f : st.fields) {
            SapSystem.Rec r = rec("TABNAME", st.name, "FIELDNAME", f.name, "POSITION", pos++);
            if (unicode) {
                r.put("EXID", String.valueOf(f.intType()));
                r.put("DECIMALS", String.valueOf(f.decimals));
                for (int b : new int[] {1, 2, 4}) {
                    r.put("OFFSET_B" + b, String.valueOf(st.offsetOf(f, b)));
                    r.put("LENGTH_B" + b, String.valueOf(f.charLike() ? f.intLen() * b : f.intLen()));
                }
            } else {
                r.put("OFFSET", String.valueOf(st.offsetOf(f, 1)));
                r.put("INTLENGTH", String.valueOf(f.intLen()));
                r.put("DECIMALS", String.valueOf(f.decimals));
                r.put("EXID", String.valueOf(f.intType()));
            }
            fields.add(r);
        }
        if (unicode) {
            for (int b : new int[] {1, 2, 4}) {
                int len = 0;
                for (Ddic.Field f : st.fields) {
                    len += f.charLike() ? f.intLen() * b : f.intLen();
                }
                out.put("B" + b + "_TABLENGTH", String.valueOf(len));
            }
        } else {
            out.put("TABLENGTH", String.valueOf(st.length()));
        }
    }

    private void functionSearch() {
        String pattern = s("FUNCNAME");
        if (pattern.isEmpty()) {
            throw AbapError.abap("NOTHING_SPECIFIED", "Specify a function module name pattern");
        }
        String group = s("GROUPNAME");
        List<SapSystem.Rec> list = t("FUNCTIONS");
        list.clear();
        for (Ddic.Function fn : sys.functions.values()) {
            if (Where.like(fn.name, pattern.replace('*', '%')) && (group.isEmpty() || Where.like(fn.group, group.replace('*', '%')))) {
                list.add(rec("FUNCNAME", fn.name, "GROUPNAME", fn.group, "APPL", "", "HOST", "", "STEXT", fn.text));
            }
        }
        if (list.isEmpty()) {
            throw AbapError.abap("NO_FUNCTION_FOUND", "No function module matches " + pattern);
        }
    }

    private void companyCodes() {
        List<SapSystem.Rec> list = t("COMPANYCODE_LIST");
        list.clear();
        for (SapSystem.Rec r : sys.contents("T001", session.client)) {
            list.add(rec("COMP_CODE", r.get("BUKRS"), "COMP_NAME", r.get("BUTXT")));
        }
        out.put("RETURN", rec("TYPE", "", "CODE", "", "MESSAGE", "", "LOG_NO", "", "LOG_MSG_NO", "000000", "MESSAGE_V1", ""));
    }

    private void companyCodeDetail() {
        for (SapSystem.Rec r : sys.contents("T001", session.client)) {
            if (r.get("BUKRS").equalsIgnoreCase(s("COMPANYCODEID"))) {
                out.put("COMPANYCODE_DETAIL", rec("COMP_CODE", r.get("BUKRS"), "COMP_NAME", r.get("BUTXT"), "CITY", r.get("ORT01"),
                        "COUNTRY", r.get("LAND1"), "CURRENCY", r.get("WAERS")));
                out.put("RETURN", rec("TYPE", "", "CODE", "", "MESSAGE", "", "LOG_NO", "", "LOG_MSG_NO", "000000", "MESSAGE_V1", ""));
                return;
            }
        }
        out.put("COMPANYCODE_DETAIL", rec("COMP_CODE", "", "COMP_NAME", "", "CITY", "", "COUNTRY", "", "CURRENCY", ""));
        out.put("RETURN", rec("TYPE", "E", "CODE", "FN010", "MESSAGE", "Company code " + s("COMPANYCODEID") + " does not exist",
                "LOG_NO", "", "LOG_MSG_NO", "000000", "MESSAGE_V1", s("COMPANYCODEID")));
    }

    /** BAPI_USER_GET_DETAIL: a RETURN table with an S message, or an E message for an unknown user. */
    private void userDetail() {
        List<SapSystem.Rec> ret = t("RETURN");
        ret.clear();
        boolean known = sys.hasUser(session.client, s("USERNAME"));
        ret.add(rec("TYPE", known ? "S" : "E", "CODE", known ? "01" : "088", "MESSAGE", "User " + s("USERNAME") + (known ? " found" : " does not exist"),
                "LOG_NO", "", "LOG_MSG_NO", "000000", "MESSAGE_V1", s("USERNAME")));
    }

    private static boolean matchPattern(String value, String pattern) {
        return pattern.isEmpty() || Where.like(value, pattern.replace('*', '%'));
    }

    private void userGroups() {
        List<SapSystem.Rec> list = t("USERGROUPS");
        list.clear();
        for (String[] q : sys.queryLines()) {
            if (q[0].equals("GROUP") && matchPattern(q[1], s("GENERIC_USERGROUP"))) {
                list.add(rec("NUM", q[1], "UTEXT", q.length > 2 ? String.join(" ", java.util.Arrays.copyOfRange(q, 2, q.length)) : ""));
            }
        }
        if (list.isEmpty()) {
            throw AbapError.abap("NO_USERGROUPS", "No user groups found");
        }
    }

    private void queryCatalog() {
        List<SapSystem.Rec> list = t("QUERYCATALOG");
        list.clear();
        for (String[] q : sys.queryLines()) {
            if (q[0].equals("QUERY") && matchPattern(q[1], s("GENERIC_USERGROUP")) && matchPattern(q[2], s("GENERIC_QUERYNAME"))) {
                list.add(rec("NUM", q[1], "QUERY", q[2], "VARIANT", "", "QTEXT", q.length > 5 ? q[5] : ""));
                for (String[] v : sys.queryLines()) {
                    if (v[0].equals("VARIANT") && v[1].equals(q[1]) && v[2].equals(q[2])) {
                        list.add(rec("NUM", q[1], "QUERY", q[2], "VARIANT", v[3], "QTEXT", q.length > 5 ? q[5] : ""));
                    }
                }
            }
        }
        if (list.isEmpty()) {
            throw AbapError.abap("NO_QUERIES", "No queries found");
        }
    }

    private String[] query() {
        boolean group = false;
        for (String[] q : sys.queryLines()) {
            if (q[0].equals("GROUP") && q[1].equalsIgnoreCase(s("USERGROUP"))) {
                group = true;
            }
            if (q[0].equals("QUERY") && q[1].equalsIgnoreCase(s("USERGROUP")) && q[2].equalsIgnoreCase(s("QUERY"))) {
                return q;
            }
        }
        throw group ? AbapError.abap("NO_QUERY", "Query " + s("QUERY") + " does not exist") : AbapError.abap("NO_USERGROUP", "User group " + s("USERGROUP") + " does not exist");
    }

    private void queryFieldList() {
        String[] q = query();
        Ddic.Struct st = sys.ddic.get(q[3]);
        List<SapSystem.Rec> sel = t("SEL_FIELDS");
        List<SapSystem.Rec> fields = t("FIELDS");
        sel.clear();
        fields.clear();
        for (String[] l : sys.queryLines()) {
            if (l[0].equals("SELECT") && l[1].equals(q[1]) && l[2].equals(q[2])) {
                Ddic.Field f = st.field(l[4]);
                sel.add(rec("KIND", l[5], "SPNAME", l[3], "FNAME", f.name, "FTEXT", f.text, "LENGTH", String.format("%06d", f.leng), "TYPE", String.valueOf(f.intType())));
            }
        }
        sel.add(rec("KIND", "P", "SPNAME", "%LAYOUT", "FNAME", "", "FTEXT", "Layout", "LENGTH", "000012", "TYPE", "C"));
        int pos = 1;
        for (String name : q[4].split(",")) {
            Ddic.Field f = st.field(name);
            fields.add(rec("LID", "G00", "LINE", "001", "POS", String.format("%03d", pos++), "NAME", st.name + "-" + f.name,
                    "OLENG", String.format("%06d", f.outLen()), "DECIMALS", String.format("%06d", f.decimals), "CURRY", "", "TYPE", String.valueOf(f.intType())));
        }
    }

    private void queryCall() {
        String[] q = query();
        Ddic.Struct st = sys.ddic.get(q[3]);
        List<String[]> ranges = new ArrayList<>();
        for (SapSystem.Rec r : t("SELECTION_TABLE")) {
            ranges.add(new String[] {r.getOrDefault("SELNAME", "").trim(), r.getOrDefault("SIGN", "I").trim(), r.getOrDefault("OPTION", "EQ").trim(),
                    r.getOrDefault("LOW", ""), r.getOrDefault("HIGH", "")});
        }
        if (!s("VARIANT").isEmpty()) {
            boolean found = false;
            for (String[] v : sys.queryLines()) {
                if (v[0].equals("VARIANT") && v[1].equals(q[1]) && v[2].equals(q[2]) && v[3].equalsIgnoreCase(s("VARIANT"))) {
                    found = true;
                    for (String[] l : sys.queryLines()) {
                        if (l[0].equals("SELECT") && l[1].equals(q[1]) && l[2].equals(q[2]) && l[4].equals(v[4])) {
                            ranges.add(new String[] {l[3], "I", v[5].split("\\s+")[0], v[5].split("\\s+", 2)[1], ""});
                        }
                    }
                }
            }
            if (!found) {
                throw AbapError.abap("NO_DATA_SELECTED", "Variant " + s("VARIANT") + " does not exist");
            }
        }
        Map<String, String> selField = new HashMap<>();
        for (String[] l : sys.queryLines()) {
            if (l[0].equals("SELECT") && l[1].equals(q[1]) && l[2].equals(q[2])) {
                selField.put(l[3], l[4]);
            }
        }
        List<Ddic.Field> cols = new ArrayList<>();
        List<SapSystem.Rec> desc = t("LISTDESC");
        desc.clear();
        for (String name : q[4].split(",")) {
            Ddic.Field f = st.field(name);
            cols.add(f);
            desc.add(rec("FNAMEINT", st.name + "-" + f.name, "FNAMENEW", f.name, "FTYP", String.valueOf(f.intType()),
                    "FLEN", String.format("%06d", f.outLen()), "FDEC", String.format("%06d", f.decimals), "FDESC", f.text));
        }
        List<SapSystem.Rec> lines = t("LDATA");
        lines.clear();
        StringBuilder line = new StringBuilder();
        int max = parse(s("DBACC")), n = 0;
        for (SapSystem.Rec r : sys.contents(st.name, session.client)) {
            if (!selected(r, st, ranges, selField)) {
                continue;
            }
            if (max > 0 && n++ >= max) {
                break;
            }
            for (Ddic.Field f : cols) {
                String v = Ddic.rtrim(f.normalise(r.get(f.name)));
                String entry = String.format("%03d:%s;", v.length(), v);
                if (line.length() + entry.length() > 1000) {
                    lines.add(rec("LINE", line.toString()));
                    line.setLength(0);
                }
                line.append(entry);
            }
        }
        line.append('/');
        lines.add(rec("LINE", line.toString()));
    }

    private static boolean selected(SapSystem.Rec r, Ddic.Struct st, List<String[]> ranges, Map<String, String> selField) {
        Map<String, Boolean> included = new HashMap<>();
        for (String[] range : ranges) {
            String fieldName = selField.get(range[0]);
            if (fieldName == null) {
                continue;
            }
            Ddic.Field f = st.field(fieldName);
            String v = Ddic.rtrim(r.get(f.name));
            String lo = Ddic.rtrim(f.normalise(range[3])), hi = Ddic.rtrim(f.normalise(range[4]));
            boolean m;
            switch (range[2]) {
                case "NE": m = !v.equals(lo); break;
                case "GT": m = v.compareTo(lo) > 0; break;
                case "GE": m = v.compareTo(lo) >= 0; break;
                case "LT": m = v.compareTo(lo) < 0; break;
                case "LE": m = v.compareTo(lo) <= 0; break;
                case "BT": m = v.compareTo(lo) >= 0 && v.compareTo(hi) <= 0; break;
                case "NB": m = v.compareTo(lo) < 0 || v.compareTo(hi) > 0; break;
                case "CP": m = Where.like(v, lo.replace('*', '%').replace('+', '_')); break;
                case "NP": m = !Where.like(v, lo.replace('*', '%').replace('+', '_')); break;
                default: m = v.equals(lo);
            }
            if (range[1].equals("E")) {
                if (m) {
                    return false;
                }
                included.putIfAbsent(range[0], false);
            } else {
                included.put(range[0], included.getOrDefault(range[0], false) || m);
            }
        }
        for (String[] range : ranges) {
            if (range[1].equals("I") && selField.containsKey(range[0]) && !included.getOrDefault(range[0], true)) {
                return false;
            }
        }
        return true;
    }

    private void idocInboundSingle() {
        SapSystem.Rec c = in.get("PI_IDOC_CONTROL_REC_40") instanceof SapSystem.Rec ? (SapSystem.Rec) in.get("PI_IDOC_CONTROL_REC_40") : new SapSystem.Rec();
        out.put("PE_IDOC_NUMBER", Idocs.receive(sys, session.client, c, t("PT_IDOC_DATA_RECORDS_40")));
        out.put("PE_ERROR_PRIOR_TO_APPLICATION", Idocs.types().containsKey(c.getOrDefault("IDOCTYP", "").trim()) ? "" : "X");
    }

    private void idocInboundAsync() {
        for (SapSystem.Rec c : t("IDOC_CONTROL_REC_40")) {
            List<SapSystem.Rec> data = new ArrayList<>();
            for (SapSystem.Rec d : t("IDOC_DATA_REC_40")) {
                if (d.getOrDefault("DOCNUM", "").trim().equals(c.getOrDefault("DOCNUM", "").trim())) {
                    data.add(d);
                }
            }
            Idocs.receive(sys, session.client, c, data);
        }
    }

    private void bwReturn(String error) {
        out.put("RETURN", rec("TYPE", error == null ? "" : "E", "MESSAGE", error == null ? "" : error));
    }
}
