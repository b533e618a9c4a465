package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class TempTableColumnProviderTest {
    static TempTableColumnProvider open() throws Exception {
        Hashtable<String, String> props = new Hashtable<>();
        props.put("cacheconnection", "jdbc:sqlite::memory:");
        TempTableColumnProvider p = new TempTableColumnProvider(new ConfigurableConnection(props, null));
        p.open();
        try (Statement s = p.getConnection().createStatement()) {
            s.execute("CREATE TABLE sys_tablecolumns (CatalogName TEXT, SchemaName TEXT, TableName TEXT,"
                    + " ColumnName TEXT, DataType INTEGER, Length INTEGER, IsNullable BOOLEAN, IsKey BOOLEAN, Ordinal INTEGER)");
            s.execute("INSERT INTO sys_tablecolumns VALUES ('c', 's', 'O''Brien', 'id', 4, 10, 0, 1, 0),"
                    + " ('c', 's', 'O''Brien', 'name', 12, 20, 1, 0, 1), ('c', 's', 'other', 'x', 4, 10, 1, 0, 0)");
        }
        return p;
    }

    @Test
    void readsColumnsFromSysTablecolumnsAndCopiesTheTable() throws Exception {
        TempTableColumnProvider p = open();
        FieldMetadata[] cols = p.getColumnsFrom(null, null, "O'Brien");
        assertEquals(2, cols.length);
        assertEquals("id", cols[0].getColumnName());
        assertTrue(cols[0].isKey());
        assertFalse(cols[0].isNullable());
        assertEquals(Types.VARCHAR, cols[1].getDataType());
        assertEquals(20, cols[1].getColumnSize());
        SqlQuery temp = p.createTempTable(new SqlQuery("O'Brien"), new SqlQuery("tmp_copy"), true);
        assertEquals("tmp_copy", temp.getName());
        assertEquals(2, p.getColumns(null, null, "tmp_copy").length);
        p.close();
    }

    @Test
    void givesAnUnqualifiedNewNameTheOldTablesSchema() throws Exception {
        TempTableColumnProvider p = open();
        AlterTableCommand rename = new AlterTableCommand(false, new RenameTableCommand(new SqlQuery("t2")));
        rename.setTable(new SqlQuery("c", "s", "t1"));
        assertEquals("ALTER TABLE \"c\".\"s\".\"t1\" RENAME TO \"t2\"", p.rewriteRenameTable(rename));
        SqlQuery newName = ((RenameTableCommand) rename.getDefinition()).getNewName();
        assertEquals("c", newName.getCatalog());
        assertEquals("s", newName.getSchema());
        p.close();
    }
}
