package DraleNix;

public class TableComparer {
    /** Same catalog, schema and name (case- and quote-insensitive); a missing catalog or schema matches any. */
    public boolean sameTable(SqlQuery a, SqlQuery b) {
        if (a == null || b == null) {
            return false;
        }
        return part(a.getCatalog(), b.getCatalog()) && part(a.getSchema(), b.getSchema())
                && StringUtil.equalNames(a.getTableName(), b.getTableName());
    }

    private static boolean part(String a, String b) {
        return a == null || b == null || StringUtil.equalNames(a, b);
    }
}
