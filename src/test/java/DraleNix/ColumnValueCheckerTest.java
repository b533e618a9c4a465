package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** ColumnValueChecker tests a record's column values by index and by name. */
class ColumnValueCheckerTest {
    static FieldMetadata column(String name, String value) {
        return new FieldMetadata(0, null, null, "t", name, java.sql.Types.VARCHAR, 0, 10, 10, 0,
                false, false, false, true, false, false, false, null, value, null);
    }

    @Test
    void checksValuesByIndexAndName() throws Exception {
        ColumnValueChecker c = new ColumnValueChecker(new FieldMetadata[] {column("a", "x"), column("b", " ")});
        assertTrue(c.isNotBlankAt(0));
        assertFalse(c.isNotBlankNamed("B"));
        assertThrows(FormatException.class, () -> c.isNotBlankAt(2));
        assertThrows(FormatException.class, () -> c.isNotBlankNamed("zz"));
    }
}
