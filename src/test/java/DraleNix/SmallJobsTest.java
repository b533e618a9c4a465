package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SmallJobsTest {
    @Test
    void deltaFilterRoundTripsIncludingLongDistances() {
        ShiftDiffCipher c = new ShiftDiffCipher();
        c.setOffsetBytes(new byte[] {0});
        byte[] d = {1, 2, 3, 4, 5};
        c.transform(d, 5, true);
        assertArrayEquals(new byte[] {1, 1, 1, 1, 1}, d);
        c.reset();
        c.transform(d, 5, false);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, d);
        c.setOffsetBytes(new byte[] {(byte) 199}); // distance 200
        assertEquals((byte) 199, c.getOffsetBytes()[0]);
        byte[] big = new byte[500];
        for (int i = 0; i < big.length; i++) big[i] = (byte) (i * 7);
        byte[] copy = big.clone();
        c.reset();
        c.transform(big, big.length, true);
        c.reset();
        c.transform(big, big.length, false);
        assertArrayEquals(copy, big);
    }

    @Test
    void saslPlainCredential() {
        KeyComposer k = new KeyComposer();
        k.encodingMode = 1;
        assertEquals("AHRpbQB0YW5zdGFhZnRhbnN0YWFm", k.compose("tim", "tanstaaftanstaaf", ""));
        k.encodingMode = -1;
        assertEquals("z\0u\0p", k.compose("u", "p", "z"));
    }

    static List<Integer> sieve(int from, int to) throws Exception {
        PrimeSieve s = new PrimeSieve(BigInteger.valueOf(from), BigInteger.valueOf(to), BigInteger.TWO);
        List<Integer> r = new ArrayList<>();
        for (BigInteger p = s.next(); p != null; p = s.next()) r.add(p.intValue());
        return r;
    }

    @Test
    void primeSieveCandidates() throws Exception {
        assertEquals(List.of(3, 5, 7, 11, 13, 17, 19, 23, 29, 31), sieve(3, 31));
        assertEquals(List.of(101, 103, 107, 109, 113, 127, 131, 137, 139, 149, 151, 157, 163, 167, 173, 179, 181), sieve(101, 189));
        BigInteger end = BigInteger.ONE.shiftLeft(32).add(BigInteger.ONE); // 2^31 candidates
        assertEquals(BigInteger.valueOf(3), new PrimeSieve(BigInteger.valueOf(3), end, BigInteger.TWO).next());
    }

    @Test
    void bitReaderLsbFirst() {
        BitReader r = new BitReader();
        r.setData(new byte[] {(byte) 0xa5, 0x0f, 0x33}, 0, 3);
        assertEquals(5, r.tryReadBits(3));
        assertEquals(20, r.tryReadBits(5));
        assertEquals(15, r.tryReadBits(8));
        assertEquals(51, r.tryReadBits(8));
        assertEquals(-1, r.tryReadBits(1));
        assertThrows(CryptoException.class, () -> r.setData(new byte[2], 1, 5));
    }

    public static class Provider {
        public List getHashAlgorithms() { return List.of("SHA256"); }
        public Object getHashAlgorithm(String name) { return new HashAlgorithm(name, null); }
        public Object getTLSHashAlgorithm(String name) { return new Md5Hash(); }
    }

    @Test
    void asymmetricFactoryAndReflectiveProvider() throws Exception {
        AsymmetricAlgorithm rsa = AsymmetricAlgorithm.getInstance();
        assertTrue(rsa instanceof RsaAlgorithm);
        rsa.setStrength(2048);
        assertThrows(CryptoException.class, () -> rsa.setStrength(100));
        Exception e = assertThrows(Exception.class, () -> AsymmetricAlgorithm.getInstance("X"));
        assertEquals("Cryptographic algorithm X is not supported.", e.getMessage());
        ReflectiveCryptoProvider p = new ReflectiveCryptoProvider(Provider.class.getName());
        assertEquals(List.of("SHA256"), p.getHashAlgorithms());
        assertEquals(List.of("SHA256"), p.getTlsHashAlgorithms());
        assertTrue(p.getTlsHashAlgorithm("SHA1") instanceof Md5Hash);
        assertThrows(CryptoException.class, p::getSymmetricAlgorithms);
    }
}
