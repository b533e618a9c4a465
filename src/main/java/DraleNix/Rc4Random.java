package DraleNix;

/** RC4 key stream as random bytes; own code because the S-box must be readable (RC4SArray). */
class Rc4Random {
    private final int[] s = new int[256];
    private int i;
    private int j;

    public void setKey(byte[] key) {
        for (int k = 0; k < 256; k++) s[k] = k;
        for (int k = 0, m = 0; k < 256; k++) {
            m = (m + s[k] + key[k % key.length]) & 0xff;
            int t = s[k]; s[k] = s[m]; s[m] = t;
        }
        i = 0;
        j = 0;
    }

    public void nextBytes(byte[] b) {
        for (int k = 0; k < b.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            b[k] = (byte) s[(s[i] + s[j]) & 0xff];
        }
    }

    public int[] getState() {
        return s.clone();
    }
}
