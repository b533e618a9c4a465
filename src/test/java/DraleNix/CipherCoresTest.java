package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class CipherCoresTest {
    static byte[] h(String hex) {
        return HexUtil.decode(hex);
    }

    @Test
    void ideaEcbAndCfbRoundTrip() throws Exception {
        byte[] key = h("00010002000300040005000600070008"), out = new byte[8];
        new IdeaCipher(key, null, 1, 0, 0).update(h("0000000100020003"), 0, 8, out, 0);
        assertEquals("11fbed2b01986de5", HexUtil.toHex(out));
        byte[] iv = h("0102030405060708"), pt = "sixteen bytes!!!".getBytes(StandardCharsets.US_ASCII);
        byte[] ct = new byte[16], back = new byte[16];
        new IdeaCipher(key, iv, 3, 0, 0).update(pt, 0, 16, ct, 0);
        IdeaCipher dec = new IdeaCipher(key, iv, 3, 0, 0);
        dec.setEncrypting(false);
        dec.update(ct, 0, 16, back, 0);
        assertArrayEquals(pt, back);
    }

    @Test
    void cfbAndOfbKeepTheirPlaceInsideABlockBetweenCalls() throws Exception {
        byte[] pt = new byte[32], idea = new byte[32], des = new byte[32];
        for (int i = 0; i < 32; i++) pt[i] = (byte) i;
        IdeaCipher c = new IdeaCipher(h("00010002000300040005000600070008"), h("0102030405060708"), 3, 0, 0);
        c.update(pt, 0, 13, idea, 0);
        c.update(pt, 13, 19, idea, 13);
        // python cryptography IDEA CFB; openssl enc -des-ofb
        assertEquals("540f5de91cc7feb66657a8db7039239a466fe3d5a5b11eea8600d66f6c0ba825", HexUtil.toHex(idea));
        DesCbcBlockCipher d = new DesCbcBlockCipher(h("0123456789abcdef"), h("1234567890abcdef"), 4, 0);
        d.processBytes(pt, 0, 13, des, 0);
        d.processBytes(pt, 13, 19, des, 13);
        assertEquals("bd67176aaa824822559e605b4b8b56104b133bd0502382f460e1609671b86cbc", HexUtil.toHex(des));
    }

    @Test
    void desCbcMatchesOpenssl() throws Exception {
        byte[] pt = "Now is the time for all ".getBytes(StandardCharsets.US_ASCII), out = new byte[24];
        DesCbcBlockCipher c = new DesCbcBlockCipher(h("0123456789abcdef"), h("1234567890abcdef"), 2, 0);
        assertEquals(24, c.processBytes(pt, 0, 24, out, 0));
        assertEquals("e5c7cdde872bf27c43e934008c389c0f683788499a7c05f6", HexUtil.toHex(out));
        // openssl enc -des-cbc: with PKCS#5 padding
        byte[] all = new DesCbcBlockCipher(h("0123456789abcdef"), h("1234567890abcdef"), 2, 0).finish(pt, 0, 24);
        assertEquals("e5c7cdde872bf27c43e934008c389c0f683788499a7c05f662c16a27e4fcf277", HexUtil.toHex(all));
    }

    @Test
    void chacha20Rfc7539Section242() throws Exception {
        byte[] key = new byte[32];
        for (int i = 0; i < 32; i++) key[i] = (byte) i;
        byte[] pt = ("Ladies and Gentlemen of the class of '99: If I could offer you only one tip for the future, "
            + "sunscreen would be it.").getBytes(StandardCharsets.US_ASCII);
        StreamCipherBlock c = new StreamCipherBlock(key, h("000000000000004a00000000"), 2, 0, 1);
        byte[] out = new byte[pt.length];
        c.processBytes(pt, 0, 10, out, 0); // split mid-block
        c.processBytes(pt, 10, pt.length - 10, out, 10);
        String hex = HexUtil.toHex(out);
        assertTrue(hex.startsWith("6e2e359a2568f98041ba0728dd0d6981e97e7aec1d4360c20a27afccfd9fae0b"), hex);
        assertTrue(hex.endsWith("5af90bbf74a35be6b40b8eedf2785e42874d"), hex);
    }
}
