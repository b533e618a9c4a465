package DraleNix;

import org.bouncycastle.crypto.engines.ISAACEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/** ISAAC random numbers (Bouncy Castle's ISAAC key stream). */
class CipherRandom {
    private final ISAACEngine engine = new ISAACEngine();

    public void setSeed(byte[] seed) {
        engine.init(true, new KeyParameter(seed));
    }

    public void nextBytes(byte[] b) {
        engine.processBytes(new byte[b.length], 0, b.length, b, 0);
    }

    public int nextInt() {
        byte[] b = new byte[4];
        nextBytes(b);
        return ArrayUtil.toInt(b, 0, 4);
    }
}
