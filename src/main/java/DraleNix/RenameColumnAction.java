package DraleNix;

public class RenameColumnAction extends RenameColumnCommand {
    public RenameColumnAction(ColumnNode oldColumn, ColumnNode newColumn) {
        super(oldColumn, newColumn);
    }
}
