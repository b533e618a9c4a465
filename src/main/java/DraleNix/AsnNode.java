package DraleNix;

class AsnNode extends AsnElement {
}
