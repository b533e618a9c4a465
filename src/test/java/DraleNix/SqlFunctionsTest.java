package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import org.junit.jupiter.api.Test;

class SqlFunctionsTest {
    @Test
    void lowerReverseUnicode() throws Exception {
        assertEquals("abc", new LowerFunction().evaluate(null, new Object[] {"AbC"}));
        assertNull(new LowerFunction().evaluate(null, new Object[] {null}));
        assertEquals("cba", new ReverseFunction().evaluate(null, new Object[] {"abc"}));
        assertEquals(65, new UnicodeFunction().evaluate(null, new Object[] {"A"}));
        assertEquals(0, new UnicodeFunction().evaluate(null, new Object[] {null}));
        assertEquals(0, new UnicodeFunction().evaluate(null, new Object[] {""}));
    }

    @Test
    void getDateIsNow() throws Exception {
        Timestamp now = (Timestamp) new GetDateFunction().evaluate(null, new Object[0]);
        assertTrue(Math.abs(now.getTime() - System.currentTimeMillis()) < 1000);
    }

    @Test
    void wrongArgumentCountIsRefused() {
        ApiException ex = assertThrows(ApiException.class, () -> new LowerFunction().evaluate(null, new Object[0]));
        assertEquals("LOWER", ex.getSource());
        assertThrows(ApiException.class, () -> new ReverseFunction().evaluate(null, new Object[] {"a", "b"}));
        assertThrows(ApiException.class, () -> new GetDateFunction().evaluate(null, new Object[] {"x"}));
    }
}
