package DraleNix;

/** Receives the events of a statement walk. */
public interface EventManager {
}
