package DraleNix;

/** Base of the SAP operations that open their own RFC session. */
public abstract class SapClientBase {
}
