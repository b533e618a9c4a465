/*
 * Splits parsed XML into stream-open, stanza and stream-close events for a listener by tracking
 * element depth. Character data is fed to the base parser one character at a time and also
 * collected in a buffer, which each event takes and empties. Without a listener no buffer exists,
 * and the element callbacks return at once.
 */
package DraleNix;

class XmlStreamHandler extends XmlParserBase {
    private Encodings listener = null;
    private int level = 0;
    private StringBuffer buffer = null;

    public XmlStreamHandler(Encodings listener, Object source) {
        super(null, source);

        setValidating(false);
        this.listener = listener;
        if (listener != null) {
            buffer = new StringBuffer();
        }
    }

    /**
     * Receives notification of character data.
     *
     * @param str String, which is chars from XML input stream.
     */
    @Override
    public void characters(String str) throws BitStreamException {
        if (str == null || str.length() == 0) {
            return;
        }

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (buffer != null) {
                buffer.append(ch);
            }
            super.characters(ByteUtil.substring(str, i, i + 1));
            flushPending();
        }
    }

    /**
     * Resets the reader state.
     */
    @Override
    public void reset() {
        // Depth and the gathered text are cleared before the base class resets.
        level = 0;
        if (buffer != null) {
            buffer.setLength(0);
        }
        super.reset();
    }

    /**
     * Return the internal buffer and empty it for future use.
     */
    private String takeText() {
        // Callers reach this only when a listener is set, which is exactly when the buffer exists.
        String ret = buffer.toString();
        buffer.setLength(0);
        return ret;
    }

    /**
     * Receives notification of an opening or empty element tag.
     */
    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, boolean emptyElement) {

        if (listener == null) {
            return;
        }
        // At depth 0 the element must be a stream element in the streams namespace checked below;
        // text gathered before it is passed to onStreamOpen.
        if (level == 0) {
            if (!localName.equalsIgnoreCase("stream") || !namespaceURI.equalsIgnoreCase("http://etherx.jabber.org/streams")) {
                reportError((Exception) new BitStreamException(603, "XML data is invalid: expected \"stream\" open tag but found \"" + localName + "\"."));
            }
            listener.onStreamOpen(takeText());
        }
        level++;
    }

    /**
     * Receives notification of a closing element tag.
     */
    @Override
    public void endElement(String namespaceURI, String localName,
                           String qName, boolean emptyElement) {
        if (listener == null) {
            return;
        }
        // The depth after the decrement decides the event: 0 closes the stream, and 1 ends a
        // direct child of it, which is passed whole as a stanza. Deeper closing tags let the text
        // keep gathering.
        level--;
        if (level == 0) {
            if (!localName.equalsIgnoreCase("stream") || !namespaceURI.equalsIgnoreCase("http://etherx.jabber.org/streams")) {
                reportError((Exception) new BitStreamException(603, "XML data is invalid: expected \"stream\" close tag but found \"" + localName + "\"."));
            }
            listener.onStreamClose(takeText());
        } else if (level == 1) {
            listener.onStanza(takeText());
        }
    }
}
