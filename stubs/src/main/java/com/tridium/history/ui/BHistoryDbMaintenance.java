// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.history.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.view.BWbView;

/** The stock history database maintenance view (its module's lexicon holds the command texts). */
public class BHistoryDbMaintenance extends BWbView {
  public static final Type TYPE = Sys.loadType(BHistoryDbMaintenance.class);
  public Type getType() { return TYPE; }
}
