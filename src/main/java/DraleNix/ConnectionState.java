package DraleNix;

public enum ConnectionState {
    INVALID, DEFAULT
}
