package DraleNix;

/** What a resolver builds for a request. */
public interface Plan {
}
