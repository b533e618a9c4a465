package DraleNix;

/** Something that runs a SELECT of its own. */
public interface SubquerySource {
    ConnectionRequest getQuery();
}
