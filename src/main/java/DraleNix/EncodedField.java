package DraleNix;

class EncodedField extends AsnElement {
}
