package DraleNix;

public interface SessionBase {
    Transaction createCopy(ConnectionRequest request);
}
