package DraleNix;

/** The options of a remoting protocol, given as "Name=Value;..." (Port, User, Password, Driver, ConnectionString). */
public class ProtocolOptions extends ConnectionSettings {
    public ProtocolOptions(String text) {
        parseConnectionString(text);
    }
}
