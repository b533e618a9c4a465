package DraleNix;

/** What a chain of statement visitors shares while it runs. */
public interface VisitorContext {
}
