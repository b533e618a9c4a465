package DraleNix;

public class DropColumnAction extends DropColumnCommand {
    public DropColumnAction(ObjectList columns, boolean ifExists) {
        super(columns, ifExists);
    }
}
