package DraleNix;

/** What a SELECT reads from. */
public interface SelectSource {
    boolean isDerivedTable();

    boolean hasAggregation();
}
