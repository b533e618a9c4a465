package DraleNix;

class Element extends AsnElement {
}
