package DraleNix;

public class AddColumnsDefinition extends AddDefinitionCommand {
    public AddColumnsDefinition(ObjectList columns, boolean column, boolean ifNotExists) {
        super(columns, column, ifNotExists);
    }
}
