package DraleNix;

import org.bouncycastle.crypto.engines.ChaChaEngine;
import org.bouncycastle.util.Pack;

/** ChaCha20 state set-up and key stream (block function from Bouncy Castle). */
class CipherCore {
    static void setupState(int[] state, byte[] key, byte[] iv, long counter) {
        byte[] sigma = ByteUtil.toBytes(key.length == 16 ? "expand 16-byte k" : "expand 32-byte k");
        Pack.littleEndianToInt(sigma, 0, state, 0, 4);
        Pack.littleEndianToInt(key, 0, state, 4, 4);
        Pack.littleEndianToInt(key, key.length - 16, state, 8, 4);
        if (iv.length == 12) {
            state[12] = (int) counter;
            Pack.littleEndianToInt(iv, 0, state, 13, 3);
        } else {
            state[12] = (int) counter;
            state[13] = (int) (counter >>> 32);
            Pack.littleEndianToInt(iv, 0, state, 14, 2);
        }
    }

    /** XORs key stream into buf, starting at offset within the current 64-byte block. */
    static void computeBlock(byte[] buf, int[] state, int[] work, byte[] keyStream, int offset) {
        for (int i = 0; i < buf.length; i++) {
            int p = (offset + i) % 64;
            if (p == 0) {
                ChaChaEngine.chachaCore(20, state, work);
                Pack.intToLittleEndian(work, keyStream, 0);
                state[12]++;
            }
            buf[i] ^= keyStream[p];
        }
    }
}
