package DraleNix;

public interface RegistryEntry {
    boolean isResolved();

    boolean isEnabled();
}
