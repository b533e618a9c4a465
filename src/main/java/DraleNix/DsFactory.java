package DraleNix;

/** Opens the data source a remoting server serves: its name, driver class, connection string and settings. */
public interface DsFactory {
    ServedDataSource create(String name, String connectorClass, String connectionString, String settings) throws Exception;
}
