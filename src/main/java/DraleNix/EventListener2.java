package DraleNix;

public interface EventListener2 {
    boolean isResolved();

    boolean isEnabled();
}
