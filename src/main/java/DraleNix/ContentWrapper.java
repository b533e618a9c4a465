package DraleNix;

/** The [0] EXPLICIT content of a ContentInfo: a SignedData or another element. */
class ContentWrapper extends AsnElement {
    Object value;
}
