package DraleNix;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

/** The JDBC driver for jdbc:saperp: URLs: jdbc:saperp:Host=...;User=...;Password=...;Client=...;SystemNumber=... */
public class SapErpDriver implements Driver {
    static {
        try {
            DriverManager.registerDriver(new SapErpDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, SapErpDriverInfo.urlPrefix, 0, SapErpDriverInfo.urlPrefix.length());
    }

    /** The URL's connection string, then the given properties. */
    static ConnectionSettings parse(String url, Properties info) {
        ConnectionSettings settings = new ConnectionSettings();
        if (url != null) {
            settings.parseConnectionString(url.substring(Math.min(url.length(), SapErpDriverInfo.urlPrefix.length())));
        }
        if (info != null) {
            for (String name : info.stringPropertyNames()) {
                settings.set(name, info.getProperty(name));
            }
        }
        return settings;
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        return new SapErpConnection(url, parse(url, info)).open();
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return SapErpDriverInfo.getConnectionProperties().toPropertyInfo(parse(acceptsURL(url) ? url : null, info).asMap());
    }

    static int version(int part) {
        return Integer.parseInt(SapErpDriverInfo.getProductInfo("Version").split("\\.")[part]);
    }

    @Override
    public int getMajorVersion() {
        return version(0);
    }

    @Override
    public int getMinorVersion() {
        return version(1);
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() {
        return Logger.getLogger("DraleNix");
    }
}
