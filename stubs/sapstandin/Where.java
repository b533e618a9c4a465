// Stand-in SAP system (test stand-in, not part of the driver): evaluates the ABAP WHERE text that RFC_READ_TABLE
// receives in OPTIONS (=, <>, EQ/NE/GT/GE/LT/LE, LIKE, IN, BETWEEN, IS NULL, NOT, AND, OR, parentheses).
package sapstandin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Where {
    private final List<String> tokens = new ArrayList<>();
    private final Ddic.Struct table;
    private int pos;
    private Map<String, String> row;

    Where(String text, Ddic.Struct table) {
        this.table = table;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                StringBuilder sb = new StringBuilder("'");
                i++;
                while (i < text.length()) {
                    if (text.charAt(i) == '\'') {
                        if (i + 1 < text.length() && text.charAt(i + 1) == '\'') {
                            sb.append('\'');
                            i += 2;
                            continue;
                        }
                        break;
                    }
                    sb.append(text.charAt(i++));
                }
                if (i >= text.length()) {
                    throw AbapError.abap("OPTION_NOT_VALID", "Unterminated literal in WHERE clause");
                }
                i++;
                tokens.add(sb.toString());
            } else if ("(),".indexOf(c) >= 0) {
                tokens.add(String.valueOf(c));
                i++;
            } else if ("<>=".indexOf(c) >= 0) {
                int j = i + 1;
                while (j < text.length() && "<>=".indexOf(text.charAt(j)) >= 0) {
                    j++;
                }
                tokens.add(text.substring(i, j));
                i = j;
            } else {
                int j = i;
                while (j < text.length() && !Character.isWhitespace(text.charAt(j)) && "()',<>=".indexOf(text.charAt(j)) < 0) {
                    j++;
                }
                tokens.add(text.substring(i, j));
                i = j;
            }
        }
        pos = 0;
        if (!tokens.isEmpty()) {
            parseOr(false);
            if (pos != tokens.size()) {
                throw invalid();
            }
        }
    }

    boolean matches(Map<String, String> r) {
        if (tokens.isEmpty()) {
            return true;
        }
        row = r;
        pos = 0;
        return parseOr(true);
    }

    private AbapError invalid() {
        return AbapError.abap("OPTION_NOT_VALID", "Invalid WHERE clause near '" + (pos < tokens.size() ? tokens.get(pos) : "end") + "'");
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : "";
    }

    private boolean accept(String s) {
        if (peek().equalsIgnoreCase(s)) {
            pos++;
            return true;
        }
        return false;
    }

    private String next() {
        if (pos >= tokens.size()) {
            throw invalid();
        }
        return tokens.get(pos++);
    }

    private boolean parseOr(boolean eval) {
        boolean v = parseAnd(eval);
        while (accept("OR")) {
            v = parseAnd(eval) | v;
        }
        return v;
    }

    private boolean parseAnd(boolean eval) {
        boolean v = parseNot(eval);
        while (accept("AND")) {
            v = parseNot(eval) & v;
        }
        return v;
    }

    private boolean parseNot(boolean eval) {
        if (accept("NOT")) {
            return !parseNot(eval);
        }
        if (accept("(")) {
            boolean v = parseOr(eval);
            if (!accept(")")) {
                throw invalid();
            }
            return v;
        }
        return parseCondition(eval);
    }

    private boolean parseCondition(boolean eval) {
        String name = next();
        Ddic.Field f = table.field(name);
        if (f == null) {
            throw AbapError.abap("FIELD_NOT_VALID", "Field " + name + " is unknown in table " + table.name);
        }
        String v = eval ? row.getOrDefault(f.name, "") : "";
        boolean not = accept("NOT");
        if (accept("IS")) {
            boolean isNot = accept("NOT");
            if (!accept("NULL")) {
                throw invalid();
            }
            return not ^ isNot ^ false;
        }
        if (accept("LIKE")) {
            String p = literal(f);
            return not ^ (eval && like(v, p));
        }
        if (accept("IN")) {
            if (!accept("(")) {
                throw invalid();
            }
            boolean any = false;
            do {
                String lit = literal(f);
                any |= eval && compare(f, v, lit) == 0;
            } while (accept(","));
            if (!accept(")")) {
                throw invalid();
            }
            return not ^ any;
        }
        if (accept("BETWEEN")) {
            String lo = literal(f);
            if (!accept("AND")) {
                throw invalid();
            }
            String hi = literal(f);
            return not ^ (eval && compare(f, v, lo) >= 0 && compare(f, v, hi) <= 0);
        }
        String op = next().toUpperCase();
        String lit = literal(f);
        if (!eval) {
            if (!"= EQ <> >< NE > GT >= => GE < LT <= =< LE".contains(op)) {
                throw invalid();
            }
            return false;
        }
        int c = compare(f, v, lit);
        boolean r;
        switch (op) {
            case "=": case "EQ": r = c == 0; break;
            case "<>": case "><": case "NE": r = c != 0; break;
            case ">": case "GT": r = c > 0; break;
            case ">=": case "=>": case "GE": r = c >= 0; break;
            case "<": case "LT": r = c < 0; break;
            case "<=": case "=<": case "LE": r = c <= 0; break;
            default: throw invalid();
        }
        return not ^ r;
    }

    private String literal(Ddic.Field f) {
        String t = next();
        if (t.startsWith("'")) {
            return t.substring(1);
        }
        if (t.matches("[-+]?\\d+(\\.\\d+)?")) {
            return t;
        }
        throw invalid();
    }

    private static int compare(Ddic.Field f, String v, String lit) {
        char t = f.intType();
        if (t == 'I' || t == 's' || t == 'b' || t == 'P' || t == 'F') {
            return new java.math.BigDecimal(f.normalise(v)).compareTo(new java.math.BigDecimal(f.normalise(lit)));
        }
        return f.normalise(v).compareTo(f.normalise(lit));
    }

    static boolean like(String v, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return Ddic.rtrim(v).matches(re.toString());
    }
}
