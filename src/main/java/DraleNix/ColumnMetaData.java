package DraleNix;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

class ColumnMetaData implements ResultSetMetaData
{
    protected ColumnMetaData(ColumnMeta odbccolumns[])
    {
        columnTypeNames = null;
        columns = normalizeColumns(odbccolumns);
        if(columns != null)
        {
            columnTypeNames = new String[odbccolumns.length];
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
        return !columns[i - 1].isNullable() ? 0 : 1;
    }

    @Override
    public boolean isSigned(int i) throws SQLException
    {
        String s = null;
        if((s = columns[i - 1].getAttribute("IsUnsigned")) != null)
            return OsUtils.equalsIgnoreCase("false", s);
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
        String s = columns[i - 1].getLabel();
        if(s == null || s.length() <= 0)
            s = getColumnName(i);
        return s;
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
        int k = getColumnType(i);
        int j = columns[i - 1].getLength();
        if(j <= -1)
            return 0;
        switch(k)
        {
        case -6:
        case -5:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 8:
            return columns[i - 1].getPrecision();

        case -4:
        case -3:
        case -2:
        case 12:
        case 16:
        case 91:
        case 92:
        case 93:
        case 1111:
        case 2000:
        case 2004:
            return j;
        }
        return j;
    }

    @Override
    public int getScale(int i) throws SQLException
    {
        int j = columns[i - 1].getScale();
        if(j > -1)
            return j;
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
        return SapTypeMapper.getClassName(getColumnType(i));
    }

    @Override
    public int getColumnType(int i) throws SQLException
    {
        int sqltype = columns[i - 1].getSqlType();
        if(1111 == (0xffff & sqltype))
        {
            return 1111;
        } else
        {
            return sqltype;
        }
    }

    @Override
    public String getColumnTypeName(int i) throws SQLException
    {
        if(columnTypeNames[i - 1] == null)
        {
            ColumnMeta odbccolumn = columns[i - 1];
            String s;
            try
            {
                s = TypeNames.getTypeName(odbccolumn, null);
            }
            catch(ApiException jdbcexception)
            {
                throw SqlExceptionFactory.create(jdbcexception);
            }
            columnTypeNames[i - 1] = s;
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

    // BIT columns (type 16) are reported as INTEGER (type 4)
    private ColumnMeta[] normalizeColumns(ColumnMeta odbccolumns[])
    {
        ColumnMeta normalized[] = new ColumnMeta[odbccolumns.length];
        for(int i = 0; i < odbccolumns.length; i++)
        {
            ColumnMeta odbccolumn = odbccolumns[i];
            if(odbccolumns[i].getSqlType() == 16)
                normalized[i] = new ColumnMeta(odbccolumn.getQualifier(), odbccolumn.getTableName(), odbccolumn.getAlias(), odbccolumn.getName(), odbccolumn.getLabel(), 4, odbccolumn.getLength());
            else
                normalized[i] = odbccolumn;
        }

        return normalized;
    }

    public static final int COLUMN_NO_NULLS = 0;
    public static final int COLUMN_NULLABLE = 1;
    public static final int COLUMN_NULLABLE_UNKNOWN = 2;
    public static final int MAX_PRECISION_TYPE = 5;
    private ColumnMeta columns[];
    private String columnTypeNames[];
}
