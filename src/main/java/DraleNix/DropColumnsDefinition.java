package DraleNix;

public class DropColumnsDefinition extends DropColumnCommand {
    public DropColumnsDefinition(ObjectList columns, boolean ifExists) {
        super(columns, ifExists);
    }
}
