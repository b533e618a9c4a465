package DraleNix;

class DerOutput extends AsnEncoder {
}
