package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FormattersTest {
    private static String[] p(String... values) {
        return values;
    }

    @Test
    void scriptsFindTheFormattersByTheirNames(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("T000.rsd"), "<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"T000\"><attr name=\"MTEXT\"/></api:info>"
                + "<api:call op=\"sapadoRetrieveData\"><api:set attr=\"MTEXT\" value=\"[MTEXT | center(30, '*')]\"/><api:push/></api:call></api:script>");
        try (Connection c = DriverManager.getConnection(SapSqlTest.URL + ";Location=" + dir)) {
            assertEquals(List.of("********SAP AG Konzern********"), SapSqlTest.rows(c, "SELECT MTEXT FROM T000 WHERE MANDT = '000'"));
        }
        assertTrue(new ModulusFormatter().getDescription().startsWith("<rsb:info title='[rss:attr | modulus(value)]'"));
    }

    @Test
    void center() throws Exception {
        Formatter center = new CenterFormatter();
        assertEquals("**ab**", center.format("ab", p("6", "*")));
        assertEquals("**ab*", center.format("ab", p("5", "*")));
        assertEquals("abc", center.format("abc", p("2")));
        FormatException ex = assertThrows(FormatException.class, () -> center.format("ab", p()));
        assertEquals("You must set one parameter.", ex.getMessage());
    }

    @Test
    void styleTruncateModulusJsEscape() throws Exception {
        assertEquals("<span style=\"color:red\">a&lt;b</span>", new StyleFormatter().format("a<b", p("color:red")));
        assertEquals("abc", new TruncateFormatter().format("abcdef", p("3")));
        assertEquals("ab", new TruncateFormatter().format("ab", p("5")));
        assertEquals("a", new TruncateFormatter().format("abc", p("x")));
        assertEquals("1", new ModulusFormatter().format("10", p("3")));
        assertEquals("1.5", new ModulusFormatter().format("7.5", p("2")));
        assertEquals("'it\\'s\\nok'", new JsEscapeFunction().format("it's\nok", p("true")));
        assertEquals("a\\\"b", new JsEscapeFunction().format("a\"b", p()));
        assertThrows(ApiException.class, () -> new ModulusFormatter().format("1", p()));
    }

    @Test
    void dateAdd() throws Exception {
        Formatter dateAdd = new DateAddFunction();
        assertEquals("2020-02-01", dateAdd.format("2020-01-31", p("day", "1", "yyyy-MM-dd")));
        assertEquals("2020-02-29", dateAdd.format("2020-01-31", p("Month", "1", "yyyy-MM-dd")));
        assertEquals("2019-12-31T23:59:00", dateAdd.format("2020-01-01 00:00", p("", "-1", "s")));
        assertEquals("03/04/21 10:00:00.250 PM", dateAdd.format("04.03.2021 22:00", p("millisecond", "250", "MM/dd/yy hh:mm:ss.fff tt", "dd.MM.yyyy HH:mm")));
        assertEquals("2/1/2020 12:00:00 AM", dateAdd.format("1/31/2020", p("day")));
        ApiException ex = assertThrows(ApiException.class, () -> dateAdd.format("2020-01-31", p("week")));
        assertEquals("Wrong interval specified.", ex.getMessage());
        assertThrows(ApiException.class, () -> dateAdd.format("not a date", p("day")));
    }

    @Test
    void sqlStringFormatters() throws Exception {
        assertEquals("hel", new LeftFunction().format(p("hello", "3")));
        assertNull(new LeftFunction().format(p(null, "3")));
        assertThrows(ApiException.class, () -> new LeftFunction().format(p("hi", "-1")));
        assertThrows(ApiException.class, () -> new LeftFunction().format(p("hi")));
        assertEquals("65", new UnicodeFormatter().format(p("A")));
        assertEquals("0", new UnicodeFormatter().format(p((String) null)));
        assertThrows(FormatException.class, () -> new UnicodeFormatter().format(p()));
    }

    @Test
    void yuiDatePicker() throws Exception {
        String page = new YuiDatePickerFormatter().format(null, p("d1", "Start", "2021-03-04", "picked", "/img"));
        assertTrue(page.contains("value='03/04/2021'"));
        assertTrue(page.contains("new YAHOO.widget.Calendar('d1cal'"));
        assertTrue(page.contains("<img src='/img/calendar.png'"));
        assertTrue(page.contains("picked();"));
        assertTrue(page.contains("YAHOO.widget.Calendar=")); // calendar-min.js inlined
        assertTrue(page.contains("jQuery"));
        assertTrue(page.indexOf(".yui-calendar") < page.indexOf("<script"));
        assertThrows(ApiException.class, () -> new YuiDatePickerFormatter().format(null, p()));
        ApiException ex = assertThrows(ApiException.class, () -> new YuiDatePickerFormatter().format(null, p("d1", "", "soon")));
        assertEquals("YuiDatePicker date parameter is incorrect soon", ex.getMessage());
    }
}
