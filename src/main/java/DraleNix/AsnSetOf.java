package DraleNix;

import java.util.ArrayList;
import java.util.List;

/** SET OF / SEQUENCE OF: items made by newItem()/newElement(), decoded one after another. */
class AsnSetOf extends AsnElement {
    List<AsnElement> items = new ArrayList<>();
    List<AsnElement> elements = items;

    protected AsnElement newItem() {
        return new AsnElement();
    }

    protected AsnElement newElement() {
        return newItem();
    }

    protected int decodeFrom(byte[] d, int off) {
        items.clear();
        int end = off + contentLength;
        while (indefiniteLength ? !(d[off] == 0 && d[off + 1] == 0) : off < end) {
            AsnElement item = newElement();
            off = item.decode(d, off);
            items.add(item);
        }
        return finishDecode(d, off);
    }

    protected void encodeElement(AsnEncoder out) {
        AsnEncoder tmp = new AsnEncoder();
        for (AsnElement e : items) e.encode(tmp);
        tmp.wrap(tag);
        out.append(tmp.toByteArray());
    }
}
