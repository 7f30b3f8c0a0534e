// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.table;

import com.tridium.ui.theme.Theme;
import javax.baja.gx.BBrush;

/** Cell colours of a BTable (nothing is drawn). */
public class TableCellRenderer {
  BTable table;
  public BTable getTable() { return table; }
  public BBrush getBackground(Cell cell) { return null; }
  public BBrush getSelectionBackground(Cell cell) { return Theme.table().getSelectionBackground(table); }

  public static class Cell {
    public int row, column;
    public Object value;
    public boolean selected;
  }
}
