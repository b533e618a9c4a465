package DraleNix;

public interface EventListenerBase {
}
