package DraleNix;

/** Answers one kind of client command of a remoting server connection. */
public abstract class CommandHandler {
    protected final SequencedBase session;
    protected final CommandDescriptor command;
    protected final ProtocolLog logger;

    protected CommandHandler(SequencedBase session, CommandDescriptor command) {
        this.session = session;
        this.command = command;
        this.logger = session.getLogger();
    }

    public abstract ByteSource handle(CommandPacket packet) throws Exception;
}
