package DraleNix;

/** A node or server a request may be sent to. */
public interface Candidate {
    boolean isUsable();

    boolean isReady();
}
