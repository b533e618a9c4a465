/*
 * Exposes a fixed array of ColumnMeta through the JDBC ResultSetMetaData interface, translating
 * each 1-based JDBC column index i to array slot i - 1. The constructor builds the array once and
 * replaces BOOLEAN columns with INTEGER copies, so every type-based answer sees the normalized
 * type. Type names are resolved lazily and cached in a second array that runs parallel to the
 * columns. Several flags, such as case sensitivity, searchability and currency, are fixed answers
 * that do not consult the column.
 */
package DraleNix;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

class ColumnMetaData implements ResultSetMetaData
{
    protected ColumnMetaData(ColumnMeta sourceColumns[])
    {
        columnTypeNames = null;
        columns = normalizeColumns(sourceColumns);
        if(columns != null)
        {
            // The cache has one slot per column, and each slot stays null until getColumnTypeName
            // fills it.
            columnTypeNames = new String[sourceColumns.length];
        }
    }

    @Override
    public int getColumnCount() throws SQLException
    {
        return columns != null ? columns.length : 0;
    }

    @Override
    public boolean isAutoIncrement(int i) throws SQLException
    {
        // Index i is 1-based as in JDBC and must lie in 1..getColumnCount(); every method here
        // that reads a column shares this rule.
        return columns[i - 1].isAutoIncrement();
    }

    @Override
    public boolean isCaseSensitive(int i) throws SQLException
    {
        return true;
    }

    @Override
    public boolean isSearchable(int i) throws SQLException
    {
        return false;
    }

    @Override
    public boolean isCurrency(int i) throws SQLException
    {
        return false;
    }

    @Override
    public int isNullable(int i) throws SQLException
    {
        // Only two of the three nullability constants are ever returned; COLUMN_NULLABLE_UNKNOWN
        // is never produced.
        return !columns[i - 1].isNullable() ? COLUMN_NO_NULLS : COLUMN_NULLABLE;
    }

    @Override
    public boolean isSigned(int i) throws SQLException
    {
        String unsigned = null;
        // Returns true only when the IsUnsigned attribute exists and equals "false", ignoring
        // case; a missing attribute yields false.
        if((unsigned = columns[i - 1].getAttribute("IsUnsigned")) != null)
            return OsUtils.equalsIgnoreCase("false", unsigned);
        else
            return false;
    }

    @Override
    public int getColumnDisplaySize(int i) throws SQLException
    {
        return columns[i - 1].getLength();
    }

    @Override
    public String getColumnLabel(int i) throws SQLException
    {
        String label = columns[i - 1].getLabel();
        if(label == null || label.length() <= 0)
            label = getColumnName(i);
        return label;
    }

    @Override
    public String getColumnName(int i) throws SQLException
    {
        return columns[i - 1].getName();
    }

    @Override
    public String getSchemaName(int i) throws SQLException
    {
        return columns[i - 1].getSchemaName();
    }

    @Override
    public int getPrecision(int i) throws SQLException
    {
        int type = getColumnType(i);
        int length = columns[i - 1].getLength();
        // A negative length gives 0 for every type. Otherwise numeric types report their stored
        // precision and all other types report the length: DECIMAL with length 10 and precision 12
        // gives 12, and VARCHAR with length 40 gives 40.
        if(length <= -1)
            return 0;
        switch(type)
        {
        case Types.TINYINT:
        case Types.BIGINT:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.FLOAT:
        case Types.DOUBLE:
            return columns[i - 1].getPrecision();

        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.VARCHAR:
        case Types.BOOLEAN:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        case Types.OTHER:
        case Types.JAVA_OBJECT:
        case Types.BLOB:
            return length;
        }
        return length;
    }

    @Override
    public int getScale(int i) throws SQLException
    {
        int scale = columns[i - 1].getScale();
        if(scale > -1)
            return scale;
        else
            return 0;
    }

    @Override
    public String getTableName(int i) throws SQLException
    {
        return columns[i - 1].getTableName();
    }

    @Override
    public String getCatalogName(int i) throws SQLException
    {
        return columns[i - 1].getCatalogName();
    }

    @Override
    public String getColumnClassName(int i) throws SQLException
    {
        // Uses the type from getColumnType, so BOOLEAN columns map to the INTEGER class and masked
        // OTHER codes map to OTHER.
        return SapTypeMapper.getClassName(getColumnType(i));
    }

    @Override
    public int getColumnType(int i) throws SQLException
    {
        int sqlType = columns[i - 1].getSqlType();
        // Only the low 16 bits are compared with Types.OTHER (1111). A code such as 0x10457
        // (66647), whose low bits are 0x457, is therefore reported as plain OTHER, and other codes
        // pass through unchanged.
        if(Types.OTHER == (0xffff & sqlType))
        {
            return Types.OTHER;
        } else
        {
            return sqlType;
        }
    }

    @Override
    public String getColumnTypeName(int i) throws SQLException
    {
        // The name is resolved on first request and then cached. If TypeNames fails, the
        // ApiException is rethrown as an SQLException and the slot stays null, so the next call
        // tries again.
        if(columnTypeNames[i - 1] == null)
        {
            ColumnMeta column = columns[i - 1];
            String typeName;
            try
            {
                typeName = TypeNames.getTypeName(column, null);
            }
            catch(ApiException e)
            {
                throw SqlExceptionFactory.create(e);
            }
            columnTypeNames[i - 1] = typeName;
        }
        return columnTypeNames[i - 1];
    }

    @Override
    public boolean isReadOnly(int i) throws SQLException
    {
        return columns[i - 1].isReadOnly();
    }

    @Override
    public boolean isWritable(int i) throws SQLException
    {
        // Mirrors isSearchable, so it is always false.
        return isSearchable(i);
    }

    @Override
    public boolean isDefinitelyWritable(int i) throws SQLException
    {
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return null;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return false;
    }

    // BOOLEAN columns are reported as INTEGER
    private ColumnMeta[] normalizeColumns(ColumnMeta sourceColumns[])
    {
        ColumnMeta normalized[] = new ColumnMeta[sourceColumns.length];
        for(int i = 0; i < sourceColumns.length; i++)
        {
            ColumnMeta column = sourceColumns[i];
            // A BOOLEAN column is rebuilt from its qualifier, table, alias, name, label and
            // length, with INTEGER as its type; any other column is placed in the new array as the
            // same object.
            if(sourceColumns[i].getSqlType() == Types.BOOLEAN)
                normalized[i] = new ColumnMeta(column.getQualifier(), column.getTableName(), column.getAlias(), column.getName(), column.getLabel(), Types.INTEGER, column.getLength());
            else
                normalized[i] = column;
        }

        return normalized;
    }

    /**
     * These values equal the JDBC columnNoNulls, columnNullable and columnNullableUnknown
     * constants.
     */
    public static final int COLUMN_NO_NULLS = 0;
    public static final int COLUMN_NULLABLE = 1;
    public static final int COLUMN_NULLABLE_UNKNOWN = 2;
    public static final int MAX_PRECISION_TYPE = 5;
    private ColumnMeta columns[];
    private String columnTypeNames[];
}
