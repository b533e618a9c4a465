package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class DataParameterTest {
    @Test
    void rendersValuesAsText() {
        assertEquals("0aff", new DataParameter("p", new byte[]{10, (byte) 255}).getStringValue());
        assertEquals("0102", new DataParameter("p", Types.BINARY, new ByteArrayInputStream(new byte[]{1, 2}))
                .getStringValue());
        assertEquals("2024-01-02 03:04:05",
                new DataParameter("d", Types.TIMESTAMP, Timestamp.valueOf("2024-01-02 03:04:05")).getStringValue());
        assertNull(new DataParameter("n", null).getStringValue());
    }

    @Test
    void readsAStreamWithoutLengthToItsEnd() throws Exception {
        DataParameter p = new DataParameter("s", Types.BINARY, new ByteArrayInputStream(new byte[]{1, 2}));
        assertEquals(2, p.readInto(new byte[8], 0, 8));
        assertEquals(-1, p.readInto(new byte[8], 0, 8));
    }
}
