package DraleNix;

public class ConnectionContext {
    private final RfcBase owner;

    public ConnectionContext(RfcBase owner) {
        this.owner = owner;
    }

    public RfcBase getOwner() {
        return owner;
    }

    public void trace(String text) {
        owner.trace(text);
    }
}
