package DraleNix;

/** RSASSA-PSS-params (SEQUENCE), kept as encoded. */
class PssParameters extends Asn1Element {
    PssParameters() {
        tag = 0x30;
    }
}
