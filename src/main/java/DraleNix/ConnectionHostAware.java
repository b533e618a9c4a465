package DraleNix;

public interface ConnectionHostAware {
    void setOwner(ConnectionHost owner);

    ConnectionHost getOwner();
}
