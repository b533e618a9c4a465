/*
 * Contract for a named set of string properties, read by key with an optional default, whose keys
 * can be listed.
 */
package DraleNix;

public interface PropertyLookup {
    String getValue(String key) throws ApiException;

    String getValue(String key, String defaultValue) throws ApiException;

    String[] getKeys();

    String getName();
}
