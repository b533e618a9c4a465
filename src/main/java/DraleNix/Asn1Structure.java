package DraleNix;

class Asn1Structure extends AsnElement {
}
