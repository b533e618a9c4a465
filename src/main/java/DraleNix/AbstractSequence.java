package DraleNix;

class AbstractSequence extends AsnSetOf {
}
