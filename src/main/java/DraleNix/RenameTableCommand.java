package DraleNix;

public class RenameTableCommand extends TableDefinition {
    private final SqlQuery table;

    public RenameTableCommand(SqlQuery table) {
        super(AlterActionType.RENAME_TABLE, null, false);
        this.table = table;
    }

    public SqlQuery getTable() { return table; }
    public SqlQuery getNewName() { return table; }
}
