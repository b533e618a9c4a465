// Stand-in SAP system (test stand-in, not part of the driver): IDoc types (data/idocs.txt) and the IDoc function modules.
// Inbound IDocs are checked against their type, numbered and stored in EDIDC with their status records in EDIDS.
package sapstandin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Idocs {
    static class Segment {
        String type;
        String def;
        String parent;
        String occmin;
        String occmax;
        String text;
        final List<String[]> fields = new ArrayList<>();
    }

    static class IdocType {
        String text;
        final List<Segment> segments = new ArrayList<>();
    }

    private static Map<String, IdocType> types;
    private static final Set<String> opened = new HashSet<>();
    private static long lastNumber = 4711;

    static synchronized Map<String, IdocType> types() {
        if (types == null) {
            types = new LinkedHashMap<>();
            IdocType t = null;
            Segment s = null;
            for (String line : SapSystem.read("idocs.txt")) {
                String[] p = line.trim().split("\\s+", 6);
                if (!line.startsWith(" ")) {
                    t = new IdocType();
                    t.text = line.trim().split("\\s+", 2)[1];
                    types.put(p[0], t);
                } else if (!line.startsWith("    ")) {
                    s = new Segment();
                    s.type = p[0];
                    s.def = p[1];
                    s.parent = p[2].equals("-") ? "" : p[2];
                    s.occmin = p[3];
                    s.occmax = p[4];
                    s.text = p[5];
                    t.segments.add(s);
                } else {
                    s.fields.add(line.trim().split("\\s+", 4));
                }
            }
        }
        return types;
    }

    static void readComplete(String idoctyp, Map<String, Object> out, List<SapSystem.Rec> segs, List<SapSystem.Rec> fields) {
        IdocType t = types().get(idoctyp);
        if (t == null) {
            throw AbapError.abap("OBJECT_UNKNOWN", "Basic type " + idoctyp + " does not exist");
        }
        out.put("DESCRP", t.text);
        segs.clear();
        fields.clear();
        for (int i = 0; i < t.segments.size(); i++) {
            Segment s = t.segments.get(i);
            int parent = 0, level = 1, len = 0, pos = 0;
            for (int j = 0; j < i; j++) {
                if (t.segments.get(j).type.equals(s.parent)) {
                    parent = j + 1;
                    level = Integer.parseInt(segs.get(j).get("HLEVEL")) + 1;
                }
            }
            for (String[] f : s.fields) {
                int n = Integer.parseInt(f[2]);
                fields.add(FunctionModules.rec("SEGMENTTYP", s.type, "FIELDNAME", f[0], "FIELD_POS", ++pos, "EXTLEN", n,
                        "BYTE_FIRST", 64 + len, "BYTE_LAST", 63 + len + n, "DATATYPE", f[1], "DESCRP", f[3]));
                len += n;
            }
            segs.add(FunctionModules.rec("NR", i + 1, "SEGMENTTYP", s.type, "SEGMENTDEF", s.def, "PARSEG", s.parent, "PARPNO", parent,
                    "OCCMIN", s.occmin, "OCCMAX", s.occmax, "HLEVEL", String.format("%02d", level), "SEGLEN", len, "DESCRP", s.text));
        }
    }

    /** Stores one inbound IDoc; returns its new number. */
    static String receive(SapSystem sys, String client, Map<String, String> control, List<SapSystem.Rec> data) {
        String docnum = String.format("%016d", ++lastNumber);
        IdocType t = types().get(control.getOrDefault("IDOCTYP", "").trim());
        String status = "53", text = "IDoc &1: &2 data records posted", p1 = docnum.replaceFirst("^0+", ""), p2 = String.valueOf(data.size());
        if (t == null) {
            status = "56";
            text = "IDoc type &1 is unknown";
            p1 = control.getOrDefault("IDOCTYP", "");
            p2 = "";
        } else {
            for (SapSystem.Rec r : data) {
                if (segment(t, r.getOrDefault("SEGNAM", "").trim()) == null) {
                    status = "51";
                    text = "Segment &1 is not defined in IDoc type &2";
                    p1 = r.get("SEGNAM").trim();
                    p2 = control.get("IDOCTYP").trim();
                    break;
                }
            }
        }
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        sys.insert("EDIDC", FunctionModules.rec("MANDT", client, "DOCNUM", docnum, "STATUS", status, "IDOCTP", control.getOrDefault("IDOCTYP", ""),
                "MESTYP", control.getOrDefault("MESTYP", ""), "SNDPRN", control.getOrDefault("SNDPRN", ""),
                "RCVPRN", control.getOrDefault("RCVPRN", ""), "SEGMENTS", data.size()));
        sys.insert("EDIDS", FunctionModules.rec("MANDT", client, "DOCNUM", docnum, "COUNTR", "000001", "STATUS", "50", "STATXT", "IDoc added",
                "STAPA1", "", "STAPA2", "", "CREDAT", now.substring(0, 8), "CRETIM", now.substring(8)));
        sys.insert("EDIDS", FunctionModules.rec("MANDT", client, "DOCNUM", docnum, "COUNTR", "000002", "STATUS", status, "STATXT", text,
                "STAPA1", p1, "STAPA2", p2, "CREDAT", now.substring(0, 8), "CRETIM", now.substring(8)));
        return docnum;
    }

    private static Segment segment(IdocType t, String segnam) {
        String n = segnam.startsWith("E2") ? "E1" + segnam.substring(2) : segnam;
        for (Segment s : t.segments) {
            if (segnam.equals(s.def) || n.equals(s.type) || (n.startsWith(s.type) && n.length() == s.type.length() + 3)) {
                return s;
            }
        }
        return null;
    }

    static String number(String docnum) {
        return docnum.matches("\\d+") ? String.format("%016d", Long.parseLong(docnum)) : docnum;
    }

    static void open(SapSystem sys, String client, String docnum, Map<String, Object> out) {
        List<SapSystem.Rec> dc = sys.contents("EDIDC", client);
        for (SapSystem.Rec r : dc == null ? new ArrayList<SapSystem.Rec>() : dc) {
            if (r.get("DOCNUM").equals(number(docnum))) {
                opened.add(client + number(docnum));
                out.put("IDOC_CONTROL", FunctionModules.rec("TABNAM", "EDI_DC40", "MANDT", client, "DOCNUM", r.get("DOCNUM"),
                        "STATUS", r.get("STATUS"), "IDOCTYP", r.get("IDOCTP"), "MESTYP", r.get("MESTYP")));
                out.put("NUMBER_OF_DATA_RECORDS", r.get("SEGMENTS"));
                out.put("NUMBER_OF_STATUS_RECORDS", "2");
                return;
            }
        }
        throw AbapError.abap("DOCUMENT_NOT_EXIST", "IDoc " + docnum + " does not exist");
    }

    static void lastStatus(SapSystem sys, String client, String docnum, Map<String, Object> out, boolean close) {
        if (!opened.contains(client + number(docnum))) {
            throw AbapError.abap("DOCUMENT_NOT_OPEN", "IDoc " + docnum + " is not open");
        }
        if (close) {
            opened.remove(client + number(docnum));
            return;
        }
        SapSystem.Rec last = null;
        for (SapSystem.Rec r : sys.contents("EDIDS", client)) {
            if (r.get("DOCNUM").equals(number(docnum))) {
                last = r;
            }
        }
        out.put("STATUS", FunctionModules.rec("DOCNUM", last.get("DOCNUM"), "STATUS", last.get("STATUS"), "STATXT", last.get("STATXT"),
                "STAPA1", last.get("STAPA1"), "STAPA2", last.get("STAPA2"), "STAPA3", "", "STAPA4", "", "CREDAT", last.get("CREDAT"),
                "CRETIM", last.get("CRETIM")));
    }
}
