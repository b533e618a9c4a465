package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HashJobsTest {
    static byte[] b(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static String hash(int algorithm, String key, String data) {
        StreamDigest d = new StreamDigest(null, null);
        d.setAlgorithm(algorithm);
        if (key != null) d.setKey(b(key));
        d.setData(b(data));
        d.processStream();
        return new String(d.getHash(), StandardCharsets.US_ASCII);
    }

    @Test
    void streamDigestMatchesPublishedVectors() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hash(2, null, "abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hash(0, null, "abc"));
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", hash(6, null, "abc"));
        assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", hash(8, null, "abc"));
        assertEquals("3a985da74fe225b2045c172d6bd390bd855f086e3e9d525b46bfe24511431532", hash(18, null, "abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72a9993e364706816aba3e25717850c26c9cd0d89d", hash(9, null, "abc"));
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
            hash(13, "key", "The quick brown fox jumps over the lazy dog"));
        assertEquals("80070713463e7749b90c2dc24911e275", hash(10, "key", "The quick brown fox jumps over the lazy dog"));
    }

    @Test
    void everyAlgorithmSizeKeccakPlatformHashAndFips() {
        int[] bits = {160, 224, 256, 384, 512, 128, 128, 128, 160, 288, 128, 160, 224, 256, 384, 512, 160, 224, 256, 384, 512, 224, 256};
        for (int a = 0; a < bits.length; a++) assertEquals(bits[a] / 4, hash(a, a >= 10 && a <= 16 ? "k" : null, "x").length(), "alg " + a);
        StreamDigest d = new StreamDigest(null, null);
        d.setAlgorithm(18);
        d.config("SHA3Version=0");
        d.setData(new byte[0]);
        d.processStream();
        assertEquals("c5d2460186f7233c927e7db2dcc703c0e500b653ca82273b7bfad8045d85a470", new String(d.getHash(), StandardCharsets.US_ASCII));
        d.config("UsePlatformHash=true");
        d.setAlgorithm(4);
        d.setData(b("abc"));
        d.processStream();
        assertTrue(new String(d.getHash(), StandardCharsets.US_ASCII).startsWith("ddaf35a193617aba"));
        assertThrows(BitStreamException.class, () -> d.config("NoSuchSetting=1"));
        try {
            assertEquals("", d.config("UseFIPSCompliantAPI=true"));
            assertEquals("True", new RandomGenerator(null, null).config("UseFIPSCompliantAPI"));
            RandomGenerator r = new RandomGenerator(null, null);
            r.setAlgorithm(2);
            assertEquals("FIPS does not support this algorithm.", assertThrows(BitStreamException.class, r::generateBytes).getMessage());
        } finally {
            BaseDigest.useFips = false;
        }
    }

    @Test
    void fipsSwitchOfTheUrlReachesTheCrypto() throws Exception {
        try (Connection c = DriverManager.getConnection(SapSqlTest.URL + ";UseFIPSCompliantAPI=true")) {
            assertEquals("True", new RandomGenerator(null, null).config("UseFIPSCompliantAPI"));
        } finally {
            BaseDigest.useFips = false;
        }
    }

    @Test
    void streamDigestFileStreamAndRawOutput(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("abc.txt");
        Files.write(f, b("abc"));
        StreamDigest d = new StreamDigest(null, null);
        d.setAlgorithm(7);
        d.setFileName(f.toString());
        d.processStream();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new String(d.getHash(), StandardCharsets.US_ASCII));
        d.setInputStream(new ByteArrayInputStream(b("abc")));
        d.processStream();
        d.setKeepBuffered(false);
        assertEquals(16, d.getHash().length);
        assertEquals("128", d.config("HashSize"));
        assertThrows(BitStreamException.class, () -> d.setAlgorithm(99));
    }

    @Test
    void namedHashesPlainAndKeyed() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HexUtil.toHex(new Md5Hash().computeHash(b("abc"))));
        assertEquals("23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7", HexUtil.toHex(new Sha224Digest().computeHash(b("abc"))));
        assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", HexUtil.toHex(new Ripemd160Digest().computeHash(b("abc"))));
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
            HexUtil.toHex(new Sha1Hash(b("key")).computeHash(b("The quick brown fox jumps over the lazy dog"))));
    }

    @Test
    void digestHolderFingerprintsItsSource() {
        DigestHolder h = new DigestHolder();
        h.source = new ByteSource() {
            public long length() { return 3; }
            public void flush() { }
            public byte[] getData() { return b("abc"); }
        };
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", h.getSha1());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", h.getMd5());
    }
}
