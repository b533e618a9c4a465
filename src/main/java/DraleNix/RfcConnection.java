package DraleNix;

public class RfcConnection extends SapRfcConnection {
    public RfcConnection(Object owner, Object context) {
        super(owner, context);
    }
}
