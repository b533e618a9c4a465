package DraleNix;

public class AddDefinitionCommand extends TableDefinition {
    private final boolean column;

    public AddDefinitionCommand(ObjectList columns, boolean column, boolean ifNotExists) {
        super(AlterActionType.ADD_COLUMN, columns, ifNotExists);
        this.column = column;
    }
}
