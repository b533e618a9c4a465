package DraleNix;

class SignatureParamsDecoder extends Asn1Element {

	AlgorithmId algorithm = new AlgorithmId();
	public Asn1Element nested = new Asn1Element();

	private boolean sawParams = false;

	public SignatureParamsDecoder() {
		super();
		// Tag 48 (0x30) is the ASN.1 SEQUENCE tag that encloses the algorithm and its parameters.
		tag = 48;
		// The parameters are assumed present until checkParams finds no bytes left for them.
		nested.setOptional(false);
		nested.setPresent(true);
	}

	@Override
	public void encodeTo(Asn1Writer asn) throws DecodeException {
		Asn1Writer output = new Asn1Writer();
		algorithm.encodeTo(output);
		// Parameters found absent while decoding are also left out when encoding again.
		if (nested.isPresent()) {
			nested.encodeTo(output);
		}
		output.wrapWithTag(tag);
		asn.write(output.toByteArray());
	}

	@Override
	protected int decodeFrom(byte[] data, int offset) {
		int pos = algorithm.decode(data, offset);
		// When the algorithm identifier could not be fully decoded, decoding stops at the position
		// reached.
		if (!algorithm.decoded) {
			return pos;
		}

		// and we've got no more data, get out now too
		if (indefiniteLength && (pos + 1 >= data.length)) {
			return pos;
		}

		// if we haven't checked the parameters and such
		if (!sawParams) {
			// This is the number of bytes the algorithm identifier used. If it covers the whole
			// content, there are no parameters.
			int left = algorithm.headerLength + algorithm.contentLength;
			checkParams(left, data, pos);
		}

		if (nested.isPresent()) {

			// For the RSASSA-PSS identifier, nested is replaced by a PssParameters before
			// decoding, so anything set on the previous object is lost.
			if (algorithm.algorithmOid.equals("1.2.840.113549.1.1.10")) { // PSS
				nested = new PssParameters();
			}

			pos = nested.decode(data, pos);
			if (!nested.decoded) {
				return pos;
			}
			nested.afterDecode();
		} 

		return finishDecode(data, pos);

	}

	protected void checkParams(int left, byte[] data, int offset) {
		if (indefiniteLength) {
			// In indefinite-length form, two zero bytes are the end-of-contents marker, meaning no
			// parameters follow.
			if ((readByte(data, offset) == 0) && (readByte(data, offset + 1) == 0)) {
				nested.setPresent(false);
			}
		} else {
			// if we don't have any more bytes then don't look for a tag in it
			if (left >= contentLength) {
				nested.setPresent(false);
			}
		}
		// This is set so that presence is checked only once, even if decodeFrom runs again.
		sawParams = true;
	}
}
