package DraleNix;

class BerBuffer extends AsnEncoder {
}
