package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

/** Issue 7: SQL through the SAP operations against the stand-in SAP system. */
class SapSqlTest {
    static final String URL = "jdbc:saperp:Host=localhost;Client=800;SystemNumber=00;ConnectionType=JCo;User=DEVELOPER;Password=Secret1";

    @Test
    void selectReadsTableRows() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery("SELECT MANDT, MTEXT FROM T000 WHERE MANDT = '800'");
            assertTrue(rs.next());
            assertEquals("800", rs.getString("MANDT"));
            assertEquals("IDES Demo Client", rs.getString(2));
            assertFalse(rs.next());
        }
    }

    @Test
    void execCallsAFunctionModule() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery("EXEC STFC_CONNECTION REQUTEXT = 'hello'");
            assertTrue(rs.next());
            assertEquals("hello", rs.getString("ECHOTEXT"));
            assertTrue(rs.getString("RESPTEXT").length() > 0);
            rs = s.executeQuery("EXEC BAPI_COMPANYCODE_GETLIST");
            int n = 0;
            while (rs.next()) {
                n++;
            }
            assertEquals(4, n);
        }
    }

    @Test
    void sqllineRunsASelect() throws Exception {
        sqlline.SqlLine line = new sqlline.SqlLine();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
        line.setOutputStream(new java.io.PrintStream(out, true));
        line.setErrorStream(new java.io.PrintStream(err, true));
        String[] args = {"-u", "jdbc:saperp:Host=localhost;Client=800;SystemNumber=00;ConnectionType=JCo", "-n", "DEVELOPER", "-p", "Secret1",
            "-e", "SELECT MANDT, MTEXT FROM T000 WHERE MANDT IN ('000', '800') ORDER BY MANDT DESC"};
        assertEquals(sqlline.SqlLine.Status.OK, line.begin(args, new java.io.ByteArrayInputStream(new byte[0]), false), err.toString());
        String text = out.toString();
        assertTrue(text.indexOf("IDES Demo Client") < text.indexOf("SAP AG Konzern") && err.toString().contains("2 rows selected"), text + err);
    }
}
