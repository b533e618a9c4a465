/*
 * Holds the running state for matching XML elements against a pattern step: the current element,
 * how many elements have been set, and how many of those matched the stored name, plus a start
 * node and a depth limit. setCurrentNode advances the counters, and matches tests the current
 * element's name, position and predicate.
 */
package DraleNix;

class MatchState {

    public MatchState() {
        this.buffer = new ByteAccumulator();
        this.reset();
    }

    public void reset() {
        this.buffer.clear();
        this.matchCount = 0;
        this.innerCount = 0;
        this.maxDepth = -1;
        this.startNode = null;
        this.currentNode = null;
    }

    public int getMaxDepth() {
        return this.maxDepth;
    }

    public XmlElement getStartNode() {
        return this.startNode;
    }

    public XmlElement getCurrentNode() {
        return this.currentNode;
    }

    public void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    public void setStartNode(XmlElement startNode) {
        this.startNode = startNode;
    }

    public void addText(String text) {
        // Replaces the stored name rather than appending to it.
        this.buffer.setValue(text);
    }

    public void setCurrentNode(XmlElement currentNode) {
        this.currentNode = currentNode;
        ++this.matchCount;

        // matchCount counts every element set, while innerCount counts only those matching the
        // stored name. For example, the name item with elements a, item and ns:item gives 3 and 2.
        if (this.buffer.length() > 0 && this.matchesName(currentNode, this.buffer.getValue())) {
            ++this.innerCount;
        }
    }

    public boolean matches(XmlElement xmlElement, MatchPattern pattern) {
        // The check is by identity, so only the element passed to the latest setCurrentNode can
        // match.
        if (this.currentNode != xmlElement) {
            return false;
        }
        
        if (pattern.hasName() && !matchesName(xmlElement, pattern.getName()))
        {
            return false;
        }

        if (pattern.hasIndex()) {
            if (!pattern.hasName()) {
                // A position without a name is checked against all elements seen. A position with
                // a name is checked against innerCount, which was counted with the stored name
                // rather than the pattern's.
                if (this.matchCount != pattern.getIndex()) {
                    return false;
                }
            }
            else if ( this.innerCount != pattern.getIndex()) {
                return false;
            }
        }

        if (pattern.hasPredicate() && !pattern.evaluate(xmlElement)) {
            return false;
        }

        return true;
    }

    private boolean matchesName(XmlElement xmlElement, String name) {
        //match simple name first
        ByteAccumulator accumulator = new ByteAccumulator();
        accumulator.setValue(name);
        if (accumulator.equals(xmlElement.getName())) {
            return true;
        }

        //then with namespace prefix
        ByteAccumulator fullName = new ByteAccumulator();
        fullName.append(xmlElement.getName());

        ByteAccumulator shortName = new ByteAccumulator();
        shortName.append(":");
        shortName.append(accumulator.getValue());

        // A prefixed name also matches, so item matches ns:item; the suffix must be shorter than
        // the full name.
        if (shortName.length() < fullName.length() && fullName.endsWith(
                shortName.getValue())) {
            return true;
        }

        return false;
    }

    private ByteAccumulator buffer;
    private int matchCount;
    private int innerCount;
    private int maxDepth;
    private XmlElement startNode;
    private XmlElement currentNode;
    
}
