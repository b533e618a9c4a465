package DraleNix;

/** Creates the connection of a remoting protocol by its name. */
public abstract class ProtocolFactory {
    public abstract ConnectionApi createProtocol(String connectionType, String protocolDescriptor, ProtocolOptions protocolOptions) throws FormatException;
}
