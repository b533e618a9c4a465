package DraleNix;

public interface ProtocolOptionsHolder {
    void setProtocolOptions(ProtocolOptions options);
}
