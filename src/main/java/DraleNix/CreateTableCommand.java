package DraleNix;

public class CreateTableCommand extends ConnectionRequest {
    private String tableScope;

    public CreateTableCommand(CommandFactory factory) {
        super(factory);
    }

    public void setColumnDefinitions(ObjectList columns) { setColumns(columns); }
    public void setTableScope(String tableScope) { this.tableScope = tableScope; }
    public String getTableScope() { return tableScope; }
}
