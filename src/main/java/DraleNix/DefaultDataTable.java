/*
 * Concrete table type that adds nothing to its abstract base class.
 */
package DraleNix;

public class DefaultDataTable extends AbstractDataTable
{
}
