package DraleNix;

class Asn1Writer extends AsnEncoder {
}
