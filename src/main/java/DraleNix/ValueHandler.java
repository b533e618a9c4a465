package DraleNix;

/**
 * Object that processes acquired values.
 */
interface ValueHandler
{
  /**
   * Handles the value for the given key.
   */
  void handle ( String key, String value );
}
