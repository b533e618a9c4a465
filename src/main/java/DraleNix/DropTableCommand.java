package DraleNix;

public class DropTableCommand extends ConnectionRequest {
    public DropTableCommand(CommandFactory factory) {
        super(factory);
    }
}
