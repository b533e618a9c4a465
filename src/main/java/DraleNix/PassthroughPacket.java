/*
 * An encoded field with tag 48 that serializes a name, a seed and an optional payload into one
 * sequence, built in a separate writer and then copied raw into the output.
 */
package DraleNix;

class PassthroughPacket extends EncodedField {
	String name;
	byte[] seed;
	byte[] payload;

	public PassthroughPacket() {
		super();
		super.tag = 48;
	}

	@Override
	public void writeTo(PacketWriter out)
			throws EncodingException {
		boolean hasPayload = payload != null && payload.length > 0;
		int hasPayloadFlag = hasPayload ? 1 : 0;

		PacketWriter o = new PacketWriter();
		o.beginSequence();
		// Flag 1 tells the reader a payload follows; 0 means it was null or empty.
		o.writeInteger(hasPayloadFlag);
		o.beginSequence();
		o.writeString(this.name);
		o.endSequence();
		o.beginTagged(4);
		o.writeBytes(seed, 4);
		o.endTagged();

		// the payload is only written when present
		if (hasPayload) {
			o.writeBytes(payload, 129);
		}
		o.endSequence();
		out.writeRaw(o.toByteArray());
	}
}
