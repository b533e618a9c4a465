package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Time;
import java.util.Vector;
import javax.swing.JTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MiscJobsTest {
    @Test
    void consoleLoggerPrintsLines() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(buf, true));
            new ConsoleLogger("log", "console", new Vector()).log(3, "hello");
        } finally {
            System.setOut(out);
        }
        assertEquals("hello" + System.lineSeparator(), buf.toString());
    }

    @Test
    void odataMetadata() throws Exception {
        ScriptContext context = new ScriptContext();
        context.getInput().setAttribute("@wsdl", "");
        RequestQuery query = new RequestQuery("/svc/Items", "$top=5&$filter=a&$filter=b&plain=1&@wsdl");
        HttpRequest request = new HttpRequest() {
            public String getHeader(String name) { return "application/json; charset=utf-8"; }
            public String readBody() { return "{\"a\":1}"; }
            public String getServerVariable(String name) { return name.equals("HTTP_HOST") ? "host:8080" : null; }
            public String getPath() { return "/svc/Items"; }
            public String getQueryString() { return "$top=5"; }
        };
        SessionContext session = (SessionContext) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {SessionContext.class}, (p, m, a) -> m.getName().equals("getRequest") ? request : null);
        ContextHolder.set(session);
        ScriptNode meta;
        try {
            meta = new ODataLinkBuilder().addODataMetadata(context, query, true);
        } finally {
            ContextHolder.clear();
        }
        assertSame(context.getMetadata(), meta);
        assertEquals("/svc/Items", meta.getAttribute("odata:path"));
        assertEquals("5", meta.getAttribute("odata:top"));
        assertEquals("a", meta.getAttribute("odata:filter"));
        assertEquals("b", meta.getAttribute("odata:filter#"));
        assertNull(meta.getAttribute("odata:plain"));
        assertEquals("true", meta.getAttribute("odata:wsdl"));
        assertEquals("", context.output.result);
        assertNull(context.getInput().getAttribute("@wsdl"));
        assertEquals("{\"a\":1}", meta.getAttribute("json:postdata"));
        assertEquals("http://host:8080/svc/Items?$top=5", meta.getAttribute("odata:link"));
        assertNull(new ODataLinkBuilder().addODataMetadata(new ScriptContext(), query, false).getAttribute("odata:link"));
    }

    @Test
    void contextHolderIsPerThread() throws Exception {
        SessionContext s = (SessionContext) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {SessionContext.class}, (p, m, a) -> null);
        ContextHolder.set(s);
        SessionContext[] other = new SessionContext[] {s};
        Thread t = new Thread(() -> other[0] = ContextHolder.get());
        t.start();
        t.join();
        assertSame(s, ContextHolder.get());
        assertNull(other[0]);
        ContextHolder.clear();
        assertNull(ContextHolder.get());
    }

    @Test
    void shadedRowRendererShadesHeaders() {
        RowList rows = new RowList();
        rows.add("a");
        rows.add(new RowList.Header());
        rows.add("b");
        RowTableModel model = new RowTableModel() {
            public Object getRowAt(int row) { return rows.get(row); }
            public int getRowCount() { return rows.size(); }
            public int getColumnCount() { return 1; }
            public Object getValueAt(int row, int col) { return String.valueOf(rows.get(row)); }
        };
        JTable table = new JTable(model);
        ShadedRowRenderer renderer = new ShadedRowRenderer(model);
        assertEquals(new Color(245, 245, 245), renderer.getTableCellRendererComponent(table, "h", true, false, 1, 0).getBackground());
        assertEquals(table.getBackground(), renderer.getTableCellRendererComponent(table, "a", false, false, 0, 0).getBackground());
        assertEquals(table.getSelectionBackground(), renderer.getTableCellRendererComponent(table, "b", true, false, 2, 0).getBackground());
    }

    @Test
    void configStoreIsNamedAndShared() throws Exception {
        ConfigStore.getInstance("a").setValue("k", "v");
        assertEquals("v", ConfigStore.getInstance("a").getValue("k"));
        assertNull(ConfigStore.getInstance("b").getValue("k"));
        ConfigStore.getInstance("a").delete("k");
        assertNull(ConfigStore.getInstance("a").getValue("k"));
    }

    @Test
    void queuedFileFilter(@TempDir Path dir) throws Exception {
        Files.createFile(dir.resolve("a.queued"));
        Files.createFile(dir.resolve("b.txt"));
        assertArrayEquals(new String[] {"a.queued"}, new File(dir.toString()).list(new QueuedFileFilter()));
    }

    @Test
    void timeValueCaster() throws Exception {
        ColumnFormat fmt = new ColumnFormat();
        assertEquals("13:45:07.000", new TimeValueCaster().cast(Time.valueOf("13:45:07"), fmt));
        fmt.pattern = "HH:mm";
        assertEquals("13:45", new TimeValueCaster().cast(Time.valueOf("13:45:07"), fmt));
        assertNull(new TimeValueCaster().cast(null, fmt));
        FormatException ex = assertThrows(FormatException.class, () -> new TimeValueCaster().cast("x", fmt));
        assertTrue(ex.getMessage().endsWith("(java.lang.String)"));
    }

    @Test
    void recordCursorAndSettings() throws CloneNotSupportedException {
        RecordCursor loose = new RecordCursor();
        loose.setValue(5);
        assertEquals(5, loose.getValue());
        DataBlock block = new DataBlock(64);
        RecordCursor cursor = new RecordCursor(block, 0);
        cursor.setValue(42);
        assertEquals(42, block.getLong(8));
        assertEquals(32, cursor.advance(2));
        DefaultSettings copy = (DefaultSettings) new DefaultSettings().clone();
        assertEquals(256, copy.keyBits);
        assertEquals(136, copy.modeCode);
    }
}
