package DraleNix;

class CipherUtil {
    /** Enciphers the (already chained) blocks of buffer in place. */
    static void processCbc(byte[] buffer, DesKeyState state) throws Exception {
        state.cipher.doFinal(buffer, 0, buffer.length, buffer, 0);
    }
}
