package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

/** The driver's connection opens its SAP session against the stand-in SAP system. */
class SapSessionTest {
    static final String URL = "jdbc:saperp:Host=localhost;Client=800;SystemNumber=00;ConnectionType=JCo;ConnectOnOpen=true";

    @Test
    void connectOnOpenLogsOnAndAWrongPasswordFails() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL, "DEVELOPER", "Secret1")) {
            SapErpConnection conn = c.unwrap(SapErpConnection.class);
            assertTrue(conn.openSession().connection.isConnected());
        }
        SQLException ex = assertThrows(SQLException.class, () -> DriverManager.getConnection(URL, "DEVELOPER", "wrong"));
        assertEquals("08001", ex.getSQLState());
        assertTrue(ex.getMessage().contains("Name or password is incorrect"), ex.getMessage());
        // without ConnectOnOpen the session opens on first use
        Connection lazy = DriverManager.getConnection("jdbc:saperp:Host=localhost;Client=800;ConnectionType=JCo;User=DEVELOPER;Password=wrong");
        assertThrows(SQLException.class, () -> lazy.unwrap(SapErpConnection.class).openSession());
    }
}
