package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Statement;
import java.sql.Types;
import org.junit.jupiter.api.Test;

/** EXEC / CALL through StoredProcedureStatement on the MariaDB cache provider. */
class StoredProcedureStatementTest {
    static StoredProcedureStatement statement(DataProvider provider, ProcedureStatement exec, DataParameter... named) {
        StoredProcedureStatement s = new StoredProcedureStatement();
        s.connection = new ConnectionRef("jdbc:saperp:User=u") {
            public MetadataSource newStatement() {
                return null;
            }

            public DataProvider createCursor() {
                return provider;
            }
        };
        s.statement = exec;
        s.parameters.addAll(java.util.List.of(named));
        return s;
    }

    @Test
    void runsProceduresWithPositionalAndNamedParameters() throws Exception {
        CacheDbConnection db = RealDbConnectionTest.open("mariadb", null);
        try (Statement s = db.getConnection().createStatement()) {
            s.execute("DROP PROCEDURE IF EXISTS test_double");
            s.execute("CREATE PROCEDURE test_double(IN a INT, OUT b INT) SET b = a * 2");
        }
        ObjectList<Constant> args = new ObjectList<>();
        args.add(new Constant(21));
        ResultCursor r = statement(db, new ProcedureStatement("test_double", args)).run();
        assertTrue(r.hasMoreRows());
        assertEquals(42, ((Number) r.getValueAt(0)).intValue());
        r = statement(db, new ProcedureStatement("test_double", null), new DataParameter("@1", Types.INTEGER, 5)).run();
        assertTrue(r.hasMoreRows());
        assertEquals(10, ((Number) r.getValueAt(0)).intValue());
        db.close();
    }
}
