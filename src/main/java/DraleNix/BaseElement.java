package DraleNix;

class BaseElement extends AsnElement {
}
