package DraleNix;

public class TableCopyBackup extends TableBackup {
    public TableCopyBackup(RealDbConnection provider, ConnectionLogger logger) {
        super(provider, logger);
    }

    public void backup(SqlQuery table) throws Exception {
        SqlDialect d = SqlDialect.forName("Sqlite");
        ColumnUtils.run(provider, "CREATE TABLE " + d.quoteTable(backupOf(table)) + " AS SELECT * FROM "
                + d.quoteTable(table));
    }

    public void restore(SqlQuery table) throws Exception {
        ColumnUtils.truncateTable(provider, table);
        ColumnUtils.copyTable(provider, backupOf(table), table);
    }
}
