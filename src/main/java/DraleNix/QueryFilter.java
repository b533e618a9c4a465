package DraleNix;

/** A filter of the outer query computed from an inner one. */
public interface QueryFilter {
    SqlValue fetchResult() throws Exception;
}
