package DraleNix;

class Asn1Element extends AsnElement {
}
