package DraleNix;

public interface Locator {
    String getName();
}
