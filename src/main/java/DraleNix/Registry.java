package DraleNix;

/** The entities a statement's names resolve to. */
public interface Registry {
    EventListener2 lookup(Locator locator) throws Exception;
}
