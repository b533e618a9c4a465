package DraleNix;

/** Keeps the attributes and the text of the element being read. */
class XmlElementHandler extends XmlParserBase {
    protected boolean recording = true;
    protected StringBuilder text;

    XmlElementHandler() {
        super(null, null);
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, boolean emptyElement) {
        text = new StringBuilder();
    }

    @Override
    public void text(String s) {
        if (text != null) {
            text.append(s);
        }
    }
}
