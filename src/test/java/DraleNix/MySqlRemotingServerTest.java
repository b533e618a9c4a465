package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The MySQL remoting server, used by a real MySQL client (MariaDB Connector/J). */
class MySqlRemotingServerTest {
    static ConnectionApi server;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        server = new RemotingProtocolFactory().createProtocol("SAPERP", "MYSQL",
                new ProtocolOptions("Port=0;User=sap;Password=pw1;Driver=DraleNix.SapErpDriver;ConnectionString='" + SapSqlTest.URL + "'"));
        server.open();
        url = "jdbc:mariadb://127.0.0.1:" + ((MySqlRemotingConnection) server).getPort() + "/";
    }

    @AfterAll
    static void stop() {
        server.shutdown();
    }

    @Test
    void selectOnAnSapTableReturnsItsRows() throws SQLException {
        try (Connection c = DriverManager.getConnection(url + "SAPERP", "sap", "pw1"); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery("SELECT MANDT, MTEXT FROM T000 WHERE MANDT = '800'");
            assertEquals("MTEXT", rs.getMetaData().getColumnLabel(2));
            assertTrue(rs.next());
            assertEquals("800", rs.getString("MANDT"));
            assertEquals("IDES Demo Client", rs.getString(2));
            assertFalse(rs.next());
            SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT X FROM NO_SUCH_TABLE"));
            assertEquals(1105, e.getErrorCode());
            assertTrue(c.isValid(2));
        }
    }

    /** USE (COM_INIT_DB) and SHOW TABLES, as mysqlshow sends them. */
    @Test
    void useThenShowTables() throws SQLException {
        try (Connection c = DriverManager.getConnection(url, "sap", "pw1"); Statement s = c.createStatement()) {
            c.setCatalog("SAPERP");
            ResultSet rs = s.executeQuery("SHOW TABLES");
            assertTrue(rs.next());
            assertEquals("MARA", rs.getString(1));
            assertEquals(1049, assertThrows(SQLException.class, () -> c.setCatalog("other")).getErrorCode());
        }
    }

    /** INFORMATION_SCHEMA.STATISTICS lists the key columns of a table. */
    @Test
    void statisticsListsTheKeyColumns() throws SQLException {
        try (Connection c = DriverManager.getConnection(url + "SAPERP", "sap", "pw1"); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery("SELECT * FROM INFORMATION_SCHEMA.STATISTICS WHERE TABLE_NAME = 'T001'");
            List<String> rows = new ArrayList<String>();
            while (rs.next()) rows.add(rs.getString("TABLE_CATALOG") + " " + rs.getString("INDEX_NAME") + " " + rs.getString("SEQ_IN_INDEX") + " " + rs.getString("COLUMN_NAME"));
            assertEquals(List.of("def PRIMARY 1 MANDT", "def PRIMARY 2 BUKRS"), rows);
        }
    }

    @Test
    void signInIsRefusedForAWrongPasswordUserOrDatabase() {
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "SAPERP", "sap", "wrong"));
        assertEquals(1045, e.getErrorCode());
        assertTrue(e.getMessage().contains("Access denied for user 'sap'@'127.0.0.1' (using password: YES)"), e.getMessage());
        assertEquals(1045, assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "root", "pw1")).getErrorCode());
        assertEquals(1049, assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "other", "sap", "pw1")).getErrorCode());
    }

    @Test
    void unknownProtocolAndMissingOptionsAreRefused() {
        ProtocolOptions options = new ProtocolOptions("Port=0");
        FormatException e = assertThrows(FormatException.class, () -> new RemotingProtocolFactory().createProtocol("SAPERP", "TDS", options));
        assertEquals("The TDS protocol is not supported in this version of TDS Remoting JDBC.", e.getMessage());
        e = assertThrows(FormatException.class, () -> new RemotingProtocolFactory().createProtocol("SAPERP", "mysql", options));
        assertEquals("The User option is required.", e.getMessage());
        e = assertThrows(FormatException.class, () -> new RemotingProtocolFactory().createProtocol("SAPERP", "MYSQL", new ProtocolOptions("User=sap")));
        assertEquals("The Port option is required.", e.getMessage());
    }

    /** COM_FIELD_LIST and COM_QUIT, which Connector/J does not send, over a plain socket. */
    @Test
    void fieldListThenQuit() throws Exception {
        try (Socket s = new Socket("127.0.0.1", ((MySqlRemotingConnection) server).getPort())) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] hello = read(in);
            int at = 1;
            while (hello[at] != 0) at++;
            byte[] seed = new byte[20];
            System.arraycopy(hello, at + 5, seed, 0, 8);
            System.arraycopy(hello, at + 32, seed, 8, 12);
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            byte[] h1 = sha.digest("pw1".getBytes(StandardCharsets.UTF_8));
            byte[] h2 = sha.digest(h1);
            sha.update(seed);
            sha.update(h2);
            byte[] h3 = sha.digest();
            for (int i = 0; i < 20; i++) h1[i] ^= h3[i];
            byte[] login = new byte[32 + 4 + 21 + 7];
            login[1] = (byte) 0x82; // PROTOCOL_41, SECURE_CONNECTION, CONNECT_WITH_DB
            login[0] = 8;
            System.arraycopy("sap\0".getBytes(StandardCharsets.UTF_8), 0, login, 32, 4);
            login[36] = 20;
            System.arraycopy(h1, 0, login, 37, 20);
            System.arraycopy("SAPERP\0".getBytes(StandardCharsets.UTF_8), 0, login, 57, 7);
            write(out, 1, login);
            assertEquals(0, read(in)[0]);
            write(out, 0, "\4T000\0".getBytes(StandardCharsets.UTF_8));
            List<String> packets = new ArrayList<String>();
            byte[] p;
            while (((p = read(in))[0] & 0xff) < 0xfe) packets.add(new String(p, StandardCharsets.UTF_8));
            assertEquals(0xfe, p[0] & 0xff, new String(p, StandardCharsets.UTF_8));
            assertTrue(packets.stream().anyMatch(t -> t.contains("MANDT")), packets.toString());
            assertTrue(packets.stream().anyMatch(t -> t.contains("MTEXT")), packets.toString());
            write(out, 0, new byte[] {1});
            assertEquals(-1, in.read());
        }
    }

    private static byte[] read(DataInputStream in) throws Exception {
        byte[] h = new byte[4];
        in.readFully(h);
        byte[] p = new byte[(h[0] & 0xff) | (h[1] & 0xff) << 8];
        in.readFully(p);
        return p;
    }

    private static void write(OutputStream out, int seq, byte[] payload) throws Exception {
        out.write(new byte[] {(byte) payload.length, (byte) (payload.length >> 8), 0, (byte) seq});
        out.write(payload);
        out.flush();
    }
}
