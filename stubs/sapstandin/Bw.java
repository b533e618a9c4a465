// Stand-in SAP system (test stand-in, not part of the driver): a small SAP BW with the InfoCubes of data/bw.txt, behind
// the OLAP BAPIs BAPI_MDPROVIDER_GET_* (metadata) and BAPI_MDDATASET_* (MDX). The MDX evaluator knows only the shapes the
// driver builds: SELECT {measures} ON COLUMNS [, NON EMPTY dim.[LEVEL01].MEMBERS or CROSSJOIN(...) [DIMENSION PROPERTIES
// ...] ON ROWS] FROM [$cube] [SAP VARIABLES [var] INCLUDING|EXCLUDING [op] value[:value] ...]; cells are sums of the facts.
package sapstandin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Bw {
    private static List<String[]> items;
    private static final Map<String, Dataset> datasets = new HashMap<>();
    private static int lastId;

    static class Dataset {
        String cube;
        String error;
        final List<String[]> measures = new ArrayList<>();
        final List<String> rowDims = new ArrayList<>();
        final List<String[]> props = new ArrayList<>();
        final List<String[]> conditions = new ArrayList<>();
        final List<String[]> tuples = new ArrayList<>();
        final List<BigDecimal[]> cells = new ArrayList<>();
    }

    private static synchronized List<String[]> items(String kind, String owner) {
        if (items == null) {
            items = new ArrayList<>();
            for (String line : SapSystem.read("bw.txt")) {
                items.add(line.split("\\|", -1));
            }
        }
        List<String[]> found = new ArrayList<>();
        for (String[] i : items) {
            if (i[0].equals(kind) && (owner == null || i[1].equals(owner))) {
                found.add(i);
            }
        }
        return found;
    }

    private static String[] item(String kind, String owner, String name) {
        for (String[] i : items(kind, owner)) {
            if (i[2].equals(name)) {
                return i;
            }
        }
        return null;
    }

    static String cube(String name) {
        String c = name.startsWith("$") ? name.substring(1) : name;
        return items("CUBE", null).stream().anyMatch(i -> i[1].equals(c)) ? c : null;
    }

    static void metadata(String fm, String cubeName, List<SapSystem.Rec> table, Map<String, Object> out) {
        String cube = cube(cubeName);
        out.put("RETURN", FunctionModules.rec("TYPE", cube == null ? "E" : "", "MESSAGE", cube == null ? "Cube " + cubeName + " does not exist" : ""));
        table.clear();
        if (cube == null) {
            return;
        }
        List<String[]> dims = items("DIM", cube);
        switch (fm) {
            case "BAPI_MDPROVIDER_GET_DIMENSIONS":
                for (String[] d : dims) {
                    table.add(FunctionModules.rec("CUBE_NAM", cubeName, "DIM_NAM", d[2], "DIM_UNAM", "[" + d[2] + "]", "DIM_CAP", d[3],
                            "DIM_POS", table.size(), "DIM_TYPE", d[4], "DSCRPTN", d[3]));
                }
                table.add(FunctionModules.rec("CUBE_NAM", cubeName, "DIM_NAM", "Measures", "DIM_UNAM", "[Measures]", "DIM_CAP", "Key figures",
                        "DIM_POS", table.size(), "DIM_TYPE", 2, "DSCRPTN", "Key figures"));
                break;
            case "BAPI_MDPROVIDER_GET_MEASURES":
                for (String[] k : items("KF", cube)) {
                    table.add(FunctionModules.rec("CUBE_NAM", cubeName, "MES_NAM", k[2], "MES_UNAM", "[Measures].[" + k[2] + "]",
                            "MES_CAP", k[3], "DATA_TYPE", k[4], "NUM_PREC", k[5], "DSCRPTN", k[3]));
                }
                break;
            case "BAPI_MDPROVIDER_GET_HIERARCHYS":
            case "BAPI_MDPROVIDER_GET_PROPERTIES":
                boolean hry = fm.endsWith("HIERARCHYS");
                for (String[] d : dims) {
                    for (String[] p : items(hry ? "HRY" : "PROP", d[2])) {
                        table.add(hry ? FunctionModules.rec("DIM_UNAM", "[" + d[2] + "]", "HRY_NAM", p[2], "HRY_UNAM", "[" + d[2] + "." + p[2] + "]",
                                "HRY_CAP", p[3])
                                : FunctionModules.rec("DIM_UNAM", "[" + d[2] + "]", "PRPTY_NAM", "[" + p[2] + "]", "PRPTY_CAP", p[3],
                                "PRPTY_TYPE", 1, "DATA_TYPE", "CHAR", "CHR_MAX_LEN", p[4], "CHR_OCT_LEN", 2 * Integer.parseInt(p[4])));
                    }
                }
                break;
            default:
                for (String[] v : items("VAR", cube)) {
                    table.add(FunctionModules.rec("VAR_NAM", "[" + v[2] + "]", "VAR_CAP", v[3], "VAR_TYPE", 1, "VAR_SELC_TYPE", v[4],
                            "VAR_ENTRY_TYPE", 0, "REF_DIM", "[" + v[5] + "]", "DATA_TYPE", "CHAR",
                            "DFLT_LOW", v[6].isEmpty() ? "" : "[" + v[5] + "].[" + v[6] + "]", "DFLT_HIGH", ""));
                }
        }
    }

    static synchronized String create(List<SapSystem.Rec> lines) {
        StringBuilder mdx = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            String l = lines.get(i).getOrDefault("LINE", "");
            mdx.append(i < lines.size() - 1 ? Ddic.pad(l, 75) : l);
        }
        Dataset d = parse(mdx.toString());
        String id = "DS" + (++lastId);
        datasets.put(id, d);
        return id;
    }

    private static Dataset parse(String mdx) {
        Dataset d = new Dataset();
        Matcher from = Pattern.compile("FROM\\s*\\[([^\\]]+)\\]").matcher(mdx);
        if (!from.find() || mdx.indexOf('{') < 0 || mdx.indexOf('}') < mdx.indexOf('{')) {
            d.error = "MDX syntax error: SELECT {...} ON COLUMNS ... FROM [cube] expected";
            return d;
        }
        d.cube = cube(from.group(1));
        if (d.cube == null) {
            d.error = "Cube " + from.group(1) + " does not exist";
            return d;
        }
        for (String m : mdx.substring(mdx.indexOf('{') + 1, mdx.indexOf('}')).split(",")) {
            Matcher mm = Pattern.compile("\\[Measures\\]\\.\\[([^\\]]+)\\]").matcher(m.trim());
            String[] kf = mm.matches() ? item("KF", d.cube, mm.group(1)) : null;
            if (!m.isBlank() && kf == null) {
                d.error = "Measure " + m.trim() + " is unknown in cube " + d.cube;
                return d;
            }
            if (kf != null) {
                d.measures.add(kf);
            }
        }
        String rows = mdx.substring(mdx.indexOf('}'), from.start());
        Matcher dim = Pattern.compile("\\[([^\\]]+)\\]\\.\\[LEVEL01\\]\\.MEMBERS").matcher(rows);
        while (dim.find()) {
            if (item("DIM", d.cube, dim.group(1)) == null) {
                d.error = "Dimension " + dim.group(1) + " is unknown in cube " + d.cube;
                return d;
            }
            d.rowDims.add(dim.group(1));
        }
        int pp = rows.indexOf("DIMENSION PROPERTIES");
        Matcher prop = Pattern.compile("\\[([^\\]]+)\\]\\.\\[([^\\]]+)\\]").matcher(pp < 0 ? "" : rows.substring(pp));
        while (prop.find()) {
            String[] p = item("PROP", prop.group(1), prop.group(2));
            List<String> names = new ArrayList<>();
            for (String[] q : items("PROP", prop.group(1))) {
                names.add(q[2]);
            }
            if (p != null) {
                d.props.add(new String[] {prop.group(1), prop.group(2), String.valueOf(names.indexOf(p[2]) + 4)});
            }
        }
        int sv = mdx.indexOf("SAP VARIABLES", from.end());
        Matcher var = Pattern.compile("\\[([^\\]]+)\\]\\s*(INCLUDING|EXCLUDING)\\s*(.*?)(?=\\[[^\\]]+\\]\\s*(?:INCLUDING|EXCLUDING)|$)", Pattern.DOTALL)
                .matcher(sv < 0 ? "" : mdx.substring(sv + 13));
        while (var.find()) {
            String[] v = item("VAR", d.cube, var.group(1));
            if (v == null) {
                d.error = "Variable " + var.group(1) + " is unknown in cube " + d.cube;
                return d;
            }
            Matcher e = Pattern.compile("(<>|>=|<=|>|<)?\\s*(.+?)\\s*(?::\\s*(.+?))?\\s*").matcher(var.group(3).trim());
            e.matches();
            d.conditions.add(new String[] {v[5], var.group(2), e.group(1) == null ? "=" : e.group(1), key(e.group(2)), key(e.group(3))});
        }
        return d;
    }

    private static String key(String v) {
        if (v == null) {
            return null;
        }
        Matcher m = Pattern.compile("\\[([^\\]]*)\\]\\s*$").matcher(v.trim());
        return m.find() ? m.group(1) : v.trim();
    }

    static String select(String id) {
        Dataset d = datasets.get(id);
        if (d == null || d.error != null) {
            return d == null ? "Dataset " + id + " does not exist" : d.error;
        }
        List<String[]> dims = items("DIM", d.cube);
        TreeMap<String, BigDecimal[]> groups = new TreeMap<>();
        Map<String, String[]> tupleOf = new HashMap<>();
        for (String[] f : items("FACT", d.cube)) {
            Map<String, String> keys = new LinkedHashMap<>();
            for (int i = 0; i < dims.size(); i++) {
                keys.put(dims.get(i)[2], f[2 + i]);
            }
            if (!passes(d, keys)) {
                continue;
            }
            String[] tuple = new String[d.rowDims.size()];
            for (int i = 0; i < tuple.length; i++) {
                tuple[i] = keys.get(d.rowDims.get(i));
            }
            String g = String.join("\u0000", tuple);
            tupleOf.put(g, tuple);
            BigDecimal[] sums = groups.computeIfAbsent(g, k -> new BigDecimal[d.measures.size()]);
            for (int m = 0; m < sums.length; m++) {
                List<String[]> kfs = items("KF", d.cube);
                int at = 0;
                for (int k = 0; k < kfs.size(); k++) {
                    if (kfs.get(k)[2].equals(d.measures.get(m)[2])) {
                        at = k;
                    }
                }
                BigDecimal v = new BigDecimal(f[2 + dims.size() + at]);
                sums[m] = sums[m] == null ? v : sums[m].add(v);
            }
        }
        d.tuples.clear();
        d.cells.clear();
        for (Map.Entry<String, BigDecimal[]> e : groups.entrySet()) {
            d.tuples.add(tupleOf.get(e.getKey()));
            d.cells.add(e.getValue());
        }
        return null;
    }

    private static boolean passes(Dataset d, Map<String, String> keys) {
        Map<String, Boolean> included = new HashMap<>();
        for (String[] c : d.conditions) {
            String k = keys.get(c[0]);
            int lo = k.compareTo(c[3]);
            boolean m = c[4] != null ? lo >= 0 && k.compareTo(c[4]) <= 0
                    : c[2].equals("=") ? lo == 0 : c[2].equals("<>") ? lo != 0 : c[2].equals(">") ? lo > 0
                    : c[2].equals("<") ? lo < 0 : c[2].equals(">=") ? lo >= 0 : lo <= 0;
            if (c[1].equals("EXCLUDING")) {
                if (m) {
                    return false;
                }
            } else {
                included.merge(c[0], m, Boolean::logicalOr);
            }
        }
        return !included.containsValue(false);
    }

    static String axis(String id, int axis, int start, int end, List<SapSystem.Rec> members, List<SapSystem.Rec> keys,
            List<SapSystem.Rec> values) {
        Dataset d = datasets.get(id);
        members.clear();
        keys.clear();
        values.clear();
        if (d == null || d.error != null) {
            return d == null ? "Dataset " + id + " does not exist" : d.error;
        }
        int n = axis == 0 ? d.measures.size() : d.rowDims.isEmpty() ? 0 : d.tuples.size();
        for (int t = Math.max(start, 0); t < n && (end <= 0 || t <= end); t++) {
            if (axis == 0) {
                String[] kf = d.measures.get(t);
                members.add(FunctionModules.rec("TUPLE_ORDINAL", t, "MEM_UNAM", "[Measures].[" + kf[2] + "]", "MEM_CAP", kf[3],
                        "LVL_UNAM", "[Measures].[LEVEL01]"));
                continue;
            }
            for (int i = 0; i < d.rowDims.size(); i++) {
                String[] mem = item("MEM", d.rowDims.get(i), d.tuples.get(t)[i]);
                members.add(FunctionModules.rec("TUPLE_ORDINAL", t, "MEM_UNAM", "[" + d.rowDims.get(i) + "].[" + d.tuples.get(t)[i] + "]",
                        "MEM_CAP", mem == null ? d.tuples.get(t)[i] : mem[3], "LVL_UNAM", "[" + d.rowDims.get(i) + "].[LEVEL01]"));
            }
            for (int p = 0; p < d.props.size(); p++) {
                String[] prop = d.props.get(p);
                int at = d.rowDims.indexOf(prop[0]);
                String[] mem = at < 0 ? null : item("MEM", prop[0], d.tuples.get(t)[at]);
                values.add(FunctionModules.rec("TUPLE_ORDINAL", t, "PRPTY_KEY", p + 1,
                        "PRPTY_VAL", mem == null || mem.length <= Integer.parseInt(prop[2]) ? "" : mem[Integer.parseInt(prop[2])]));
            }
        }
        if (axis == 1) {
            for (int p = 0; p < d.props.size(); p++) {
                keys.add(FunctionModules.rec("PRPTY_KEY", p + 1, "PRPTY_NAM", "[" + d.props.get(p)[0] + "].[" + d.props.get(p)[1] + "]"));
            }
        }
        return null;
    }

    static String cells(String id, int start, int end, List<SapSystem.Rec> cells) {
        Dataset d = datasets.get(id);
        cells.clear();
        if (d == null || d.error != null) {
            return d == null ? "Dataset " + id + " does not exist" : d.error;
        }
        List<BigDecimal[]> rows = new ArrayList<>(d.cells);
        if (d.rowDims.isEmpty()) {
            BigDecimal[] total = new BigDecimal[d.measures.size()];
            for (BigDecimal[] r : d.cells) {
                for (int m = 0; m < total.length; m++) {
                    total[m] = total[m] == null ? r[m] : total[m].add(r[m]);
                }
            }
            rows.clear();
            rows.add(total);
        }
        int w = d.measures.size();
        for (int c = Math.max(start, 0); c < rows.size() * w && (end <= 0 || c <= end); c++) {
            BigDecimal v = rows.get(c / w)[c % w];
            cells.add(FunctionModules.rec("CELL_ORDINAL", c, "VALUE", v == null ? "" : v.toPlainString(), "CELL_STATUS", v == null ? "N" : ""));
        }
        return null;
    }
}
