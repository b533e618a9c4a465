/*
 * Growable stack of ints backed by an array that starts with 16 slots.
 */
package DraleNix;

class IntStack {
    private int[] buffer;
    private int cap;
    private int len;

    public IntStack() {
        buffer = new int[16];
        cap = 16;
        len = 0;
    }

    public void clear() {
        len = 0;
    }

    public void push(int elem) {
        buffer[len++] = elem;
        // Doubling right after the push that fills the array keeps a free slot for the next push;
        // the sixteenth push grows 16 slots to 32.
        if (len == cap) {
            cap *= 2;
            int[] nbuf = new int[cap];
            System.arraycopy(buffer, 0, nbuf, 0, len);
            buffer = nbuf;
        }
    }

    public int pop() {
        return buffer[--len];
    }

    public int peek() {
        return buffer[len - 1];
    }

    public int size() {
        return len;
    }
}
