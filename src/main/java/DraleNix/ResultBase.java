package DraleNix;

/** Base of the result objects. */
public abstract class ResultBase {
}
