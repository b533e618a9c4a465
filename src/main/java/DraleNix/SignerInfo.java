package DraleNix;

/** A PKCS#7 SignerInfo (SEQUENCE), kept as encoded. */
class SignerInfo extends Element {
    SignerInfo() {
        tag = 0x30;
    }
}
