package DraleNix;

/** An element addressed by its identifier (tag) octet. */
class DerValue extends AsnElement {
    int identifier;
}
