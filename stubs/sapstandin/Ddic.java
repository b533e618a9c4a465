// Stand-in SAP system (test stand-in, not part of the driver): dictionary objects - fields, structures, function
// interfaces - read from the plain text files in data/.
package sapstandin;

import com.sap.conn.jco.JCoMetaData;
import java.util.ArrayList;
import java.util.List;

public class Ddic {
    public static class Field {
        public String name;
        public String ddicType;
        public int leng;
        public int decimals;
        public boolean key;
        public String text = "";
        public Struct struct;

        public char intType() {
            switch (ddicType) {
                case "NUMC": return 'N';
                case "DATS": return 'D';
                case "TIMS": return 'T';
                case "INT4": return 'I';
                case "INT2": return 's';
                case "INT1": return 'b';
                case "DEC": case "CURR": case "QUAN": return 'P';
                case "FLTP": return 'F';
                case "RAW": return 'X';
                case "STRG": return 'g';
                default: return struct == null ? 'C' : struct.transparent ? 'h' : 'u';
            }
        }

        public int intLen() {
            switch (intType()) {
                case 'D': return 8;
                case 'T': return 6;
                case 'I': return 4;
                case 's': return 2;
                case 'b': return 1;
                case 'P': return leng / 2 + 1;
                case 'F': return 8;
                case 'g': return 8;
                case 'u': case 'h': return struct.length();
                default: return leng;
            }
        }

        public int outLen() {
            switch (intType()) {
                case 'I': return 11;
                case 's': return 6;
                case 'b': return 3;
                case 'P': return leng + 1 + (decimals > 0 ? 1 : 0);
                case 'F': return 24;
                case 'X': return 2 * leng;
                default: return intLen();
            }
        }

        public boolean charLike() {
            char t = intType();
            return t == 'C' || t == 'N' || t == 'D' || t == 'T';
        }

        public int jcoType() {
            switch (intType()) {
                case 'C': return JCoMetaData.TYPE_CHAR;
                case 'D': return JCoMetaData.TYPE_DATE;
                case 'P': return JCoMetaData.TYPE_BCD;
                case 'T': return JCoMetaData.TYPE_TIME;
                case 'X': return JCoMetaData.TYPE_BYTE;
                case 'h': return JCoMetaData.TYPE_TABLE;
                case 'N': return JCoMetaData.TYPE_NUM;
                case 'F': return JCoMetaData.TYPE_FLOAT;
                case 'I': return JCoMetaData.TYPE_INT;
                case 's': return JCoMetaData.TYPE_INT2;
                case 'b': return JCoMetaData.TYPE_INT1;
                case 'u': return JCoMetaData.TYPE_STRUCTURE;
                default: return JCoMetaData.TYPE_STRING;
            }
        }

        public String typeSpec() {
            return struct != null ? struct.name : ddicType + (fixed(ddicType) ? "" : "" + leng) + (decimals > 0 ? "." + decimals : "");
        }

        /** The value in its internal ABAP form (padded/normalised). */
        public String normalise(String v) {
            v = v == null ? "" : v;
            switch (intType()) {
                case 'N': {
                    String digits = v.trim();
                    if (!digits.matches("\\d*")) {
                        throw AbapError.abap("CONVERSION_ERROR", "Value '" + v + "' is not numeric for " + name);
                    }
                    return digits.length() >= leng ? digits.substring(digits.length() - leng) : "0".repeat(leng - digits.length()) + digits;
                }
                case 'D': {
                    String d = v.trim().replace("-", "");
                    return d.isEmpty() ? "00000000" : d;
                }
                case 'T': {
                    String t = v.trim().replace(":", "");
                    return t.isEmpty() ? "000000" : t;
                }
                case 'I': case 's': case 'b': {
                    String n = v.trim();
                    return n.isEmpty() ? "0" : String.valueOf(Long.parseLong(n));
                }
                case 'P': case 'F': {
                    String n = v.trim();
                    if (n.isEmpty()) {
                        n = "0";
                    }
                    java.math.BigDecimal b = new java.math.BigDecimal(n);
                    return intType() == 'P' ? b.setScale(decimals, java.math.RoundingMode.HALF_UP).toPlainString() : b.toString();
                }
                case 'C': {
                    String s = rtrim(v);
                    return s.length() > leng ? s.substring(0, leng) : s;
                }
                default:
                    return v;
            }
        }

        /** The value in the fixed-width text form RFC_READ_TABLE and SAP Query lists use. */
        public String fixedText(String v) {
            int w = outLen();
            String s = normalise(v);
            if (intType() == 'C' || intType() == 'X' || intType() == 'g') {
                return pad(s, w);
            }
            if (charLike()) {
                return s;
            }
            return s.length() >= w ? s : " ".repeat(w - s.length()) + s;
        }
    }

    public static class Struct {
        public String name;
        public boolean transparent;
        public boolean crossClient;
        public String text = "";
        public final List<Field> fields = new ArrayList<>();

        public Field field(String n) {
            for (Field f : fields) {
                if (f.name.equalsIgnoreCase(n.trim())) {
                    return f;
                }
            }
            return null;
        }

        public int length() {
            int n = 0;
            for (Field f : fields) {
                n += f.intLen();
            }
            return n;
        }

        public int offsetOf(Field f, int charBytes) {
            int n = 0;
            for (Field g : fields) {
                if (g == f) {
                    return n;
                }
                n += g.charLike() || g.intType() == 'C' ? g.intLen() * charBytes : g.intLen();
            }
            return n;
        }
    }

    public static class Param {
        public char cls;
        public String name;
        public Field type;
        public boolean optional;
        public String text = "";
    }

    public static class Function {
        public String name;
        public String group;
        public String text = "";
        public final List<Param> params = new ArrayList<>();
        public final List<String> exceptions = new ArrayList<>();

        public Param param(String n) {
            for (Param p : params) {
                if (p.name.equalsIgnoreCase(n)) {
                    return p;
                }
            }
            return null;
        }
    }

    static boolean fixed(String t) {
        return t.equals("INT4") || t.equals("INT2") || t.equals("INT1") || t.equals("DATS") || t.equals("TIMS")
                || t.equals("FLTP") || t.equals("STRG");
    }

    /** Parses an elementary type such as CHAR30, DEC15.2, INT4, DATS. */
    static Field elementary(String name, String spec) {
        Field f = new Field();
        f.name = name;
        int dot = spec.indexOf('.');
        if (dot > 0) {
            f.decimals = Integer.parseInt(spec.substring(dot + 1));
            spec = spec.substring(0, dot);
        }
        if (fixed(spec)) {
            f.ddicType = spec;
            f.leng = spec.equals("DATS") ? 8 : spec.equals("TIMS") ? 6 : spec.equals("INT4") ? 10 : spec.equals("INT2") ? 5 : spec.equals("INT1") ? 3 : 16;
            return f;
        }
        int i = spec.length();
        while (i > 0 && Character.isDigit(spec.charAt(i - 1))) {
            i--;
        }
        if (i == spec.length() || i == 0) {
            return null;
        }
        f.ddicType = spec.substring(0, i);
        f.leng = Integer.parseInt(spec.substring(i));
        return f;
    }

    static String rtrim(String s) {
        int e = s.length();
        while (e > 0 && s.charAt(e - 1) == ' ') {
            e--;
        }
        return s.substring(0, e);
    }

    static String pad(String s, int w) {
        return s.length() >= w ? s.substring(0, w) : s + " ".repeat(w - s.length());
    }
}
