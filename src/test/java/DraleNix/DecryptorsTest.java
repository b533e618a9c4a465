package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class DecryptorsTest {
    // 7z a -tzip -mx0 -mem=AES128 -psecret t.zip h.txt  (h.txt = "hello"); entry data at 46, 25 bytes
    static final String ZIP = "504b030433000100630008a88a5d00000000190000000500000005000b00682e7478740199070002004145010000"
        + "f9ae483f6adbcd521f20d7e7bff700409bdcb845536755b7b9";

    static InputStream entry() {
        ByteArrayInputStream in = new ByteArrayInputStream(HexUtil.decode(ZIP));
        in.skip(46);
        return in;
    }

    @Test
    void winZipAesEntry() throws Exception {
        DecryptingInputStream d = new DecryptingInputStream(entry(), "secret".getBytes(StandardCharsets.US_ASCII), 1, 25, new AesKeyDeriver());
        byte[] buf = new byte[10];
        assertEquals('h', d.read());
        assertEquals(4, d.read(buf, 0, 10));
        assertEquals("ello", new String(buf, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(-1, d.read());
        InputStream trickle = new java.io.FilterInputStream(entry()) { // one byte a read, as a network stream may
            public int read(byte[] b, int off, int len) throws java.io.IOException { return super.read(b, off, Math.min(len, 1)); }
        };
        assertEquals("hello", new String(new DecryptingInputStream(trickle, "secret".getBytes(StandardCharsets.US_ASCII), 1, 25,
            new AesKeyDeriver()).readAllBytes(), StandardCharsets.US_ASCII));
        DecodeException e = assertThrows(DecodeException.class,
            () -> new DecryptingInputStream(entry(), "wrong".getBytes(StandardCharsets.US_ASCII), 1, 25, new AesKeyDeriver()));
        assertEquals(105, e.getCode());
    }

    @Test
    void winZipAesNonAsciiPassword() throws Exception {
        // salt, verifier, AES-CTR "hello", HMAC of an AE-2 entry with password pässwört (UTF-8); 7z t accepts it
        byte[] entry = HexUtil.decode("001122334455667724c2a65be07a4625640468054af15e60de");
        DecryptingInputStream d = new DecryptingInputStream(new ByteArrayInputStream(entry),
            "pässwört".getBytes(StandardCharsets.UTF_8), 1, 25, new AesKeyDeriver());
        assertEquals("hello", new String(d.readAllBytes(), StandardCharsets.US_ASCII));
    }

    @Test
    void chunkedDecryptionFirstBlockIsIv() {
        List<String> got = new ArrayList<>();
        DecryptListener l = new DecryptListener() {
            public byte[] getIv() { return null; }
            public void onData(int type, String data) { got.add(data); }
        };
        ByteStore key = new ByteStore();
        key.setBytes(new byte[16]);
        CipherDecryptor c = new CipherDecryptor();
        c.start(l, key, "AES128");
        // openssl enc -aes-128-cbc -K 00..00 -iv 000102..0f of "hello", IV in front, base64
        c.onInput("AAECAwQFBgcICQoLDA0OD");
        c.onInput("yQzHtxlkOKI25P2pGjfamA=");
        c.onFinish();
        assertEquals("hello", String.join("", got));
    }
}
