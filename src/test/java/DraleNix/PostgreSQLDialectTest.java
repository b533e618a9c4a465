package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

class PostgreSQLDialectTest {
    final PostgreSQLDialect dialect = new PostgreSQLDialect();

    String alter(String action) throws Exception {
        return dialect.formatAlterAction(dialect.parseAlterAction(new StringScanner(action)));
    }

    @Test
    void writesSerialKeysAndPrimaryKeys() throws Exception {
        ColumnInfo id = new ColumnInfo();
        id.name = "id";
        id.dataType = "integer";
        id.autoIncrement = "true";
        id.primaryKey = true;
        ColumnInfo big = new ColumnInfo();
        big.name = "\"Big\"";
        big.dataType = "bigint";
        big.autoIncrement = "true";
        assertEquals("\"id\" serial", dialect.formatColumnDefinition(id));
        assertEquals("\"Big\" bigserial", dialect.formatColumnDefinition(big));
        ObjectList<ColumnInfo> keys = new ObjectList<>();
        keys.add(id);
        keys.add(big);
        assertEquals("PRIMARY KEY(\"id\")", dialect.formatPrimaryKey(keys));
        big.dataType = "text";
        assertThrows(ApiException.class, () -> dialect.formatColumnDefinition(big));
    }

    @Test
    void parsesAndWritesAlterTableActions() throws Exception {
        assertEquals(" ADD COLUMN \"x\" varchar(20)", alter("ADD COLUMN X varchar(20)"));
        assertEquals(" ALTER COLUMN \"price\" SET DATA TYPE numeric(10)", alter("ALTER Price SET DATA TYPE numeric(10,2)"));
        assertEquals(" DROP COLUMN IF EXISTS \"y\"", alter("DROP COLUMN IF EXISTS y"));
        assertEquals(" RENAME TO \"t2\"", alter("RENAME TO t2"));
        assertEquals(" RENAME COLUMN \"a\" TO \"b\"", alter("RENAME COLUMN a TO b"));
        assertEquals(" RENAME COLUMN \"a\" TO \"b\"", alter("RENAME a TO b"));
    }

    @Test
    void writesARenameParsedByAlterTableCommand() throws Exception {
        assertEquals("ALTER TABLE \"t\" RENAME TO \"u\"", dialect.toSql(new AlterTableCommand(new Parser("TABLE t RENAME TO u"), null)));
        assertEquals("ALTER TABLE \"t\" RENAME COLUMN \"a\" TO \"b\"",
                dialect.toSql(new AlterTableCommand(new Parser("TABLE t RENAME COLUMN a TO b"), null)));
    }

    @Test
    void itsSqlRunsOnPostgreSQL() throws Exception {
        SqlDialect pg = SqlDialect.forName("PostgreSQL");
        assertSame(PostgreSQLDialect.class, pg.getClass());
        ColumnInfo id = new ColumnInfo();
        id.name = "id";
        id.dataType = "integer";
        id.autoIncrement = "true";
        id.primaryKey = true;
        CreateTableCommand create = new CreateTableCommand(null);
        create.setTable(new SqlQuery("test_pg"));
        ObjectList<ColumnInfo> columns = new ObjectList<>();
        columns.add(id);
        create.setColumnDefinitions(columns);
        try (Connection c = DriverManager.getConnection(RealDbConnectionTest.POSTGRESQL);
                Statement s = c.createStatement()) {
            s.execute("DROP TABLE IF EXISTS test_pg");
            s.execute(pg.toSql(create));
            s.execute("ALTER TABLE test_pg" + alter("ADD COLUMN note varchar(20)"));
            s.execute("ALTER TABLE test_pg" + alter("RENAME note TO remark"));
            s.execute("INSERT INTO test_pg (remark) VALUES ('r')");
            try (ResultSet rs = s.executeQuery("SELECT id, remark FROM test_pg")) {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
                assertEquals("r", rs.getString(2));
            }
        }
    }
}
