package DraleNix;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

/** The driver's cache provider: a real database reached through its JDBC driver. */
public class CacheDbConnection extends RealDbConnection {
    private static final String POSTGRESQL_DRIVER = "org.postgresql.Driver";

    private String productName = "RealDB";
    private String cacheDriver;

    public CacheDbConnection(ConnectionHost settings) {
        super(settings);
    }

    @Override
    protected String getProductName() {
        return productName;
    }

    @Override
    protected String buildConnectionString(HashMap<String, String> properties) throws Exception {
        cacheDriver = properties.get("cachedriver");
        String connection = properties.get("cacheconnection");
        if (!StringUtil.isBlank(connection)) {
            return connection;
        }
        String location = properties.get("cachelocation");
        if (StringUtil.isBlank(location)) {
            location = System.getProperty("user.home");
        }
        File file = new File(location);
        if (file.isDirectory()) {
            file = new File(file, "saperp-cache.db");
        }
        return "jdbc:sqlite:" + file.getPath() + "?date_class=TEXT";
    }

    @Override
    protected DriverAdapter createDriverAdapter(String providerName, String connectionString,
            HashMap<String, String> properties) throws Exception {
        String driver = !StringUtil.isBlank(providerName) && providerName.contains(".") ? providerName
                : cacheDriver != null ? cacheDriver : getSetting("cachedriver");
        String url = connectionString == null ? "" : connectionString.toLowerCase();
        boolean mariaDb = url.startsWith("jdbc:mariadb:") || url.startsWith("jdbc:cdata:mariadb:");
        productName = url.startsWith("jdbc:sqlite:") ? "Sqlite" : mariaDb ? "MariaDB"
                : url.startsWith("jdbc:postgresql:") ? "PostgreSQL" : "RealDB";
        JdbcDriverProvider provider;
        if (SqliteDriver.DRIVER_CLASS_NAME.equals(driver) || (driver == null && url.startsWith("jdbc:sqlite:"))) {
            provider = new SqliteDriver().newProvider();
            productName = "Sqlite";
        } else if (MariaDbDriver.DRIVER_CLASS_NAME.equals(driver) || (driver == null && mariaDb)) {
            provider = new MariaDbDriver().newProvider();
            productName = "MariaDB";
        } else if (driver == null && url.startsWith("jdbc:postgresql:")) {
            provider = new NamedDriver(POSTGRESQL_DRIVER);
        } else if (driver != null) {
            provider = new NamedDriver(driver);
        } else {
            throw createDataAccessException("No JDBC driver is known for the cache connection '" + connectionString + "'.");
        }
        return new DriverAdapter(provider, "MariaDB".equals(productName) ? "`" : "\"");
    }

    @Override
    protected String getIdentitySql(String column, String catalog, String schema, String table) {
        switch (productName) {
            case "Sqlite":
                return "SELECT last_insert_rowid()";
            case "MariaDB":
                return "SELECT LAST_INSERT_ID()";
            case "PostgreSQL":
                return "SELECT lastval()";
            default:
                return null;
        }
    }

    /** The cache tables are written with standard "quoted" identifiers (BulkUpdateAction), which MariaDB reads with ANSI_QUOTES. */
    @Override
    protected void onConnected(java.sql.Connection connection) {
        if ("MariaDB".equals(productName)) {
            try (java.sql.Statement s = connection.createStatement()) {
                s.execute("SET SESSION sql_mode = CONCAT(@@sql_mode, ',ANSI_QUOTES')");
            } catch (java.sql.SQLException ex) {
                logMessage("Unable to set ANSI_QUOTES: " + ex.getMessage(), 1);
            }
        }
    }

    @Override
    protected QueryListener createEventListener() {
        return null;
    }

    @Override
    public Hashtable getAttributes() {
        return getConnectionProperties();
    }

    @Override
    public ExecutionContext getContext() {
        return null;
    }

    private static final class NamedDriver extends JdbcDriverProvider {
        private final String className;

        NamedDriver(String className) {
            this.className = className;
        }

        @Override
        public String getDriverClassName() {
            return className;
        }

        @Override
        protected DriverProvider createInstance() {
            return new NamedDriver(className);
        }
    }
}
