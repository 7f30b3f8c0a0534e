// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.util;

import javax.baja.sys.BComponent;
import javax.baja.ui.BDialog;
import javax.baja.workbench.BWbShell;

/** Stand-in: shows the edit tags dialog and changes no tags. */
public class BEditTagDialog extends BDialog {
  public static void open(BWbShell shell, String title, BComponent c) { BDialog.open(shell, title, c.getDisplayName(null), 3); }
}
