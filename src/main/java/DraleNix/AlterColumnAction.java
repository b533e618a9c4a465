package DraleNix;

public class AlterColumnAction extends AlterColumnCommand {
    public AlterColumnAction(ObjectList columns) {
        super(columns);
    }
}
