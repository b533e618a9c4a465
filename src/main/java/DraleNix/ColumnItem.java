package DraleNix;

/** A table a SELECT reads besides its FROM table (a JOIN). */
public interface ColumnItem {
    SqlQuery getRef();
}
