package DraleNix;

public class RenameColumnCommand extends TableDefinition {
    private final ColumnNode oldColumn;
    private final ColumnNode newColumn;

    public RenameColumnCommand(ColumnNode oldColumn, ColumnNode newColumn) {
        super(AlterActionType.RENAME_COLUMN, null, false);
        this.oldColumn = oldColumn;
        this.newColumn = newColumn;
    }

    public ColumnNode getOldColumn() { return oldColumn; }
    public ColumnNode getNewColumn() { return newColumn; }
}
