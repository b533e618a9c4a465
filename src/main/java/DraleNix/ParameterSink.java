package DraleNix;

/**
 * Object in charge of persisting data.
 */
public interface ParameterSink {

  /**
   * Stores boolean value
   */
  void setBoolean ( String category, String parameter, boolean value) throws Exception;

  /**
   * Stores String value
   */
  void setString ( String parameter, String value );

  /**
   * Takes a category and a value but no parameter name. Like setString, it declares no checked
   * exception.
   */
  void appendString(String category, String value);

  /**
   * Stores property
   */
  void putProperty(String key, String value);

  /**
   * Stores object
   */
  void setObject ( String category, String parameter, Object value) throws Exception;

  /**
   * Begins data persistence.
   */
  void begin () throws Exception;

  /**
   * Starts particular section.
   */
  void startSection ( String name) throws Exception;

  /**
   * Ends data persistence.
   */
  void end () throws Exception;

  /**
   * Commits the stored data.
   */
  void commit () throws Exception;

  /**
   * Stores array of boolean values
   */
  void setBooleanArray ( String category, int parameter, boolean[] values );

  /**
   * Stores array of objects
   */
  void setObjectArray (String category, String key, Object[] objects );
}
