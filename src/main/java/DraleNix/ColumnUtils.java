package DraleNix;

import java.sql.Types;

public final class ColumnUtils {
    private ColumnUtils() {
    }

    public static FieldMetadata[] buildColumnMap(FieldMetadata[] columns, Integer[] mapping) {
        int count = 0;
        for (Integer m : mapping) {
            count += m.intValue() != -1 ? 1 : 0;
        }
        FieldMetadata[] result = new FieldMetadata[count];
        for (int i = 0, j = 0; i < mapping.length; i++) {
            if (mapping[i].intValue() != -1) {
                result[j++] = columns[mapping[i].intValue()];
            }
        }
        return result;
    }

    public static FieldMetadata[] mapColumns(FieldMetadata[] columns, Integer[] mapping) {
        return buildColumnMap(columns, mapping);
    }

    public static boolean namesMatch(String a, String b, boolean caseSensitive) {
        return a != null && b != null && (caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b));
    }

    public static int findColumnIndex(FieldMetadata[] columns, String name, boolean caseSensitive) {
        for (int i = 0; columns != null && i < columns.length; i++) {
            if (namesMatch(columns[i].getColumnName(), name, caseSensitive)) {
                return i;
            }
        }
        for (int i = 0; columns != null && i < columns.length; i++) {
            if (namesMatch(columns[i].getColumnLabel(), name, caseSensitive)) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(FieldMetadata[] columns, String name, boolean caseSensitive) {
        return findColumnIndex(columns, name, caseSensitive);
    }

    public static int toSignedType(int type) {
        switch (type) {
            case Types.TINYINT: return Types.SMALLINT;
            case Types.SMALLINT: return Types.INTEGER;
            case Types.INTEGER: return Types.BIGINT;
            case Types.BIGINT: return Types.DECIMAL;
            default: return type;
        }
    }

    public static String toUnsignedType(String type) {
        return type.toUpperCase().startsWith("UNSIGNED ") ? type : "UNSIGNED " + type;
    }

    static void run(DataProvider provider, String sql) throws Exception {
        Context context = provider.createQuery(new QueryRequest(QueryInfo.of(sql), 1));
        try {
            provider.execute(context, null, 0).close();
        } finally {
            context.close();
        }
    }

    public static void dropTable(DataProvider provider, SqlQuery table) throws Exception {
        run(provider, "DROP TABLE " + SqlDialect.forName("Sqlite").quoteTable(table));
    }

    public static void truncateTable(RealDbConnection provider, SqlQuery table) throws Exception {
        run(provider, "DELETE FROM " + SqlDialect.forName("Sqlite").quoteTable(table));
    }

    public static void renameTable(RealDbConnection provider, SqlQuery from, SqlQuery to) throws Exception {
        SqlDialect d = SqlDialect.forName("Sqlite");
        run(provider, "ALTER TABLE " + d.quoteTable(from) + " RENAME TO " + d.quote(to.getName()));
    }

    public static void copyTable(RealDbConnection provider, SqlQuery from, SqlQuery to) throws Exception {
        SqlDialect d = SqlDialect.forName("Sqlite");
        run(provider, "INSERT INTO " + d.quoteTable(to) + " SELECT * FROM " + d.quoteTable(from));
    }
}
