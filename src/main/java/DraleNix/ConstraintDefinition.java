package DraleNix;

public class ConstraintDefinition extends TableDefinition {
    private final SqlQuery name;
    private final TableConstraint constraint;

    public ConstraintDefinition(TableConstraint constraint) {
        this(null, constraint);
    }

    public ConstraintDefinition(SqlQuery name, TableConstraint constraint) {
        super(AlterActionType.ADD_CONSTRAINT, constraint.columns, false);
        this.name = name;
        this.constraint = constraint;
    }
}
