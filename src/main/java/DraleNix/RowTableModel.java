package DraleNix;

import javax.swing.table.AbstractTableModel;

/** A table model whose rows are items, some of them RowList.Header rows. */
public abstract class RowTableModel extends AbstractTableModel {
    public abstract Object getRowAt(int row);
}
