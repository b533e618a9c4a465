package DraleNix;

/** Reads the columns and literals of a parsed statement for the SAP query builders. */
public class MetadataResolver {
    public enum ValueType { STRING, NUMBER, NULL, COLUMN }

    /** The schema column of that name (any case). */
    public static ColumnMeta findColumn(String name, ColumnSet columns) throws ApiException {
        for (int i = 0; i < columns.getColumnCount(); i++) {
            if (columns.getName(i).equalsIgnoreCase(name)) {
                return columns.getColumn(i);
            }
        }
        throw new ApiException("ColumnLookup", "The column '" + name + "' does not exist.");
    }

    public static Operand readConstant(Constant c, Operand o) {
        o.type = c.isNull() ? ValueType.NULL : c.getValueType() == DraleNix.ValueType.NUMBER ? ValueType.NUMBER : ValueType.STRING;
        o.value = c.isNull() ? null : c.getValue().toString();
        return o;
    }

    public static Operand readValueList(ValueList list, Operand o) {
        o.type = ValueType.COLUMN;
        for (Expression e : list.getValues()) {
            o.values.add(e instanceof Constant && !((Constant) e).isNull() ? ((Constant) e).getValue().toString() : null);
        }
        return o;
    }

    public static TableDescriptor resolve(ApiContext ctx, String table, boolean required) throws ApiException {
        return FieldFormatter.findTable(ctx, table, required);
    }

    /** The size attributes of a schema column: columnsize, and precision and scale for numbers. */
    public static String formatColumnAttributes(int sqlType, int size, int precision, int scale) {
        StringBuilder sb = new StringBuilder(" columnsize='" + size + "'");
        if (sqlType == java.sql.Types.DECIMAL || sqlType == java.sql.Types.DOUBLE || sqlType == java.sql.Types.NUMERIC) {
            sb.append(" precision='").append(precision).append("' scale='").append(scale).append("'");
        }
        return sb.toString();
    }

    public static String formatAttributes(int sqlType, int size, int precision, int scale) {
        return formatColumnAttributes(sqlType, size, precision, scale);
    }
}
