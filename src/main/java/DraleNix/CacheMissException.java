package DraleNix;

public class CacheMissException extends Exception {
    public CacheMissException(String key) {
        super("Not in the metadata cache: " + key);
    }
}
