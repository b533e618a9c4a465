package DraleNix;

public class ModifyColumnsDefinition extends AlterColumnCommand {
    public ModifyColumnsDefinition(ObjectList columns) {
        super(columns);
    }
}
