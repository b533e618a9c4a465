/*
 * Collects name and text pairs from parsed XML into one flat list. Even indexes hold names and the
 * following odd indexes hold the element text. startElement remembers the value of a first
 * attribute called "name", and endElement records the pair unless that name is already present.
 */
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

        // Only the first attribute is checked, and its name is matched case-insensitively.
        if (recording && (attributes.size() > 0)) {
            String attr = attributes.nameAt(0);

            if ((attr != null) && attr.equalsIgnoreCase("name")) {
                currentName = attributes.valueAt(0);
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String name, boolean hasAttrs) {
        // The duplicate check scans only even indexes. For example, two elements both named "a"
        // with texts "x" and "y" leave the list as [a, x].
        if (recording && (currentName != null) && !StringUtil.isBlank(currentName) && (text != null)) {
            // Do not add duplicates.
            if (java.util.stream.IntStream.range(0, names.size() / 2).noneMatch(i -> names.get(2 * i).equals(currentName))) {
                // Add entry.
                names.add(currentName);
                names.add(text.toString());
            }
        }

        super.endElement(namespaceURI, localName, name, hasAttrs);
    }
}
