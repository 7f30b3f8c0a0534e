// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.table;

import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;

/** Input handling of a BTable. */
public class TableController {
  BTable table;
  public BTable getTable() { return table; }
  /** Up/down and page up/down move the single selected row. */
  public void keyPressed(BKeyEvent e) {
    int k = e.getKeyCode(), n = table.getModel().getRowCount(), r = table.getSelection().getRow();
    int d = k == 38 ? -1 : k == 40 ? 1 : k == 33 ? -10 : k == 34 ? 10 : 0;
    if (d == 0 || n == 0) return;
    table.getSelection().select(new int[] { Math.max(0, Math.min(n - 1, r < 0 ? 0 : r + d)) });
  }
  /** A cell was double clicked. */
  public void cellDoubleClicked(BMouseEvent e, int row, int col) {}
}
