package DraleNix;

/** A select-list column whose value is a scalar subquery. */
public interface SubqueryReference {
    SubquerySource getSource();
}
