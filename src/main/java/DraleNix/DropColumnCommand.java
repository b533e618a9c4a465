package DraleNix;

public class DropColumnCommand extends TableDefinition {
    public DropColumnCommand(ObjectList columns, boolean ifExists) {
        super(AlterActionType.DROP_COLUMN, columns, ifExists);
    }
}
