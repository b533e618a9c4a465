package DraleNix;

/**
 * Factory class for instantiating protocol specific
 * implementations for protocols used in the remoting framework.
 */
class RemotingProtocolFactory extends ProtocolFactory {

    public static String MYSQL_PROTOCOL = "MYSQL";
    public static String TDS_PROTOCOL = "TDS";

    public RemotingProtocolFactory() {
    }

    /**
     * Instantiates a protocol specific implementation.
     *
     * @param connectionType The type of connection.
     * @param protocolDescriptor The name of the protocol to use.
     * @param protocolOptions The protocol options to use for the protocol.
     *
     * @return The instantiated protocol implementation object.
     *
     * @throws FormatException If the protocol specified was not found.
     */
    @Override
    public ConnectionApi createProtocol(String connectionType, String protocolDescriptor, ProtocolOptions protocolOptions) throws FormatException {
        // Only the MYSQL descriptor, compared case-insensitively, creates a connection; any other
        // value throws. A null descriptor throws NullPointerException.
        if (protocolDescriptor.equalsIgnoreCase(RemotingProtocolFactory.MYSQL_PROTOCOL)) {
            // Options are applied before initialize and configure run on the new connection.
            ConnectionApi connection = new MySqlRemotingConnection();
            ((ProtocolOptionsHolder) ((MySqlRemotingConnection) (connection))).setProtocolOptions(protocolOptions);
            ((MySqlRemotingConnection) connection).initialize();

            connection.configure(connectionType, new MySqlRemotingDsFactory());

            return connection;
        }

        // For descriptor "TDS" the message reads "The TDS protocol is not supported in this
        // version of TDS Remoting JDBC."
        throw ProtocolErrors.createException("", ProtocolErrors.format("The {0} protocol is not supported in this version of {1}.", new Object[] { protocolDescriptor, protocolDescriptor + " Remoting JDBC" }), new Object[0]);
    }
}
