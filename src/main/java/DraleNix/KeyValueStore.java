package DraleNix;

/** A named store of string values. */
public interface KeyValueStore<K, V> {
    boolean isAvailable(String name) throws Exception;

    String getValue(String key) throws Exception;

    void setOption(String name, int value) throws Exception;

    void setValue(String key, String value) throws Exception;

    void delete(String key) throws Exception;
}
