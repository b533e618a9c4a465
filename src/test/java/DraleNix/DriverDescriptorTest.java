package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class DriverDescriptorTest {
    @Test
    void sqliteDriverConnects() throws Exception {
        JdbcDriverProvider sqlite = new SqliteDriver().newProvider();
        assertEquals("org.sqlite.JDBC", sqlite.getDriverClassName());
        try (Connection c = sqlite.getDriver(null).connect("jdbc:sqlite::memory:", new Properties())) {
            assertFalse(c.isClosed());
        }
    }

    @Test
    void mariaDbDriverHandsOnToTheServer() throws Exception {
        JdbcDriverProvider maria = new MariaDbDriver().newProvider();
        assertEquals("cdata.jdbc.mariadb.MariaDBDriver", maria.getDriverClassName());
        try (Connection c = maria.getDriver(null).connect("jdbc:cdata:mariadb://127.0.0.1:3306/test?user=root",
                new Properties())) {
            assertTrue(c.getMetaData().getDatabaseProductVersion().contains("MariaDB"));
        }
    }
}
