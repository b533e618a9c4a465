package DraleNix;

public class ConnectionContext {
    public ConnectionContext(RfcBase owner) {
    }
}
