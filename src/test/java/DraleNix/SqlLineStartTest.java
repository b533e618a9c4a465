package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;
import sqlline.SqlLine;

/** The README's start command: sqlline connects through the driver and shows its facts. */
class SqlLineStartTest {
    /** Runs sqlline with args; returns what it printed to its output and error streams, after checking that it ended OK without errors. */
    static String[] sqlline(String... args) throws Exception {
        SqlLine sqlline = new SqlLine();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        sqlline.setOutputStream(new PrintStream(out, true));
        sqlline.setErrorStream(new PrintStream(err, true));
        SqlLine.Status status = sqlline.begin(args, new ByteArrayInputStream(new byte[0]), false);
        assertEquals(SqlLine.Status.OK, status, err.toString());
        assertFalse(err.toString().contains("Error"), err.toString());
        return new String[] {out.toString(), err.toString()};
    }

    @Test
    void sqllineConnects() throws Exception {
        String out = sqlline("-u", "jdbc:saperp:Host=sap1;Client=800", "-n", "me", "-p", "secret", "-e", "!metadata getDriverVersion")[0];
        assertTrue(out.contains("21.0.7807.0"), out);
    }

    @Test
    void metadataCommandsRun() throws Exception {
        String out = sqlline("-u", "jdbc:saperp:Host=localhost;Client=800;SystemNumber=00;ConnectionType=JCo", "-n", "DEVELOPER", "-p", "Secret1",
            "-e", "!primarykeys T000", "-e", "!dbinfo")[0];
        assertTrue(out.contains("PK_T000") && out.contains("getCatalogTerm"), out);
    }
}
