package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HexFormat;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.tukaani.xz.ArrayCache;
import org.tukaani.xz.rangecoder.RangeEncoderToBuffer;

/** Streaming encoder, range encoder, sliding window, Huffman lengths, int stack, byte builder, data stream. */
class CodingJobsTest {
    @Test
    void streamingEncoderEncodesInPieces() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamingEncoder e = new StreamingEncoder(4, "utf-8", new ByteSink() {
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
            }

            public long size() {
                return out.size();
            }
        });
        e.write("héllo ");
        e.write(new StringBuilder("😀"));
        e.finish();
        assertEquals("68c3a96c6c6f20f09f9880", HexFormat.of().formatHex(out.toByteArray()));
    }

    @Test
    void rangeEncoderMatchesXzForJava() throws IOException {
        RangeEncoder ours = new RangeEncoder(8192);
        RangeEncoderToBuffer xz = new RangeEncoderToBuffer(8192, ArrayCache.getDummyCache());
        short[][] p = new short[4][64];
        for (short[] a : p) {
            java.util.Arrays.fill(a, (short) 1024);
        }
        Random r = new Random(7);
        for (int i = 0; i < 2000; i++) {
            int s = r.nextInt(64);
            switch (i % 4) {
                case 0 -> { ours.encodeBit(p[0], s, s & 1); xz.encodeBit(p[1], s, s & 1); }
                case 1 -> { ours.encodeTree(p[0], s); xz.encodeBitTree(p[1], s); }
                case 2 -> { ours.encodeReverseTree(p[2], s); xz.encodeReverseBitTree(p[3], s); }
                default -> { ours.encodeDirectBits(s, 6); xz.encodeDirectBits(s, 6); }
            }
        }
        assertEquals(xz.finish(), ours.flush());
        ByteArrayOutputStream a = new ByteArrayOutputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ours.writeTo(a);
        xz.write(b);
        assertArrayEquals(b.toByteArray(), a.toByteArray());
        assertEquals(RangeEncoderToBuffer.getBitTreePrice(p[1], 9), RangeEncoder.treePrice(p[0], 9));
        assertEquals(RangeEncoderToBuffer.getReverseBitTreePrice(p[3], 9), RangeEncoder.reverseTreePrice(p[2], 9));
    }

    @Test
    void slidingWindowFindsMatches() throws IOException {
        SlidingWindow w = new SlidingWindow();
        w.Create(8, 8, 16);
        w.SetStream(new ByteArrayInputStream("abcabcabcX".getBytes()));
        w.Init();
        for (int i = 0; i < 3; i++) {
            w.MovePos();
        }
        assertEquals('a', w.GetIndexByte(0));
        assertEquals(6, w.GetMatchLen(0, 2, 7));
        assertEquals(7, w.GetNumAvailableBytes());
    }

    @Test
    void huffmanLengthsAndIntStack() {
        HuffmanNode root = new HuffmanNode(new HuffmanNode(5, 0),
            new HuffmanNode(new HuffmanNode(2, 1), new HuffmanNode(new HuffmanNode(1, 2), new HuffmanNode(1, 3))));
        byte[] lengths = new byte[4];
        root.assignCode(lengths, 0);
        assertArrayEquals(new byte[] {1, 2, 3, 3}, lengths);
        IntStack s = new IntStack();
        for (int i = 0; i < 20; i++) {
            s.push(i);
        }
        assertEquals(20, s.size());
        assertEquals(19, s.pop());
        assertEquals(18, s.peek());
    }

    @Test
    void byteArrayBuilderReplacesAndAppendsRanges() {
        ByteArrayBuilder b = new ByteArrayBuilder(4).appendRaw("a--b--c".getBytes());
        b.replaceAll("--".getBytes(), "+".getBytes());
        assertEquals("a+b+c", b.toString());
        assertEquals("cd", new ByteArrayBuilder().appendRange("abcdef".getBytes(), 2, 4).toString());
        assertEquals("xcd", new ByteArrayBuilder().appendByte((byte) 'x').appendRange("abcdef".getBytes(), 2, 4).toString());
        Utf8Text t = new Utf8Text("f", "héllo");
        assertEquals(6, t.getLength());
        assertEquals("héllo", t.getText());
        assertEquals("é", new String(t.getBytes(1, 2), java.nio.charset.StandardCharsets.UTF_8));
    }

    @Test
    void dataStreamWritesBothByteOrders() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AbstractDataStream s = new AbstractDataStream() {
            public void writeRaw(byte[] buf, int off, int len) {
                out.write(buf, off, len);
            }
            public int readInt() { return 0; }
            public byte[] readBytes() { return null; }
            public void flush() {}
            public void setAutoFlush(boolean b) {}
            public void writeBytes(byte[] b, int off, int len) { writeRaw(b, off, len); }
            public void close() {}
            public void writeString(String str) {}
            public boolean matchString(String str) { return false; }
            public void reset() {}
            public boolean isClosed() { return false; }
        };
        s.writeInt(0x01020304);
        s.writeIntLE(0x01020304);
        s.writeInt24(0x0a0b0c);
        s.writeShortLE(0x0102);
        s.writeDoubleLE(1.0);
        assertEquals("01020304040302010a0b0c0201000000000000f03f", HexFormat.of().formatHex(out.toByteArray()));
    }
}
