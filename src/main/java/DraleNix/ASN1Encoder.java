package DraleNix;

class ASN1Encoder extends AsnEncoder {
}
