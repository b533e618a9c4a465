package DraleNix;

/** The base of the driver's data tables. */
public abstract class AbstractDataTable extends DataTable {
}
