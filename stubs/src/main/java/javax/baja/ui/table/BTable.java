// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.table;

import javax.baja.ui.BWidget;
import javax.baja.ui.event.BInputEvent;
import javax.baja.ui.event.BMouseEvent;

/** Table over a TableModel; stand-in click(row, clicks) plays a user click on a row. */
public class BTable extends BWidget {
  TableModel model;
  TableSelection selection;
  TableController controller;
  TableCellRenderer renderer;

  public BTable() { this(null, new TableController()); }
  public BTable(TableModel model, TableController controller) {
    setModel(model);
    setController(controller);
    setSelection(new TableSelection());
    setCellRenderer(new TableCellRenderer());
  }

  public TableModel getModel() { return model; }
  public void setModel(TableModel m) { model = m; if (m != null) m.table = this; }
  public TableSelection getSelection() { return selection; }
  public void setSelection(TableSelection s) { selection = s; s.table = this; }
  public TableController getController() { return controller; }
  public void setController(TableController c) { controller = c; c.table = this; }
  public void setCellRenderer(TableCellRenderer r) { renderer = r; r.table = this; }

  public void click(int row, int clicks) {
    if (user()) dispatch(() -> {
      selection.select(new int[] { row });
      if (clicks > 1) controller.cellDoubleClicked(new BMouseEvent(500, this, BInputEvent.BUTTON1_MASK, 0, 0, clicks), row, 0);
    });
  }
}
