package DraleNix;

import java.util.ArrayList;
import java.util.List;

class ElementNameCollector extends XmlElementHandler {
    private String currentName = null;
    private List<String> names = new ArrayList<String>();

    public List<String> getNames() {
        return names;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String name, boolean hasAttrs) {
        currentName = null;

        super.startElement(namespaceURI, localName, name, hasAttrs);

        if (recording && (attributes.size() > 0)) {
            String attr = attributes.nameAt(0);

            if ((attr != null) && attr.equalsIgnoreCase("name")) {
                currentName = attributes.valueAt(0);
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String name, boolean hasAttrs) {
        if (recording && (currentName != null) && !StringUtil.isBlank(currentName) && (text != null)) {
            // Do not add duplicates.
            if (names.indexOf(currentName) < 0) {
                // Add entry.
                names.add(currentName);
                names.add(text.toString());
            }
        }

        super.endElement(namespaceURI, localName, name, hasAttrs);
    }
}
