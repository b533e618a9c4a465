package DraleNix;

public class AlterColumnCommand extends TableDefinition {
    public AlterColumnCommand(ObjectList columns) {
        super(AlterActionType.ALTER_COLUMN, columns, false);
    }
}
