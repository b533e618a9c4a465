package DraleNix;

public class RenameColumnDefinition extends RenameColumnCommand {
    public RenameColumnDefinition(ColumnNode oldColumn, ColumnNode newColumn) {
        super(oldColumn, newColumn);
    }
}
