package DraleNix;

import java.util.ArrayList;
import java.util.List;

/**
 * PKCS#7 SignedData ::= SEQUENCE { version, digestAlgorithms SET, encapContentInfo, certificates [0] IMPLICIT
 * SET OF CertificateChoice OPTIONAL, crls [1] OPTIONAL, signerInfos SET }.
 */
class SignedData extends AsnElement {
    int version = 1;
    AsnElement digestAlgorithms = new AsnElement();
    ContentInfo encapContentInfo = new ContentInfo();
    List<CertificateChoice> certificates = new ArrayList<>();
    AsnElement crls;
    SignerInfoSequence signerInfos = new SignerInfoSequence();

    SignedData() {
        tag = 0x30;
        digestAlgorithms.tag = 0x31;
    }

    protected int decodeFrom(byte[] d, int off) {
        AsnElement v = new AsnElement();
        off = v.decode(d, off);
        version = toInt(v.content);
        off = digestAlgorithms.decode(d, off);
        off = encapContentInfo.decode(d, off);
        if (off < d.length && (d[off] & 0xff) == 0xa0) {
            AsnSetOf certs = new AsnSetOf() {
                protected AsnElement newItem() {
                    CertificateChoice c = new CertificateChoice();
                    certificates.add(c);
                    return c;
                }
            };
            off = certs.decode(d, off);
        }
        if (off < d.length && (d[off] & 0xff) == 0xa1) {
            crls = new AsnElement();
            off = crls.decode(d, off);
        }
        off = signerInfos.decode(d, off);
        return finishDecode(d, off);
    }

    public void encodeContent(BerBuffer out) {
        BerBuffer tmp = new BerBuffer();
        tmp.writeInteger(version, 2);
        digestAlgorithms.encode(tmp);
        encapContentInfo.encodeContent(tmp);
        if (!certificates.isEmpty()) {
            AsnEncoder certs = new AsnEncoder();
            for (CertificateChoice c : certificates) c.encode(certs);
            tmp.writeTagged(certs.toByteArray(), 0xa0);
        }
        if (crls != null) crls.encode(tmp);
        DerOutput signers = new DerOutput();
        signerInfos.encode(signers);
        tmp.append(signers);
        tmp.wrap(tag);
        out.append(tmp);
    }
}
