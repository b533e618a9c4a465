package DraleNix;

class SignatureParamsDecoder extends Asn1Element {

	AlgorithmId reader = new AlgorithmId();
	public Asn1Element nested = new Asn1Element();

	private boolean sawParams = false;

	public SignatureParamsDecoder() {
		super();
		tag = 48;
		nested.setOptional(false);
		nested.setPresent(true);
	}

	@Override
	public void encodeTo(Asn1Writer asn) throws DecodeException {
		Asn1Writer output = new Asn1Writer();
		reader.encodeTo(output);
		if (nested.isPresent()) {
			nested.encodeTo(output);
		}
		output.wrapWithTag(tag);
		asn.write(output.toByteArray());
	}

	@Override
	protected int decodeFrom(byte[] arrayOfByte, int i) {
		int j = i;
		j = reader.decode(arrayOfByte, j);
		if (!reader.decoded) {
			return j;
		}

		// and we've got no more data, get out now too
		if (indefiniteLength && (j + 1 >= arrayOfByte.length)) {
			return j;
		}

		// if we haven't checked the parameters and such
		if (!sawParams) {
			int left = reader.headerLength + reader.contentLength;
			checkParams(left, arrayOfByte, j);
		}

		if (nested.isPresent()) {

			if (reader.algorithmOid.equals("1.2.840.113549.1.1.10")) { // PSS
				nested = new PssParameters();
			}

			j = nested.decode(arrayOfByte, j);
			if (!nested.decoded) {
				return j;
			}
			nested.afterDecode();
		} 

		j = finishDecode(arrayOfByte, j);

		return j;

	}

	protected void checkParams(int left, byte[] data, int offset) {
		if (indefiniteLength) {
			if ((readByte(data, offset) == 0) && (readByte(data, offset + 1) == 0)) {
				nested.setPresent(false);
			}
		} else {
			// if we don't have any more bytes then don't look for a tag in it
			if (left >= contentLength) {
				nested.setPresent(false);
			}
		}
		sawParams = true;
	}
}
