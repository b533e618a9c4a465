// Stand-in for the maker's own MariaDB JDBC driver (cdata.jdbc.mariadb.MariaDBDriver): hands every call on to
// the MariaDB Connector/J driver (org.mariadb.jdbc:mariadb-java-client), mapping jdbc:cdata:mariadb: URLs to jdbc:mariadb:.
package cdata.jdbc.mariadb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class MariaDBDriver implements java.sql.Driver {
    private final org.mariadb.jdbc.Driver inner = new org.mariadb.jdbc.Driver();

    static {
        try {
            DriverManager.registerDriver(new MariaDBDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static String map(String url) {
        return url != null && url.startsWith("jdbc:cdata:mariadb:") ? "jdbc:mariadb:" + url.substring(19) : url;
    }

    public Connection connect(String url, Properties info) throws SQLException {
        return acceptsURL(url) ? inner.connect(map(url), info) : null;
    }

    public boolean acceptsURL(String url) throws SQLException {
        return url != null && (url.startsWith("jdbc:cdata:mariadb:") || url.startsWith("jdbc:mariadb:"));
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return inner.getPropertyInfo(map(url), info);
    }

    public int getMajorVersion() {
        return inner.getMajorVersion();
    }

    public int getMinorVersion() {
        return inner.getMinorVersion();
    }

    public boolean jdbcCompliant() {
        return inner.jdbcCompliant();
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return inner.getParentLogger();
    }
}
