package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class CipherAdapterTest {
    static final byte[] KEY = HexUtil.decode("000102030405060708090a0b0c0d0e0f");
    static final byte[] IV = HexUtil.decode("0f0e0d0c0b0a09080706050403020100");
    static final byte[] TEXT = "hello world, this is AES".getBytes(StandardCharsets.US_ASCII);

    static CipherAdapter aes(String mode, String padding) {
        CipherAdapter c = new CipherAdapter();
        c.setKey(KEY);
        c.setIv(IV);
        c.setModeName(mode);
        c.setPaddingName(padding);
        return c;
    }

    @Test
    void blockModesMatchFips197AndOpenssl() {
        CipherAdapter ecb = aes("ECB", "NONE");
        assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a",
            HexUtil.toHex(ecb.encryptBlock(HexUtil.decode("00112233445566778899aabbccddeeff"), true)));
        CipherAdapter cbc = aes("CBC", "PKCS7");
        byte[] part = cbc.encryptBlock(ByteUtil.copyRange(TEXT, 0, 10), false);
        byte[] rest = cbc.encryptBlock(ByteUtil.copyRange(TEXT, 10, 14), true);
        assertEquals("93a47b69a0ffe727967070ea91051aa9f2a841befdf5d97675e9a45f4d497972", HexUtil.toHex(part) + HexUtil.toHex(rest));
        assertEquals(java.util.Base64.getEncoder().encodeToString(HexUtil.decode(
            "93a47b69a0ffe727967070ea91051aa9f2a841befdf5d97675e9a45f4d497972")), aes("CBC", "PKCS7").transformText(new String(TEXT)));
        assertEquals("48cc95fedb6c2c87767398f04cdaf1033486cdd6551f2517", HexUtil.toHex(aes("CTR", "PKCS7").encryptBlock(TEXT, true)));
    }

    @Test
    void paddingsAndModesRoundTrip() {
        for (String[] mp : new String[][] {{"CBC", "ANSIX923"}, {"CBC", "ISO10126"}, {"ECB", "ZEROS"}, {"CTS", "NONE"},
            {"8CFB", "NONE"}, {"8OFB", "NONE"}, {"OFB", "NONE"}, {"GCM", "NONE"}}) {
            byte[] ct = aes(mp[0], mp[1]).encryptBlock(TEXT, true);
            byte[] pt = aes(mp[0], mp[1]).decryptBlock(ct, true);
            if (mp[1].equals("ZEROS")) pt = ByteUtil.copyRange(pt, 0, TEXT.length);
            assertArrayEquals(TEXT, pt, mp[0] + "/" + mp[1]);
        }
        assertThrows(RuntimeWrapper.class, () -> aes("ECB", "NONE").encryptBlock(TEXT, true));
        assertThrows(RuntimeWrapper.class, () -> aes("XTS", "NONE"));
    }

    @Test
    void encryptsWithAFreshIvWhenNoneIsSet() {
        CipherAdapter c = new CipherAdapter();
        c.setKey(KEY);
        c.setModeName("GCM");
        byte[] first = c.encryptBlock(TEXT, true);
        CipherAdapter d = aes("GCM", "NONE");
        d.setIv(c.getIv());
        assertFalse(java.util.Arrays.equals(first, c.encryptBlock(TEXT, true)));
        assertArrayEquals(TEXT, d.decryptBlock(first, true));
    }

    @Test
    void streamsAndSaltText() {
        CipherAdapter c = aes("CBC", "PKCS7");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        c.setInput(new ByteArrayInputStream(TEXT));
        c.setOutput(out);
        c.finishStream();
        assertEquals("93a47b69a0ffe727967070ea91051aa9f2a841befdf5d97675e9a45f4d497972", HexUtil.toHex(out.toByteArray()));
        c.setEncodingName("hex");
        c.setSaltText("abcd");
        assertArrayEquals(IV, c.getIv());
        assertArrayEquals(HexUtil.decode("abcd"), c.getSalt());
    }
}
