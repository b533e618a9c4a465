package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.List;
import org.junit.jupiter.api.Test;

class ColumnMetaDataTest {
    @Test
    void reportsBitColumnsAsInteger() throws Exception {
        ColumnMeta flag = new ColumnMeta(0, "c", "s", "t", "flag", Types.BOOLEAN, 0, 1, 1, 0, false, false, false,
                true, false, false, false, null, null, List.of("SystemDataType", "BIT"));
        ColumnMeta name = new ColumnMeta(1, "c", "s", "t", "name", Types.VARCHAR, 0, 20, 20, 0, false, false, false,
                false, true, true, false, null, null, List.of("SystemDataType", "VARCHAR", "IsUnsigned", "false"));
        ColumnMetaData meta = new ColumnMetaData(new ColumnMeta[]{flag, name});
        assertEquals(2, meta.getColumnCount());
        assertEquals(Types.INTEGER, meta.getColumnType(1));
        assertEquals("flag", meta.getColumnLabel(1));
        assertEquals(Types.VARCHAR, meta.getColumnType(2));
        assertEquals("VARCHAR", meta.getColumnTypeName(2));
        assertEquals("java.lang.String", meta.getColumnClassName(2));
        assertEquals(0, meta.isNullable(2));
        assertTrue(meta.isReadOnly(2));
        assertTrue(meta.isSigned(2));
    }
}
