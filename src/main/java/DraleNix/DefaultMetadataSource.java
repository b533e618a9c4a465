package DraleNix;

/** The metadata source of a connection that has none of its own. */
public class DefaultMetadataSource implements MetadataSource {
}
