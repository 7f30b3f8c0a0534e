// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.util;

import javax.baja.sys.BComponent;
import javax.baja.ui.BDialog;
import javax.baja.ui.BTextField;
import javax.baja.workbench.BWbShell;

/** Stand-in: shows the find dialog (a search field) and searches nothing. */
public class BComponentFinder extends BDialog {
  public static void open(BWbShell shell, String title, BComponent base) { BDialog.open(shell, title, new BTextField("", 30), 3); }
}
