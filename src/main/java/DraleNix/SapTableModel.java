package DraleNix;

class SapTableModel extends
    BaseTableModel {
  public SapTableModel(SessionContext2 context,
      ResultCursor cursor, ColumnMeta[] columns) {
    super(context, cursor);
    this.columns = columns;
  }
}
