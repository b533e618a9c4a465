package DraleNix;

import java.util.ArrayList;
import java.util.List;

/** A parsed DER tree node; children of constructed nodes are parsed by decode(). */
class Asn1Node extends AsnElement {
    private final byte[] source;
    private final List<Asn1Node> children = new ArrayList<>();

    Asn1Node(byte[] source) {
        this.source = source;
    }

    public void decode() {
        decode(source, 0);
    }

    protected void decodeValue() {
        children.clear();
        if ((tag & 0x20) != 0) {
            for (int p = 0; p < content.length; ) {
                Asn1Node child = new Asn1Node(content);
                p = child.decode(content, p);
                children.add(child);
            }
        }
    }

    /** The i-th child, or an empty node (tag 0) past the last one. */
    public Asn1Node getChild(int i) {
        if (i < children.size()) return children.get(i);
        Asn1Node none = new Asn1Node(new byte[0]);
        none.tag = 0;
        return none;
    }

    public int getChildCount() {
        return children.size();
    }

    public int getTag() {
        return tag;
    }

    /** The value bytes of child i of a constructed node, or of this node (i = 0). */
    public byte[] getBytes(int i) {
        return children.isEmpty() ? content : getChild(i).getBytes(0);
    }

    public int getInt(int i) {
        return toInt(getBytes(i));
    }

    public byte[] getData() {
        return content;
    }
}
