package DraleNix;

public class RenameTableAction extends RenameTableCommand {
    public RenameTableAction(SqlQuery table) {
        super(table);
    }
}
