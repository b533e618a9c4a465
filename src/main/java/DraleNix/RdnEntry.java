package DraleNix;

/** AttributeTypeAndValue (SEQUENCE), kept as encoded. */
class RdnEntry extends AsnNode {
    RdnEntry() {
        tag = 0x30;
    }
}
