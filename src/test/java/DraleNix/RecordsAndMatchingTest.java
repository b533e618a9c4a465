package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class RecordsAndMatchingTest {
    @Test
    void matchStateCountsPositionsOfNamedSteps() {
        MatchState m = new MatchState();
        m.addText("item");
        XmlElement a = new XmlElement("item"), b = new XmlElement("other"), c = new XmlElement("ns:item");
        m.setCurrentNode(a);
        m.setCurrentNode(b);
        assertFalse(m.matches(b, new MatchPattern("item", 0, null)));
        m.setCurrentNode(c);
        assertTrue(m.matches(c, new MatchPattern("item", 2, null)));
        assertTrue(m.matches(c, new MatchPattern(null, 3, null)));
        assertFalse(m.matches(c, new MatchPattern("item", 1, null)));
        assertFalse(m.matches(c, new MatchPattern(null, 0, e -> false)));
        assertFalse(m.matches(a, new MatchPattern(null, 0, null)));
    }

    @Test
    void encodedBlockLayout() {
        EncodedBlock b = new EncodedBlock();
        b.type = 1;
        b.keyData = new byte[] {'A'};
        assertEquals("000000010000000141000000000000000000000000", HexUtil.toHex(b.toBytes()));
    }

    @Test
    void encodedEntryParse() {
        AsnEncoder name = new AsnEncoder();
        name.writeRaw(HexUtil.decode("300e310c300a06035504030c03426f62"));
        AsnEncoder rec = new AsnEncoder();
        rec.writeOctets(new byte[] {9, 9});
        rec.writeTagged("a@b".getBytes(StandardCharsets.US_ASCII), 0x16);
        rec.wrapSequence();
        rec.wrapSequence();
        AsnEncoder body = new AsnEncoder();
        body.writeInteger(2, 2);
        body.append(name);
        body.writeOctets(new byte[] {1, 2, 3});
        body.writeTagged("CA".getBytes(StandardCharsets.US_ASCII), 0x0c);
        body.writeTagged("alias".getBytes(StandardCharsets.US_ASCII), 0x17);
        body.append(rec);
        body.writeTagged(new byte[0], 0xa0);
        body.wrapSequence();
        AsnEncoder all = new AsnEncoder();
        all.append(body);
        all.writeOctets(new byte[] {7});
        all.writeOctets("payload".getBytes(StandardCharsets.US_ASCII));
        all.wrapSequence();

        EncodedEntry e = new EncodedEntry();
        e.parse(all.toByteArray());
        assertEquals(2, e.version);
        assertEquals("CN=Bob", e.subject);
        assertEquals(HashUtil.digest("SHA1", HexUtil.decode("0403010203")), e.thumbprint);
        assertEquals("CA", e.issuer);
        assertEquals("alias", e.alias);
        assertArrayEquals(new byte[] {9, 9}, (byte[]) e.recipients.get(0));
        assertEquals("a@b", e.recipientNames.get(0));
        assertEquals("payload", new String(e.payload, StandardCharsets.US_ASCII));
    }

    @Test
    void storedListIsCountedLifo() {
        MemoryBlock mem = new MemoryBlock();
        StoredLinkedNode head = new StoredLinkedNode(mem, 4);
        head.push(new EntryRef(mem, 16), 111);
        head.push(new EntryRef(mem, 32), 222);
        assertEquals(2, head.getValue());
        assertEquals(222, mem.readLong(32 + 8));
        assertEquals(32, head.pop().address);
        assertEquals(16, head.pop().address);
        assertEquals(0, head.getValue());
        assertFalse(head.hasNext());
    }
}
