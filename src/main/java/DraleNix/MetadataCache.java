package DraleNix;

/** The metadata a remoting server connection keeps between commands. */
public interface MetadataCache {
}
