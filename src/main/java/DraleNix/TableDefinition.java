package DraleNix;

public abstract class TableDefinition extends AbstractAlterAction {
    protected TableDefinition(AlterActionType action, ObjectList columns, boolean ifExists) {
        super(action, columns, ifExists);
    }
}
