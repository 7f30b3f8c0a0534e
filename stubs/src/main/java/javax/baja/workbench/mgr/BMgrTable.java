// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.*;

/** The manager's table; its selection is the transfer widget's selection, double clicks go to the controller. */
public class BMgrTable extends BTable {
  final BAbstractManager manager;

  BMgrTable(BAbstractManager m) {
    super(m.getModel(), new TableController() {
      public void cellDoubleClicked(BMouseEvent e, int row, int col) { m.getController().cellDoubleClicked((BMgrTable) getTable(), e, row, col); }
    });
    manager = m;
    setSelection(new TableSelection() {
      public void updateTable() { m.getTransferWidget().setSelection(getSelectedComponents()); }
    });
  }

  public BComponent getComponentAt(int row) { return row < 0 || row >= getModel().getRowCount() ? null : manager.getModel().getComponentAt(row); }

  public BComponent[] getSelectedComponents() {
    int[] r = getSelection().getRows();
    BComponent[] c = new BComponent[r.length];
    for (int i = 0; i < r.length; i++) c[i] = getComponentAt(r[i]);
    return c;
  }
}
