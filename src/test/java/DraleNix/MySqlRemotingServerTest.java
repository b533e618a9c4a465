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

/** Issue 10: the MySQL remoting server, used by a real MySQL client (MariaDB Connector/J). */
class MySqlRemotingServerTest {
    static final String SAP = "jdbc:saperp:Host=localhost;Client=800;SystemNumber=00;ConnectionType=JCo;User=DEVELOPER;Password=Secret1";
    static ConnectionApi server;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        server = new RemotingProtocolFactory().createProtocol("SAPERP", "MYSQL",
                new ProtocolOptions("Port=0;User=sap;Password=pw1;Driver=DraleNix.SapErpDriver;ConnectionString='" + SAP + "'"));
        server.open();
        url = "jdbc:mariadb://127.0.0.1:" + ((MySqlRemotingConnection) server).getPort() + "/";
    }

    @AfterAll
    static void stop() {
        server.shutdown();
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
    void unknownProtocolAndMissingPortAreRefused() {
        ProtocolOptions options = new ProtocolOptions("User=sap");
        FormatException e = assertThrows(FormatException.class, () -> new RemotingProtocolFactory().createProtocol("SAPERP", "TDS", options));
        assertEquals("The TDS protocol is not supported in this version of TDS Remoting JDBC.", e.getMessage());
        e = assertThrows(FormatException.class, () -> new RemotingProtocolFactory().createProtocol("SAPERP", "mysql", options));
        assertEquals("The Port option is required.", e.getMessage());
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
