// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.pane;

import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

/** Grid filled left to right; layout settings are kept but nothing is laid out. */
public class BGridPane extends BPane {
  int columnCount = 1;
  BHalign halign = BHalign.center, columnAlign = BHalign.left;
  BValign valign = BValign.center, rowAlign = BValign.center;

  public BGridPane() {}
  public BGridPane(int columnCount) { this.columnCount = columnCount; }

  public int getColumnCount() { return columnCount; }
  public void setColumnCount(int n) { columnCount = n; }
  public void setHalign(BHalign a) { halign = a; }
  public void setValign(BValign a) { valign = a; }
  public void setColumnAlign(BHalign a) { columnAlign = a; }
  public void setRowAlign(BValign a) { rowAlign = a; }
  /**
   * These setters ignore their argument here, while Niagara's grid pane stores each as a layout
   * property.
   */
  public void setColumnGap(int g) {}
  public void setRowGap(int g) {}
  public void setUniformColumnWidth(boolean b) {}
  public void setColorRows(boolean b) {}
  public void setStretchColumn(int c) {}
}
