// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.ui.theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;
import javax.baja.ui.table.BTable;

/** Look and feel values. */
public class Theme {
  static final Widget widget = new Widget();
  static final Table table = new Table();
  public static Widget widget() { return widget; }
  public static Table table() { return table; }

  public static class Widget {
    public BBrush getControlBackground() { return BBrush.makeSolid(BColor.lightGray); }
    public BFont getTextFont() { return BFont.DEFAULT; }
    public BFont getBoldText() { return BFont.make(BFont.DEFAULT, BFont.BOLD); }
  }
  public static class Table {
    public BBrush getSelectionBackground(BTable t) { return BBrush.makeSolid(BColor.lightGrey); }
  }
}
