package DraleNix;

/** Where a plan node takes its rows from. */
public interface NodeSource {
}
