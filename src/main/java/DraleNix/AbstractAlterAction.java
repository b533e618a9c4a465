package DraleNix;

public abstract class AbstractAlterAction implements AlterableAction {
    private final AlterActionType action;
    private final ObjectList columns;
    private final boolean ifExists;

    protected AbstractAlterAction(AlterActionType action, ObjectList columns, boolean ifExists) {
        this.action = action;
        this.columns = columns == null ? new ObjectList() : columns;
        this.ifExists = ifExists;
    }

    public AlterActionType getAction() { return action; }
    public AlterActionType getActionType() { return action; }
    public ObjectList getColumns() { return columns; }
    public boolean isIfExists() { return ifExists; }
}
