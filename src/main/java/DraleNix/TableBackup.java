package DraleNix;

public abstract class TableBackup {
    protected final RealDbConnection provider;
    protected final ConnectionLogger logger;

    protected TableBackup(RealDbConnection provider, ConnectionLogger logger) {
        this.provider = provider;
        this.logger = logger;
    }

    protected static SqlQuery backupOf(SqlQuery table) {
        return new SqlQuery(table.getCatalog(), table.getSchema(), table.getName() + "_backup");
    }

    public abstract void backup(SqlQuery table) throws Exception;

    public abstract void restore(SqlQuery table) throws Exception;

    public void discard(SqlQuery table) throws Exception {
        ColumnUtils.dropTable(provider, backupOf(table));
    }
}
