/*
 * Encodes and decodes one DER name entry whose low four tag bits choose its form: otherName (0,
 * decode only), text (1, 2, 6) or a four-byte dotted address (7). The text is held in value, and
 * decodedTag records the chosen form. decodeValue hands parsing to a helper DerValue, then copies
 * the helper's content position before finishing.
 */
package DraleNix;

class SubjectAltNameExtension extends DerValue {
    public SubjectAltNameExtension() {
        // The low four bits are 0 here, so encodeValue throws unless identifier is first set to a
        // supported form.
        identifier = 160;
    }

    String value = "";
    int decodedTag = 0;

    @Override
    public void encodeValue(DerWriter out) throws DecodeException {
        DerWriter encoded = new DerWriter();
        encoded.writeTag(identifier);
        decodedTag = (identifier & 15);
        // decodedTag is set before the switch, so it changes even when the form is unsupported.
        // For form 7 each part keeps only its low 8 bits, so a part of 300 is written as 44.
        // Non-numeric parts throw NumberFormatException.
        switch (identifier & 15) {
            case 1:
            case 2:
            case 6:
                byte[] raw = TextUtil.getBytes(value);
                encoded.writeBytes(raw);
                break;
            case 7:
                String[] parts = TextUtil.split(value, ".");
                if (parts.length != 4) {
                    throw new DecodeException(value + " not supported");
                }
                byte[] bytes = new byte[4];
                bytes[0] = (byte) (Integer.parseInt(parts[0]) & 255);
                bytes[1] = (byte) (Integer.parseInt(parts[1]) & 255);
                bytes[2] = (byte) (Integer.parseInt(parts[2]) & 255);
                bytes[3] = (byte) (Integer.parseInt(parts[3]) & 255);
                encoded.writeBytes(bytes);
                break;
            default:
                throw new DecodeException("SubjectAltName:" + identifier + " not supported.");
        }
        out.write(encoded.toByteArray());
    }

    @Override
    public int decodeValue(byte[] data, int offset) {
        // With nothing left to read, returns offset unchanged and consumes no bytes.
        if (offset >= data.length) {
            return offset;
        }
        int start = offset;
        DerValue tag = null;
        int tagType = (readTag(data, offset) & 15);
        decodedTag = tagType;
        switch (tagType) {
            case 0:
                tag = new OtherName();
                break;
            case 1:
                tag = new DefaultSqlType();
                break;
            case 2:
                tag = new DefaultSqlType();
                break;
            case 6:
                tag = new DefaultSqlType();
                break;
            case 7:
                tag = new OctetStringValue();
                break;
            default:
                throw new DecodeException(446, "Error decoding.");
        }
        // Keeps bit 0x80 plus the form and drops the other tag bits, so a read tag of 0xA7 becomes
        // 0x87.
        identifier = tagType | 128;
        tag.setTag(readTag(data, offset));
        int end = tag.decodeValue(data, offset);
        // Returning start signals that nothing was consumed when the helper could not decode.
        if (!tag.decoded) {
            return start;
        }
        // otherName carrying a user principal name
        if (tagType == 0 && ((OtherName) tag).typeId.oid.equals("1.3.6.1.4.1.311.20.2.3")) {
            byte[] bytes = ((OtherName) tag).value.inner.content;
            int length;
            // Stops at the first zero byte or at the end, so a zero byte and everything after it
            // are dropped.
            for (length = 0; length < bytes.length && bytes[length] != 0; length++) {
            }
            this.value = TextUtil.decodeString(bytes, 0, length);
        } else if (tagType == 7) {
            if (tag.content.length != 4) {
                throw new DecodeException(446, "Error decoding.");
            }
            // Each byte is read unsigned, so a byte of 0xC8 prints as 200, not -56.
            this.value = (tag.content[0] & 255) + "." + (tag.content[1] & 255) + "." + (tag.content[2] & 255) + "." + (tag.content[3] & 255);
        } else {
            this.value = TextUtil.getString(tag.content);
        }
        this.valueOffset = tag.valueOffset;
        this.valueLength = tag.valueLength;
        return finishDecode(data, end);
    }
}
