package DraleNix;

/** The command a handler answers. */
public class CommandDescriptor {
    private final CommandType type;

    public CommandDescriptor(CommandType type) {
        this.type = type;
    }
}
