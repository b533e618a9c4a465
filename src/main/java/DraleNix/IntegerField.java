/*
 * Holds a signed big-endian integer of at most four bytes, decoded from data and written back
 * under tag 2.
 */
package DraleNix;

class IntegerField extends EncodedField {
    private final static int MAX_LENGTH = 4;

    int value;

    public IntegerField() {
		tag = 2;
	}

	@Override
	public void writeTo(PacketWriter out) throws DecodeException {
		out.writeInteger(value, tag);
	}

	@Override
	protected void decodeValue() {
		if (length > MAX_LENGTH)
			throw new DecodeException(446, "Error decoding.");
		// sign-extend from the first byte
		value = (data[0] & 0x80) != 0 ? -1 : 0;
		// Bytes FF 7F start at -1, stay -1, then give -129.
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (data[i] & 0xff);
		}
	}
}
