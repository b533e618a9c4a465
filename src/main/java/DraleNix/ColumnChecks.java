package DraleNix;

import java.math.BigDecimal;

/** Tests on the columns of a select list. */
public final class ColumnChecks {
    private ColumnChecks() {
    }

    /** True when the column's value needs no table: a constant or a number or 'string' literal. */
    public static boolean isTableIndependent(ColumnReference column) throws Exception {
        if (column instanceof WildcardColumn) {
            return false;
        }
        return column.isConstant() || !column.getInnerValue().isEmpty() || literal(column.getName()) != null;
    }

    /** The value of a table-independent column. */
    public static Object valueOf(ColumnReference column) throws Exception {
        if (!column.getInnerValue().isEmpty()) {
            return column.getInnerValue().getValue();
        }
        Object[] literal = literal(column.getName());
        return literal == null ? null : literal[0];
    }

    private static Object[] literal(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'")) {
            return new Object[] {s.substring(1, s.length() - 1).replace("''", "'")};
        }
        if (s.equalsIgnoreCase("NULL")) {
            return new Object[] {null};
        }
        if (s.matches("[+-]?\\d+")) {
            return new Object[] {Long.valueOf(s)};
        }
        if (s.matches("[+-]?(\\d+\\.\\d*|\\.\\d+)")) {
            return new Object[] {new BigDecimal(s)};
        }
        return null;
    }
}
