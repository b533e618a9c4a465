package DraleNix;

/** The remoting protocol's name for ErrorFactory. */
public final class ProtocolErrors extends ErrorFactory {
    private ProtocolErrors() {
    }
}
