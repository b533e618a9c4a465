/*
 * Reversible in-place byte transform: encrypting adds to each byte the ciphertext byte a fixed
 * distance back, and decrypting subtracts it again. The distance and a rolling window of the
 * latest ciphertext bytes persist between transform calls. A stream must therefore be processed in
 * order with the same offset on both sides. reset clears only the window and leaves the offset as
 * it is.
 */
package DraleNix;

class ShiftDiffCipher implements ByteTransform {
    /**
     * Distance back, from 1 to 256. get/setOffsetBytes store it as offset minus one in a single
     * unsigned byte, so the default of 1 is stored as 0.
     */
    int offset = 1;
    /**
     * Only the first offset bytes are used, and state[0] holds the oldest carried ciphertext byte.
     */
    byte[] state = new byte[256];

    private void resetState() {
        for (int i = 0; i < 256; i++) {
            state[i] = 0;
        }
    }

    @Override
    public void reset() {
        resetState();
    }

    @Override
    public int transform(byte[] data, int length, boolean decrypt) {
        if (decrypt) {
            decryptBytes(state, offset, data, length);
        } else {
            encryptBytes(state, offset, data, length);
        }
        return length;
    }

    @Override
    public byte[] getOffsetBytes() {
        byte[] result = new byte[1];
        result[0] = (byte) (offset - 1);
        return result;
    }

    @Override
    public void setOffsetBytes(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            offset = 1 + (bytes[0] & 0xff);
        }
    }

    // Each byte is stored as the difference to the ciphertext byte "offset" positions earlier;
    // the last "offset" ciphertext bytes are carried over in state for the next call.
    private static void decryptBytes(byte[] state, int offset, byte[] data, int length) {
        byte[] buffer = new byte[256];
        copyBytes(buffer, 0, state, 0, offset);
        int pos = 0;
        int idx = 0;
        while (idx < length) {
            pos = 0;
            for (; pos < offset && idx < length; idx++, pos++) {
                byte current = data[idx];
                data[idx] = (byte) (current - buffer[pos]);
                buffer[pos] = current;
            }
        }
        // pos is how many bytes the last pass filled, which is also where the oldest byte sits;
        // after a full pass the buffer is already in order. For example, offset 3 and length 5 end
        // with pos 2, so state becomes buffer[2], buffer[0], buffer[1].
        if (pos == offset) {
            pos = 0;
        }
        copyBytes(state, 0, buffer, pos, offset - pos);
        copyBytes(state, offset - pos, buffer, 0, pos);
    }

    private static void copyBytes(byte[] dst, int dstPos, byte[] src, int srcPos, int count) {
        for (int k = 0; k < count; k++) {
            dst[dstPos + k] = src[srcPos + k];
        }
    }

    private static void encryptBytes(byte[] state, int offset, byte[] data, int length) {
        byte[] buffer = new byte[256];
        int pos = 0;
        copyBytes(buffer, 0, state, 0, offset);
        int idx = 0;
        while (idx < length) {
            pos = 0;
            for (; pos < offset && idx < length; idx++, pos++) {
                buffer[pos] = data[idx] = (byte) (buffer[pos] + data[idx] & 0xff);
            }
        }
        if (pos == offset) {
            pos = 0;
        }
        copyBytes(state, 0, buffer, pos, offset - pos);
        copyBytes(state, offset - pos, buffer, 0, pos);
    }
}
