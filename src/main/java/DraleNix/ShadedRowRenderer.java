/*
 * Renders table cells so that rows whose model item is a RowList.Header get a light grey
 * background and are always drawn as unselected. Other rows take the table's background, and the
 * base renderer then draws the cell with these settings.
 */
package DraleNix;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/*
 * Cell renderer that shades header rows and never shows them as selected.
 */
class ShadedRowRenderer extends DefaultTableCellRenderer {
  private RowTableModel model;

  public ShadedRowRenderer(RowTableModel model) {
    this.model = model;
  }


  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    Object item = model.getRowAt(row);
    if (item instanceof RowList.Header) {
      setBackground(new Color(245, 245, 245));
      isSelected = false;
    } else {
      // The reset is needed because one renderer component paints every cell, so a header's grey
      // would otherwise carry over into later rows.
      setBackground(table.getBackground());
    }
    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
  }

}
