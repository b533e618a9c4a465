package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class RandomGeneratorTest {
    static RandomGenerator gen(int algorithm, String seed) {
        RandomGenerator g = new RandomGenerator(null, null);
        g.setAlgorithm(algorithm);
        if (seed != null) g.setSeed(seed.getBytes(StandardCharsets.US_ASCII));
        return g;
    }

    @Test
    void javaRandomWithNumericSeedIsBoundedUnsigned() {
        RandomGenerator g = gen(2, "42");
        g.generateInt();
        assertEquals(61, g.getValue()); // new Random(42).nextInt() = -1170105035, unsigned % 100
    }

    @Test
    void rc4KeyStreamAndSBox() {
        RandomGenerator g = gen(4, "Key");
        g.setRandBytesLength(10);
        g.generateBytes();
        assertEquals("eb9f7781b734ca72a719", HexUtil.toHex(g.getRandomBytes()));
        assertEquals(512, g.config("RC4SArray").length());
    }

    @Test
    void isaacAndSecureRandomAndErrors() {
        RandomGenerator a = gen(0, "seed"), b = gen(0, "seed");
        a.generateBytes();
        b.generateBytes();
        assertArrayEquals(a.getRandomBytes(), b.getRandomBytes());
        assertEquals(16, a.getRandomBytes().length);
        RandomGenerator s = gen(3, null);
        s.setRandBytesLength(8);
        s.generateBytes();
        assertEquals(8, s.getRandomBytes().length);
        s.setMin(5);
        s.setMax(7);
        s.generateInt();
        assertTrue(s.getValue() >= 5 && s.getValue() < 7);
        assertThrows(BitStreamException.class, () -> gen(1, null).generateBytes());
        RandomGenerator m = gen(2, null);
        m.setMin(100);
        assertThrows(BitStreamException.class, m::generateInt);
    }
}
