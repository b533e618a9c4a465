package DraleNix;

/** The entities a statement's names resolve to. */
public interface Registry {
    RegistryEntry lookup(Locator locator) throws Exception;
}
