package DraleNix;

public class ViewInfo {
    private final int ordinal;
    private final String id;
    private final String catalog;
    private final String schema;
    private final String procedure;
    private final String name;
    private final int direction;
    private final int typeCode;
    private final int length;
    private final int precision;
    private final int scale;
    private final boolean nullable;
    private final boolean required;
    private final String typeName;
    private final String description;
    private final String[] extras;

    public ViewInfo(int ordinal, String id, String catalog, String schema, String procedure, String name, int direction,
            int typeCode, int length, int precision, int scale, boolean nullable, boolean required, String typeName,
            String description, String[] extras) {
        this.ordinal = ordinal;
        this.id = id;
        this.catalog = catalog;
        this.schema = schema;
        this.procedure = procedure;
        this.name = name;
        this.direction = direction;
        this.typeCode = typeCode;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable;
        this.required = required;
        this.typeName = typeName;
        this.description = description;
        this.extras = extras;
    }

    public int getOrdinal() { return ordinal; }
    public String getCatalog() { return catalog; }
    public String getSchema() { return schema; }
    public String getProcedureName() { return procedure; }
    public String getProcedure() { return procedure; }
    public String getName() { return name; }
    public String getColumn() { return name; }
    public int getColumnType() { return direction; }
    public int getDirection() { return direction; }
    public int getTypeCode() { return typeCode; }
    public int getDataType() { return typeCode; }
    public String getTypeName() { return typeName; }
    public int getLength() { return length; }
    public int getPrecision() { return precision; }
    public int getScale() { return scale; }
    public boolean isNullable() { return nullable; }
    public boolean isRequired() { return required; }
    public String getDescription() { return description; }

    /** The kind of parameter: 1 input, 2 output, 6 result column. */
    public int getType() { return direction; }

    /** An option (e.g. other:tablename) from the name/value pairs of extras. */
    public String getOption(String key) {
        for (int i = 0; extras != null && i + 1 < extras.length; i += 2) {
            if (key.equalsIgnoreCase(extras[i])) {
                return extras[i + 1];
            }
        }
        return null;
    }
}
