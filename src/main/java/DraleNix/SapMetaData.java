package DraleNix;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/** The driver's DatabaseMetaData result sets, read through the built-in sys_ scripts. */
public class SapMetaData {
    private final SapConnectionRef ref;
    private final List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
    private final List<String[]> rows = new ArrayList<String[]>();

    private SapMetaData(SapConnectionRef ref, Object... nameSizeType) {
        this.ref = ref;
        for (int i = 0; i + 2 < nameSizeType.length; i += 3) {
            columns.add(new ColumnMeta(ref.getCatalog(), null, null, (String) nameSizeType[i], (String) nameSizeType[i], (Integer) nameSizeType[i + 2], (Integer) nameSizeType[i + 1]));
        }
    }

    private ResultSet result() {
        return new SapResultSet(null, columns.toArray(new ColumnMeta[0]), rows).getResultSet();
    }

    private void add(Object... values) {
        String[] row = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            row[i] = values[i] == null ? null : values[i].toString();
        }
        rows.add(row);
    }

    /** SQL LIKE with % and _ (null or % matches all), any case. */
    static boolean like(String pattern, String value) {
        return pattern == null || pattern.equals("%") || StringUtil.likeMatch(pattern, value);
    }

    private static boolean wildcard(String pattern) {
        return pattern == null || pattern.contains("%") || pattern.contains("_");
    }

    /** Runs a built-in script with the given inputs on the connection (or on one with TableMode set). */
    private static List<OutputSink> script(SapConnectionRef ref, String name, String... inputs) throws ApiException {
        OutputSink input = new OutputSink();
        for (int i = 0; i + 1 < inputs.length; i += 2) {
            if (inputs[i + 1] != null) {
                input.set(inputs[i], inputs[i + 1]);
            }
        }
        return ScriptView.find(name).run(ref.newContext(), input, "GET");
    }

    public static ResultSet getTables(SapConnectionRef ref, String catalog, String schema, String table, String[] types) throws ApiException {
        SapMetaData md = tablesLayout(ref);
        boolean views = types == null || java.util.Arrays.asList(types).stream().anyMatch(t -> "VIEW".equalsIgnoreCase(t));
        SapConnectionRef source = wildcard(table) ? ref : ref.with("TableMode", "TABNAME = '" + table.replace("'", "''").toUpperCase() + "'");
        for (OutputSink t : views ? script(source, "SYS_TABLES.RSD") : new ArrayList<OutputSink>()) {
            if (like(table, t.get("TableName"))) {
                md.add(ref.getCatalog(), ref.getSchema(), t.get("TableName"), "VIEW", t.get("Description"));
            }
        }
        return md.result();
    }

    public static ResultSet getColumns(SapConnectionRef ref, String catalog, String schema, String table, String column) throws ApiException {
        SapMetaData md = columnsLayout(ref);
        List<String> tables = new ArrayList<String>();
        if (wildcard(table)) {
            ResultSet t = getTables(ref, catalog, schema, table, null);
            try {
                while (t.next()) {
                    tables.add(t.getString("TABLE_NAME"));
                }
            } catch (java.sql.SQLException ex) {
                throw new ApiException("getColumns", ex.getMessage(), ex);
            }
        } else {
            tables.add(table);
        }
        for (String name : tables) {
            int position = 0;
            for (OutputSink c : script(ref, "SYS_TABLECOLUMNS.RSD", "TableName", name)) {
                position++;
                if (!like(column, c.get("ColumnName"))) {
                    continue;
                }
                int type = SapTypeMapper.toSqlType(c.get("DataTypeName"));
                boolean key = StringUtil.parseBoolean(c.get("IsKey"), false);
                md.add(ref.getCatalog(), ref.getSchema(), name, c.get("ColumnName"), type, c.get("DataTypeName"),
                        StringUtil.defaultIfEmpty(c.get("ColumnSize"), c.get("NumericPrecision")), null, c.get("NumericScale"), 10,
                        key ? DatabaseMetaData.columnNoNulls : DatabaseMetaData.columnNullable, c.get("Description"), null, type, null, null,
                        position, key ? "NO" : "YES", "NO", "NO");
            }
        }
        return md.result();
    }

    public static ResultSet getPrimaryKeys(SapConnectionRef ref, String catalog, String schema, String table) throws ApiException {
        SapMetaData md = new SapMetaData(ref, "TABLE_CAT", 255, Types.VARCHAR, "TABLE_SCHEM", 255, Types.VARCHAR, "TABLE_NAME", 255, Types.VARCHAR,
                "COLUMN_NAME", 255, Types.VARCHAR, "KEY_SEQ", 5, Types.SMALLINT, "PK_NAME", 255, Types.VARCHAR);
        int seq = 0;
        for (OutputSink i : script(ref, "SYS_INDEXES.RSD", "TableName", table)) {
            if (StringUtil.parseBoolean(i.get("IsPrimary"), false)) {
                md.add(ref.getCatalog(), ref.getSchema(), table, i.get("ColumnName"), ++seq, i.get("IndexName"));
            }
        }
        return md.result();
    }

    public static ResultSet getIndexInfo(SapConnectionRef ref, String catalog, String schema, String table, boolean unique) throws ApiException {
        SapMetaData md = new SapMetaData(ref, "TABLE_CAT", 255, Types.VARCHAR, "TABLE_SCHEM", 255, Types.VARCHAR, "TABLE_NAME", 255, Types.VARCHAR,
                "NON_UNIQUE", 5, Types.BOOLEAN, "INDEX_QUALIFIER", 255, Types.VARCHAR, "INDEX_NAME", 255, Types.VARCHAR, "TYPE", 5, Types.SMALLINT,
                "ORDINAL_POSITION", 5, Types.SMALLINT, "COLUMN_NAME", 255, Types.VARCHAR, "ASC_OR_DESC", 1, Types.VARCHAR,
                "CARDINALITY", 19, Types.BIGINT, "PAGES", 19, Types.BIGINT, "FILTER_CONDITION", 255, Types.VARCHAR);
        int seq = 0;
        String lastIndex = null;
        for (OutputSink i : script(ref, "SYS_INDEXES.RSD", "TableName", table)) {
            if (seq == 0 || !java.util.Objects.equals(lastIndex, i.get("IndexName"))) {
                seq = 0;
                lastIndex = i.get("IndexName");
            }
            boolean isUnique = StringUtil.parseBoolean(i.get("IsUnique"), false);
            if (!unique || isUnique) {
                md.add(ref.getCatalog(), ref.getSchema(), table, !isUnique, null, i.get("IndexName"), DatabaseMetaData.tableIndexOther, ++seq,
                        i.get("ColumnName"), i.get("SortOrder"), null, null, null);
            }
        }
        return md.result();
    }

    public static ResultSet getProcedures(SapConnectionRef ref, String catalog, String schema, String procedure) throws ApiException {
        SapMetaData md = new SapMetaData(ref, "PROCEDURE_CAT", 255, Types.VARCHAR, "PROCEDURE_SCHEM", 255, Types.VARCHAR,
                "PROCEDURE_NAME", 255, Types.VARCHAR, "RESERVED1", 1, Types.VARCHAR, "RESERVED2", 1, Types.VARCHAR, "RESERVED3", 1, Types.VARCHAR,
                "REMARKS", 512, Types.VARCHAR, "PROCEDURE_TYPE", 5, Types.SMALLINT, "SPECIFIC_NAME", 255, Types.VARCHAR);
        for (OutputSink p : script(ref, "SYS_SPS.RSD", "procedureName", "%".equals(procedure) ? null : procedure)) {
            if (like(procedure, p.get("ProcedureName"))) {
                md.add(ref.getCatalog(), ref.getSchema(), p.get("ProcedureName"), null, null, null, p.get("Description"),
                        DatabaseMetaData.procedureResultUnknown, p.get("ProcedureName"));
            }
        }
        return md.result();
    }

    /** The parameters of a script procedure (its info inputs and outputs) or of a function module (sys_spparams). */
    public static ResultSet getProcedureColumns(SapConnectionRef ref, String catalog, String schema, String procedure, String column) throws ApiException {
        SapMetaData md = new SapMetaData(ref);
        for (ColumnInfo c : ProcedureColumns.COLUMNS) {
            md.columns.add(new ColumnMeta(ref.getCatalog(), null, null, c.name, c.name, c.sqlType, c.size));
        }
        ScriptView script = ScriptView.find(procedure + ".RSB");
        int position = 0;
        if (script != null) {
            for (String kind : new String[] {"input", "output"}) {
                for (String[] p : script.getColumns(kind)) {
                    if (like(column, p[0])) {
                        int type = SapTypeMapper.toSqlType(p[1]);
                        md.add(ref.getCatalog(), ref.getSchema(), script.getTitle(), p[0], kind.equals("input") ? DatabaseMetaData.procedureColumnIn
                                : DatabaseMetaData.procedureColumnResult, type, StringUtil.defaultIfEmpty(p[1], "string"), null, null, null, 10,
                                DatabaseMetaData.procedureNullable, null, null, type, null, null, ++position, "YES", script.getTitle());
                    }
                }
            }
        } else {
            for (OutputSink p : script(ref, "SYS_SPPARAMS.RSD", "procedureName", procedure)) {
                if (like(column, p.get("ParameterName"))) {
                    int type = SapTypeMapper.toSqlType(p.get("DataTypeName"));
                    md.add(ref.getCatalog(), ref.getSchema(), procedure, p.get("ParameterName"), "IN".equals(p.get("Direction"))
                            ? DatabaseMetaData.procedureColumnIn : DatabaseMetaData.procedureColumnResult, type, p.get("DataTypeName"),
                            p.get("ColumnSize"), p.get("ColumnSize"), null, 10, DatabaseMetaData.procedureNullable, p.get("Description"), null,
                            type, null, null, ++position, "YES", procedure);
                }
            }
        }
        return md.result();
    }

    private static SapMetaData tablesLayout(SapConnectionRef ref) {
        return new SapMetaData(ref, "TABLE_CAT", 255, Types.VARCHAR, "TABLE_SCHEM", 255, Types.VARCHAR, "TABLE_NAME", 255, Types.VARCHAR,
                "TABLE_TYPE", 32, Types.VARCHAR, "REMARKS", 512, Types.VARCHAR);
    }

    private static SapMetaData columnsLayout(SapConnectionRef ref) {
        return new SapMetaData(ref, "TABLE_CAT", 255, Types.VARCHAR, "TABLE_SCHEM", 255, Types.VARCHAR, "TABLE_NAME", 255, Types.VARCHAR,
                "COLUMN_NAME", 255, Types.VARCHAR, "DATA_TYPE", 5, Types.INTEGER, "TYPE_NAME", 32, Types.VARCHAR, "COLUMN_SIZE", 10, Types.INTEGER,
                "BUFFER_LENGTH", 10, Types.INTEGER, "DECIMAL_DIGITS", 10, Types.INTEGER, "NUM_PREC_RADIX", 10, Types.INTEGER,
                "NULLABLE", 5, Types.INTEGER, "REMARKS", 512, Types.VARCHAR, "COLUMN_DEF", 255, Types.VARCHAR, "SQL_DATA_TYPE", 5, Types.INTEGER,
                "SQL_DATETIME_SUB", 5, Types.INTEGER, "CHAR_OCTET_LENGTH", 10, Types.INTEGER, "ORDINAL_POSITION", 10, Types.INTEGER,
                "IS_NULLABLE", 3, Types.VARCHAR, "IS_AUTOINCREMENT", 3, Types.VARCHAR, "IS_GENERATEDCOLUMN", 3, Types.VARCHAR);
    }

    /** getTables from tables the metadata cache answered (CacheMetadata=true). */
    public static ResultSet tables(SapConnectionRef ref, TableDescriptor[] tables) {
        SapMetaData md = tablesLayout(ref);
        for (TableDescriptor t : tables) {
            md.add(t.getCatalog(), t.getSchema(), t.getName(), t.getTableType(), t.getDescription());
        }
        return md.result();
    }

    /** getColumns from columns the metadata cache answered (CacheMetadata=true). */
    public static ResultSet columns(SapConnectionRef ref, FieldMetadata[] columns, String column) {
        SapMetaData md = columnsLayout(ref);
        for (FieldMetadata c : columns) {
            if (like(column, c.getName())) {
                md.add(c.getCatalog(), c.getSchema(), c.getTableName(), c.getName(), c.getDataType(), c.getTypeName(), c.getLength(), null,
                        c.getScale(), 10, c.isKey() ? DatabaseMetaData.columnNoNulls : DatabaseMetaData.columnNullable, c.getDescription(), null,
                        c.getDataType(), null, null, c.getOrdinal(), c.isKey() ? "NO" : "YES", "NO", "NO");
            }
        }
        return md.result();
    }
}
