package DraleNix;

import static DraleNix.SapSqlTest.URL;
import static DraleNix.SapSqlTest.rows;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;
import org.junit.jupiter.api.Test;

/** SQL the SAP table read cannot do alone, evaluated on the client (SupportEnhancedSQL=true), against the stand-in SAP system. */
class EnhancedSqlTest {
    @Test
    void resultColumnsAreResolved() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL)) {
            ResultSetMetaData all = c.createStatement().executeQuery("SELECT * FROM T005").getMetaData();
            assertEquals(5, all.getColumnCount());
            assertEquals("LAND1", all.getColumnName(2));
            ResultSetMetaData named = c.createStatement().executeQuery("SELECT BRGEW AS W, matnr FROM MARA").getMetaData();
            assertEquals("W", named.getColumnLabel(1));
            assertEquals("BRGEW", named.getColumnName(1));
            assertEquals("MATNR", named.getColumnName(2));
            assertEquals("Unable to find the column 'FOO' in the table 'MARA'.",
                    assertThrows(SQLException.class, () -> rows(c, "SELECT FOO FROM MARA")).getMessage());
        }
    }

    @Test
    void whatSapCannotFilterIsDoneOnTheClient() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL)) {
            // ReplicateDateTimeColumn exists only in the SAP read (pushed), a field-vs-field filter only on the client
            assertEquals(List.of("000000000000000042"),
                    rows(c, "SELECT MATNR FROM MARA WHERE ReplicateDateTimeColumn > '2024-03-01 00:00:00' AND MTART <> MEINS"));
            assertEquals(List.of("3|12.500|0.250"), rows(c, "SELECT COUNT(*), MAX(BRGEW), MIN(BRGEW) FROM MARA"));
            assertEquals(List.of("E|2|GB", "D|1|DE", "J|1|JP"), rows(c, "SELECT SPRAS, COUNT(*) AS N, MIN(LAND1) FROM T005 GROUP BY SPRAS ORDER BY N DESC, SPRAS"));
            assertEquals(List.of("D", "E", "J"), rows(c, "SELECT SPRAS FROM T005 GROUP BY SPRAS LIMIT 3"));
            assertEquals(List.of("ST", "KG"), rows(c, "SELECT DISTINCT MEINS FROM MARA ORDER BY MEINS DESC"));
            assertEquals(List.of("IDES Demo Client|800", "Auslieferungsmandant R11|001", "SAP AG Konzern|000"), rows(c, "SELECT MTEXT, MANDT FROM T000 ORDER BY 2 DESC"));
            assertEquals(List.of("5000|ides japan|0005|84", "3000|ides us inc|0003|78"),
                    rows(c, "SELECT BUKRS AS B, LOWER(BUTXT) AS L, REVERSE(BUKRS) R, UNICODE(ORT01) U FROM T001 "
                            + "WHERE LOWER(BUTXT) LIKE 'ides%' AND UNICODE(ORT01) > 77 ORDER BY B DESC"));
            assertEquals(List.of("1|000000000000000042|-1", "2|000000000000000023|-12.5"),
                    rows(c, "SELECT _ROW_NUMBER_, MATNR, -BRGEW AS NEG FROM MARA WHERE NOT MTART = 'ROH' ORDER BY NEG DESC"));
            ResultSet now = c.createStatement().executeQuery("SELECT GETDATE() AS NOW FROM T000 WHERE MANDT = '800'");
            assertTrue(now.next());
            assertEquals(LocalDate.now(), now.getTimestamp(1).toLocalDateTime().toLocalDate());
            assertEquals(List.of("000000000000000023", "000000000000000042"), rows(c, "SELECT MATNR FROM MARA WHERE LAEDA < GETDATE()"));
            assertEquals(List.of(), rows(c, "SELECT MATNR FROM MARA WHERE LAEDA = LAST_QUARTER"));
            assertEquals(2, rows(c, "SELECT MATNR FROM MARA WHERE LAEDA <> LAST_QUARTER").size());
        }
    }

    @Test
    void subqueriesJoinsUnionsAndNoTable() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL)) {
            assertEquals(List.of("IDES AG"), rows(c, "SELECT BUTXT FROM T001 WHERE LAND1 IN (SELECT LAND1 FROM T005 WHERE WAERS = 'EUR')"));
            assertEquals("The subquery 'SELECT LAND1, WAERS FROM T005' must return exactly one column.",
                    assertThrows(SQLException.class, () -> rows(c, "SELECT BUTXT FROM T001 WHERE LAND1 IN (SELECT LAND1, WAERS FROM T005)")).getMessage());
            assertEquals(List.of("IDES UK", "IDES US INC", "IDES Japan"),
                    rows(c, "SELECT BUTXT FROM T001 WHERE LAND1 NOT IN (SELECT LAND1 FROM T005 WHERE WAERS = 'EUR')"));
            assertEquals(List.of("IDES UK|E", "IDES Japan|J"),
                    rows(c, "SELECT c.BUTXT, t.SPRAS FROM T001 c JOIN T005 t ON c.LAND1 = t.LAND1 WHERE t.WAERS <> 'EUR' AND c.BUKRS <> '3000'"));
            // without ON: the foreign key T001.LAND1 -> [T005].[LAND1] of the dictionary (DD05Q), matched by ConstraintMatcher
            assertEquals(List.of("IDES AG|D", "IDES UK|E", "IDES US INC|E", "IDES Japan|J"), rows(c, "SELECT c.BUTXT, t.SPRAS FROM T001 c JOIN T005 t"));
            assertEquals("The operation expression is not a valid statement.",
                    assertThrows(SQLException.class, () -> rows(c, "SELECT t.SPRAS FROM T005 t JOIN T001 c")).getMessage());
            assertEquals(List.of("1000", "2000", "3000", "5000", "DE", "GB", "US", "JP"), rows(c, "SELECT BUKRS FROM T001 UNION SELECT LAND1 FROM T005"));
            assertEquals(List.of("5000", "DE", "GB"), rows(c, "SELECT BUKRS FROM T001 UNION ALL SELECT LAND1 FROM T005 UNION ALL SELECT 'DE' LIMIT 3 OFFSET 3"));
            assertEquals(List.of("US", "JP", "GB", "DE"), rows(c, "SELECT LAND1 FROM T001 UNION SELECT LAND1 FROM T005 ORDER BY LAND1 DESC"));
            assertEquals("Queries combined using a UNION operator must have an equal number of expressions in their target lists",
                    assertThrows(SQLException.class, () -> rows(c, "SELECT BUKRS, BUTXT FROM T001 UNION SELECT LAND1 FROM T005")).getMessage());
            ResultSet one = c.createStatement().executeQuery("SELECT 1 AS ONE");
            assertEquals("ONE", one.getMetaData().getColumnLabel(1));
            assertEquals(List.of("1"), rows(one));
            assertEquals("Unable to find the table 'x' of the column 'BUTXT'.",
                    assertThrows(SQLException.class, () -> rows(c, "SELECT x.BUTXT FROM T001 c")).getMessage());
            assertEquals(Types.INTEGER, c.createStatement().executeQuery("SELECT _ROW_NUMBER_ FROM T000").getMetaData().getColumnType(1));
        }
        try (Connection plain = DriverManager.getConnection(URL + ";SupportEnhancedSQL=false")) {
            assertTrue(assertThrows(SQLException.class, () -> rows(plain, "SELECT c.BUTXT FROM T001 c JOIN T005 t")).getMessage()
                    .startsWith("The statement needs SupportEnhancedSQL=true"));
        }
    }

    @Test
    void countGoesToSapOnlyWithACustomReadTableFunction() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL + ";ReadTableFunction=Z_CUSTOM_READ_TABLE"); Connection d = DriverManager.getConnection(URL)) {
            // read through Z_CUSTOM_READ_TABLE and counted by the SAP read (SapCountReader): a column of T000
            ResultSet sap = c.createStatement().executeQuery("SELECT COUNT(*) AS N FROM T000 WHERE MANDT = '800'");
            assertEquals("T000", sap.getMetaData().getTableName(1));
            assertTrue(sap.next());
            assertEquals(1, sap.getInt("N"));
            assertEquals(List.of("3"), rows(c, "SELECT COUNT(*) FROM T000"));
            // RFC_READ_TABLE (the default): counted on the client
            ResultSet client = d.createStatement().executeQuery("SELECT COUNT(*) FROM T000");
            assertNotEquals("T000", client.getMetaData().getTableName(1));
            assertTrue(client.next());
            assertEquals(3, client.getInt(1));
        }
    }
}
