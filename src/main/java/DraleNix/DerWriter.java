package DraleNix;

class DerWriter extends AsnEncoder {
}
