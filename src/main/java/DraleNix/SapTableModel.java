/*
 * Base table model over a cursor, using caller-supplied column metadata.
 */
package DraleNix;

class SapTableModel extends
    BaseTableModel {
  public SapTableModel(EngineConnection context,
      ResultCursor cursor, ColumnMeta[] columns) {
    super(context, cursor);
    this.columns = columns;
  }
}
