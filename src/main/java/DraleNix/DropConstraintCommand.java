package DraleNix;

public class DropConstraintCommand extends TableDefinition {
    private final SqlQuery name;

    public DropConstraintCommand(SqlQuery name) {
        super(AlterActionType.DROP_CONSTRAINT, null, false);
        this.name = name;
    }
}
