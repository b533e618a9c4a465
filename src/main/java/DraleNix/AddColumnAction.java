package DraleNix;

public class AddColumnAction extends AddDefinitionCommand {
    public AddColumnAction(ObjectList columns, boolean column, boolean ifNotExists) {
        super(columns, column, ifNotExists);
    }
}
