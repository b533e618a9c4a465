package DraleNix;

import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/** IDEA through Bouncy Castle; the 52-slot schedule carries the 128-bit key in its first 8 slots. */
class IdeaKeys {
    static void expandBlockKey(byte[] key, short[] schedule) {
        for (int i = 0; i < 8; i++) schedule[i] = (short) (((key[2 * i] & 0xff) << 8) | (key[2 * i + 1] & 0xff));
    }

    static void expandStreamKey(byte[] key, short[] schedule) {
        expandBlockKey(key, schedule);
    }

    static void processBlock(byte[] block, short[] schedule) {
        byte[] key = new byte[16];
        for (int i = 0; i < 8; i++) {
            key[2 * i] = (byte) (schedule[i] >> 8);
            key[2 * i + 1] = (byte) schedule[i];
        }
        IDEAEngine engine = new IDEAEngine();
        engine.init(true, new KeyParameter(key));
        engine.processBlock(block, 0, block, 0);
    }
}
