package DraleNix;

/**
 * MariaDB Driver implementation
 */
class MariaDbDriver extends JdbcDriverProvider {
    /**
     * The driver class name.
     */
    public final static String DRIVER_CLASS_NAME = "cdata.jdbc.mariadb.MariaDBDriver";

    public MariaDbDriver() {
    }

    /**
     * @return The driver class name to load.
     */
    @Override
	public String getDriverClassName() {
        // The driver is loaded by this class name, so the string must match the driver class
        // exactly.
        return DRIVER_CLASS_NAME;
    }

    /**
     * @return The implementing driver instance.
     */
    @Override
	protected DriverProvider createInstance() {
        // Each call returns a new instance, not this one.
        return new MariaDbDriver();
    }
}
