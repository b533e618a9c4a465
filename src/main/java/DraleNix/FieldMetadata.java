package DraleNix;

import java.util.List;

public class FieldMetadata {
    protected int ordinal;
    protected String catalog;
    protected String schema;
    protected String owner;
    protected String table;
    protected String tableLabel;
    protected String name;
    protected String label;
    protected int dataType;
    protected String typeName;
    protected int subType;
    protected int length;
    protected int precision;
    protected int scale;
    protected String defaultValue;
    protected boolean computed;
    protected boolean unique;
    protected boolean hidden;
    protected boolean nullable;
    protected boolean readOnly;
    protected boolean key;
    protected boolean autoIncrement;
    protected String description;
    protected List<String> properties;

    public FieldMetadata(int ordinal, String catalog, String schema, String table, String name, int dataType, int subType,
            int length, int precision, int scale, boolean computed, boolean unique, boolean hidden, boolean nullable,
            boolean readOnly, boolean key, boolean autoIncrement, String description, String defaultValue,
            List<String> properties) {
        this(ordinal, catalog, schema, table, table, name, name, dataType, subType, length, precision, scale, computed,
                unique, hidden, nullable, readOnly, key, autoIncrement, description, defaultValue, properties);
    }

    public FieldMetadata(int ordinal, String catalog, String schema, String table, String tableLabel, String name,
            String label, int dataType, int subType, int length, int precision, int scale, boolean computed,
            boolean unique, boolean hidden, boolean nullable, boolean readOnly, boolean key, boolean autoIncrement,
            String description, String defaultValue, List<String> properties) {
        this.ordinal = ordinal;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.tableLabel = tableLabel;
        this.name = name;
        this.label = label;
        this.dataType = dataType;
        this.subType = subType;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
        this.computed = computed;
        this.unique = unique;
        this.hidden = hidden;
        this.nullable = nullable;
        this.readOnly = readOnly;
        this.key = key;
        this.autoIncrement = autoIncrement;
        this.description = description;
        this.defaultValue = defaultValue;
        this.properties = properties;
        this.typeName = getAttribute("SystemDataType");
    }

    /** The form the engine builds for a derived-table column: nullable as a ResultSetMetaData code. */
    public FieldMetadata(int ordinal, String catalog, String schema, String table, String name, String label, int dataType,
            int length, int scale, int nullable, boolean computed, boolean unique, boolean hidden, boolean searchable,
            boolean readOnly, boolean key, boolean autoIncrement, String description, int minScale, List<String> properties) {
        this(ordinal, catalog, schema, table, table, name, label, dataType, 0, length, length, scale, computed, unique,
                hidden, nullable != java.sql.ResultSetMetaData.columnNoNulls, readOnly, key, autoIncrement, description, null, properties);
    }

    public FieldMetadata(String qualifier, String table, String tableLabel, String name, String label, int dataType,
            int length) {
        this(-1, qualifier, null, table, tableLabel, name, label, dataType, 0, length, length, 0, false, false, false,
                true, false, false, false, null, null, null);
    }

    public static FieldMetadata copyWith(FieldMetadata src, String catalog, String schema, String owner, String table,
            String tableLabel, String name, String label, int dataType, String typeName, int length, int precision,
            int scale, String defaultValue, boolean nullable, boolean autoIncrement, boolean readOnly, boolean unique,
            boolean key, boolean hidden, boolean computed, String description) {
        FieldMetadata f = new FieldMetadata(src.ordinal, catalog, schema, table, tableLabel, name, label, dataType,
                src.subType, length, precision, scale, computed, unique, hidden, nullable, readOnly, key,
                autoIncrement, description, defaultValue, src.properties);
        f.owner = owner;
        f.typeName = typeName;
        return f;
    }

    public String getAttribute(String key) {
        for (int i = 0; properties != null && i + 1 < properties.size(); i += 2) {
            if (key.equalsIgnoreCase(properties.get(i))) {
                return properties.get(i + 1);
            }
        }
        return null;
    }

    public String getProperty(String key) { return getAttribute(key); }
    public int getOrdinal() { return ordinal; }
    public String getCatalogName() { return catalog; }
    public String getCatalog() { return catalog; }
    public String getQualifier() { return catalog; }
    public String getSchemaName() { return schema; }
    public String getSchema() { return schema; }
    public String getOwnerName() { return owner; }
    public String getTableName() { return table; }
    public String getTableLabel() { return tableLabel; }
    public String getAlias() { return tableLabel; }
    public String getColumnName() { return name; }
    public String getName() { return name; }
    public String getColumnLabel() { return label; }
    public String getLabel() { return label; }
    public String getDisplayName() { return label != null ? label : name; }
    public int getDataType() { return dataType; }
    public int getSqlType() { return dataType; }
    public int getType() { return dataType; }
    public int getTypeCode() { return dataType; }
    public String getTypeName() { return typeName; }
    public int getColumnSize() { return length; }
    public int getLength() { return length; }
    public int getPrecision() { return precision; }
    public int getScale() { return scale; }
    public String getDefaultValue() { return defaultValue; }
    public String getValue() { return defaultValue; }
    public String getDescription() { return description; }
    public boolean isComputed() { return computed; }
    public boolean isUnique() { return unique; }
    public boolean isHidden() { return hidden; }
    public boolean isNullable() { return nullable; }
    public boolean isReadOnly() { return readOnly; }
    public boolean isPrimaryKey() { return key; }
    public boolean isKey() { return key; }
    public boolean isAutoIncrement() { return autoIncrement; }
    public boolean isIdentity() { return autoIncrement; }

    /** The definition of the secondary index the column belongs to (CREATE INDEX name ON table (...)), if any. */
    public String getIndexDefinition() { return getAttribute("IndexDefinition"); }
}
