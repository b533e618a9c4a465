/*
 * Models a two-way ASN.1 choice between a certificate and an extended certificate. decode picks
 * the alternative from the tag at the current offset, hands parsing to it and then mirrors its
 * position, length and empty flag. encode writes whichever alternative is set.
 */
package DraleNix;

class CertificateChoice extends AsnElement {
    /**
     * Error code reported when none of the choices is set.
     */
    public static final int errorCode = 226;

    CertificateAsn certificate = null;
    ExtendedCertificateAsn extendedCertificate = null;

    //identify if this choice item has been instantiated
    private boolean decoded = false;

    public CertificateChoice() {
    }

    @Override
    public void encode(AsnEncoder enc) throws DecodeException {
        if (certificate == null && extendedCertificate == null) {
            throw new DecodeException(errorCode,
                                      "None of the choices were specified in ExtendedCertificateOrCertificate.");
        }

        // If both are set, the certificate wins and the extended certificate is not written.
        if (certificate != null) {
            certificate.encode(enc);
        } else if (extendedCertificate != null) {
            extendedCertificate.encode(enc);
        }
    }

    @Override
    public int decode(byte[] data, int p) {
        //nothing is decoded for an empty element
        if (empty) {
            return p;
        }

        // The alternative is chosen only on the first decode; later calls reuse it and skip the
        // tag check.
        if (!decoded) {
            certificate = null;
            extendedCertificate = null;
            if (p >= data.length) { //no data left
                return p;
            }

            // 0xa0 is the context-specific constructed [0] tag and selects the extended
            // certificate; 0x30, the SEQUENCE tag, selects a plain certificate.
            if (tagAt(data, p) == 0xa0) {//is a choice
                extendedCertificate = new ExtendedCertificateAsn();
                decoded = true;
            } else if (tagAt(data, p) == 0x30) {//is a choice
                certificate = new CertificateAsn();
                decoded = true;
            } else {
                throw new DecodeException(222,
                                          "Unrecognized ASN type found in ExtendedCertificateOrCertificate.");
            }
        }

        if (extendedCertificate != null) {
            p = extendedCertificate.decode(data, p);

            // Copying these makes this wrapper report the same span as the chosen alternative.
            position = extendedCertificate.position;
            contentLength = extendedCertificate.contentLength;
            empty = extendedCertificate.empty;
        } else if (certificate != null) {
            p = certificate.decode(data, p);

            position = certificate.position;
            contentLength = certificate.contentLength;
            empty = certificate.empty;
        }

        return p;
    }
}
