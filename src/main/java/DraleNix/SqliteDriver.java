package DraleNix;

/**
 * <p>
 * Driver implementation for the Sqlite provider.
 * </p>
 * 
 */
class SqliteDriver extends JdbcDriverBase {

  /**
   * Fully qualified name of the SQLite JDBC driver class, returned by getClassName.
   */
  public static final String DRIVER_CLASS_NAME = "org.sqlite.JDBC";


  public SqliteDriver() {
    super();
  }


  @Override
  public String getClassName() {
    return DRIVER_CLASS_NAME;
  }


  @Override
  protected DriverProvider newInstance() {
    // Each call returns a new driver, so no state is shared between instances.
    return new SqliteDriver();
  }

}
