package DraleNix;

public class TableDumpBackup extends TableBackup {
    public TableDumpBackup(RealDbConnection provider, ConnectionLogger logger) {
        super(provider, logger);
    }

    public void backup(SqlQuery table) throws Exception {
        ColumnUtils.renameTable(provider, table, backupOf(table));
    }

    public void restore(SqlQuery table) throws Exception {
        try {
            ColumnUtils.dropTable(provider, table);
        } catch (Exception e) {
            // the table may not have been created again yet
        }
        ColumnUtils.renameTable(provider, backupOf(table), table);
    }
}
