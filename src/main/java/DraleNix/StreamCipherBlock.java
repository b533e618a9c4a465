/*
 * Produces stream cipher keystream in 64-byte blocks: the constructor seeds a 16-word state from
 * the key, iv and starting counter, and processBlock has CipherCore.computeBlock fill the
 * inherited buffer.
 */
package DraleNix;

class StreamCipherBlock extends StreamCipherBase {

    private int[] state = new int[16], work = new int[16];

    private byte[] keyStreamBlock = new byte[64];

    private int blockOffset = 0;

    StreamCipherBlock(byte[] key, byte[] iv, int mode, int flags, long ic) {
        super(iv, 64, 64, mode, flags);
        CipherCore.setupState(state, key, iv, ic);

        this.active = true;
        this.streamMode = true;
        this.seeded = true;
    }

    @Override
    protected void processBlock() throws Exception  {
        CipherCore.computeBlock(buffer, state, work, keyStreamBlock, blockOffset);
        // Advances by the buffer length and wraps at 64, tracking the position within the
        // keystream block.
        blockOffset += buffer.length;
        blockOffset %= 64;
    }
}
