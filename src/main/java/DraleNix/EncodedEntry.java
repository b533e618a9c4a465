package DraleNix;

import java.util.Vector;

class EncodedEntry {
	public int version;
	public String subject;
	public String thumbprint;
	public String issuer;
	public String alias;
	public Vector recipients = new Vector();
	public Vector recipientNames = new Vector();
	public byte[] rawBytes;
	public byte[] payload;

	public void parse(byte[] packed) throws EncodingException {
		Asn1Node content;
		Asn1Node asn1Content;
		Asn1Node recipientList;

		// Parse the byte array to create the content
		content = new Asn1Node(packed);
		content.decode();

		// Parse the encoded data block.
		asn1Content = content.getChild(0);
		rawBytes = asn1Content.getEncoded();

		int pos = 0;
		if ((asn1Content.getChild(pos).getTag() == 2)) {
			// Extract the version.
			version = asn1Content.getChild(pos++).getInt(0);
		}

		NameDecoder name;

		// subject
		name = new NameDecoder();
		name.decode(asn1Content.getChild(pos++).getEncoded(), 0);
		subject = name.result.text;

		DigestSource digest = new DigestSource();
		digest.load(asn1Content.getChild(pos++).getEncoded());
		thumbprint = HashUtil.toHex(HashUtil.digest(digest));

		// issuer
		Asn1String text = new Asn1String();
		text.decode(asn1Content.getChild(pos++).getEncoded());
		issuer = text.getValue();

		if (asn1Content.getChild(pos).getTag() == 0x17) {
			// alias
			text = new Asn1String();
			text.decode(asn1Content.getChild(pos++).getEncoded());
			alias = text.getValue();
		}

		if (asn1Content.getChild(pos).getTag() == 0x30) {
			recipientList = asn1Content.getChild(pos++);
			for (int i = 0; i < recipientList.getChildCount(); i++) {
				var recipient = recipientList.getChild(i);
				byte[] hash = recipient.getChild(0).getBytes(0);
				recipients.add(hash);
				var buf = recipient.getChild(1).getBytes(0);
				var str = ByteUtil.convert(buf);
				var email = new Asn1String(str).getValue();
				recipientNames.add(email);
				if (recipient.getChildCount() > 2) {
					recipient.getChild(2).getBytes(0); 
				}
			}
		}

		if (asn1Content.getChild(pos).getTag() == 0xA0) {
			asn1Content.getChild(pos++).getBytes(0);
		}

		content.getChild(1).getBytes(0);

		payload = content.getChild(2).getData();
	}
}
