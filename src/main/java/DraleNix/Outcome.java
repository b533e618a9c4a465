package DraleNix;

/** The result of running a plan node. */
public interface Outcome {
}
