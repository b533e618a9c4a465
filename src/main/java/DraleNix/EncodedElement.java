package DraleNix;

class EncodedElement extends AsnElement {
    EncodedElement() {
    }

    EncodedElement(byte[] bytes) {
        decode(bytes);
    }
}
