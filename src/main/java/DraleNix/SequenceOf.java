package DraleNix;

class SequenceOf extends AsnSetOf {
}
