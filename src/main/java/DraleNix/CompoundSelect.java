package DraleNix;

/** A SELECT over several sources (a set operation), with a HAVING of its own. */
public interface CompoundSelect extends SelectNode {
    Iterable<SelectSource> getSources();

    Condition getHaving();
}
