// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.file;

import javax.baja.naming.BOrd;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;

/** Stand-in: shows the export dialog for the ord and exports nothing. */
public class BExportDialog extends BDialog {
  public static void invoke(BWidget owner, BOrd ord, boolean x) { BDialog.open(owner, "Export", ord.toString(), 3); }
}
