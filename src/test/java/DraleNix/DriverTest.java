package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class DriverTest {
    private static DriverPropertyInfo find(DriverPropertyInfo[] info, String name) {
        return Arrays.stream(info).filter(p -> p.name.equals(name)).findFirst().orElseThrow();
    }

    @Test
    void driverManagerFindsTheDriver() throws SQLException {
        Driver driver = DriverManager.getDriver("jdbc:saperp:Host=sap1");
        assertTrue(driver instanceof SapErpDriver);
        assertFalse(driver.acceptsURL("jdbc:postgresql://localhost/test"));
        assertNull(driver.connect("jdbc:mysql://x", new Properties()));
        assertEquals(21, driver.getMajorVersion());
        assertEquals(0, driver.getMinorVersion());
        DriverPropertyInfo[] info = driver.getPropertyInfo("jdbc:saperp:", new Properties());
        assertEquals(77, info.length);
        DriverPropertyInfo type = find(info, "ConnectionType");
        assertEquals("NetWeaver", type.value);
        assertArrayEquals(new String[] {"Classic", "Classic_Unicode", "NetWeaver", "JCo", "Soap"}, type.choices);
        assertTrue(type.required);
        assertEquals("The type of connection you are making.", type.description);
    }

    @Test
    void propertyInfoShowsGivenValues() throws SQLException {
        Properties props = new Properties();
        props.setProperty("user", "me");
        DriverPropertyInfo[] info = new SapErpDriver().getPropertyInfo("jdbc:saperp:connectiontype=Soap;Host=sap1", props);
        assertEquals("Soap", find(info, "ConnectionType").value);
        assertEquals("sap1", find(info, "Host").value);
        assertEquals("me", find(info, "User").value);
        assertEquals("0", find(info, "SystemNumber").value);
    }

    @Test
    void connectionOpensAndCloses() throws SQLException {
        Connection conn = DriverManager.getConnection("jdbc:saperp:Host=sap1;User=me", "me", "secret");
        assertFalse(conn.isClosed());
        assertTrue(conn.isValid(1));
        DatabaseMetaData meta = conn.getMetaData();
        assertEquals("SAP ERP", meta.getDatabaseProductName());
        assertEquals("21.0.7807.0", meta.getDriverVersion());
        assertEquals("me", meta.getUserName());
        assertSame(conn, meta.getConnection());
        assertTrue(conn.isWrapperFor(Connection.class));
        assertThrows(SQLFeatureNotSupportedException.class, () -> conn.setSavepoint());
        conn.close();
        assertTrue(conn.isClosed());
        assertThrows(SQLException.class, conn::getMetaData);
        assertEquals(conn, conn);
    }

    @Test
    void connectionStringParsing() {
        ConnectionSettings s = new ConnectionSettings().parseConnectionString(
            " Host = sap1 ;Password='a;''b';Client=\"800\";;Empty=;Broken;User=me");
        assertEquals("sap1", s.get("host"));
        assertEquals("a;'b", s.get("Password"));
        assertEquals("800", s.get("CLIENT"));
        assertEquals("", s.get("Empty"));
        assertEquals("me", s.get("User"));
        assertNull(s.get("Broken"));
    }
}
