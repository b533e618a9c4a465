package DraleNix;

import java.nio.charset.StandardCharsets;

/** A character string element (UTF8String, IA5String, PrintableString, times ...). */
class Asn1String extends AsnElement {
    private String value = "";

    Asn1String() {
    }

    Asn1String(String value) {
        this.value = value;
    }

    protected void decodeValue() {
        value = tag == 0x1e ? new String(content, StandardCharsets.UTF_16BE) : new String(content, StandardCharsets.UTF_8);
    }

    public String getValue() {
        return value;
    }
}
