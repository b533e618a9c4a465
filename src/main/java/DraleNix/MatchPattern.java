package DraleNix;

import java.util.function.Predicate;

/** One XPath-like step: an optional name, position (1-based) and predicate. */
class MatchPattern {
    private final String name;
    private final int index;
    private final Predicate<XmlElement> predicate;

    MatchPattern(String name, int index, Predicate<XmlElement> predicate) {
        this.name = name;
        this.index = index;
        this.predicate = predicate;
    }

    public boolean hasName() {
        return name != null;
    }

    public String getName() {
        return name;
    }

    public boolean hasIndex() {
        return index > 0;
    }

    public int getIndex() {
        return index;
    }

    public boolean hasPredicate() {
        return predicate != null;
    }

    public boolean evaluate(XmlElement e) {
        return predicate.test(e);
    }
}
