/*
 * Encoded element built from a given byte array, or left without one.
 */
package DraleNix;

class BytesBackedElement extends EncodedElement {
    public BytesBackedElement(byte[] bytes) {
        super(bytes);
    }

    public BytesBackedElement() {
    }
}
