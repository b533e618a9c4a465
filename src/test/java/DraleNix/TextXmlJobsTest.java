package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Regex helpers, settings lines, XMPP stream splitter, element name collector. */
class TextXmlJobsTest {
    @Test
    void regexReplacesAndTokenizes() {
        assertEquals("a#b2c", Regex.replaceFirstMatch("a1b2c", "\\d", "#"));
        assertEquals("abc", Regex.replaceFirstMatch("abc", "\\d", "#"));
        RegexTokenizer t = new Regex("\\d").matcher("a1b2c");
        assertEquals("a#b#c", t.replaceAll("#"));
        assertEquals("xyz", new Regex("\\d").matcher("xyz").replaceAll("#"));
        assertTrue(t.hasMatch());
        assertEquals("a", t.textBeforeMatch());
        assertTrue(t.find());
        assertEquals("b", t.textBeforeMatch());
        assertEquals("c", t.textAfterMatch());
        assertTrue(new Regex("^b$", Regex.FLAG_DOTALL | Regex.FLAG_MULTILINE).matcher("a\nb\nc").hasMatch());
        assertTrue(new Regex("A.B", Regex.FLAG_DOTALL | Regex.FLAG_CASE_INSENSITIVE).matches("a\nb"));
    }

    @Test
    void keyValueLineParsesSettings() {
        KeyValueLine l = new KeyValueLine(" Name[3] = \"a\\tb\" ", true);
        assertEquals("Name", l.getName());
        assertEquals(3, l.getBracketIndex());
        assertEquals("a\tb", l.getValue());
        assertEquals(31, new KeyValueLine("x=0x1F").getIntValue());
        assertTrue(new KeyValueLine("x=yes").getBooleanValue());
        assertTrue(new KeyValueLine("LogPerformanceData").isNoValue());
        assertEquals(202, assertThrows(BitStreamException.class, () -> new KeyValueLine("x=maybe").getBooleanValue()).getCode());
    }

    static class Parts implements Encodings {
        List<String> got = new ArrayList<>();

        public void onStreamOpen(String text) {
            got.add("open " + text);
        }

        public void onStanza(String text) {
            got.add("stanza " + text);
        }

        public void onStreamClose(String text) {
            got.add("close " + text);
        }
    }

    @Test
    void xmlStreamHandlerSplitsXmppStream() {
        Parts p = new Parts();
        XmlStreamHandler h = new XmlStreamHandler(p, null);
        String open = "<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' to='a.b'>";
        h.characters(open.substring(0, 30));
        h.characters(open.substring(30) + "<message><body>hi &amp; <![CDATA[<bye>]]></body></message><presence/>");
        h.characters("</stream:stream>");
        assertEquals(List.of("open " + open, "stanza <message><body>hi &amp; <![CDATA[<bye>]]></body></message>",
            "stanza <presence/>", "close </stream:stream>"), p.got);
        h.reset();
        assertEquals(603, assertThrows(BitStreamException.class, () -> h.characters("<stream xmlns='x'>")).getCode());
    }

    @Test
    void elementNameCollectorPairsNamesAndTexts() {
        ElementNameCollector c = new ElementNameCollector();
        c.characters("<r><p name=\"a\">b</p><p name='b'>c &lt;d&gt;</p><p name=\"a\">z</p><q id='x'>y</q></r>");
        assertEquals(List.of("a", "b", "b", "c <d>"), c.getNames());
    }
}
