package DraleNix;

public class ForeignKeyDefinition extends ConstraintDefinition {
    private final SqlQuery referencedTable;
    private final ObjectList referencedColumns;

    public ForeignKeyDefinition(ObjectList columns, SqlQuery referencedTable, ObjectList referencedColumns) {
        super(new TableConstraint("FOREIGN KEY", columns, null));
        this.referencedTable = referencedTable;
        this.referencedColumns = referencedColumns;
    }
}
