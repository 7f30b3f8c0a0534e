// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.nav;

import javax.baja.workbench.nav.menu.BNavMenuAgent;

public class BFileMenuAgent extends BNavMenuAgent {
  /** True: menu commands are disabled on read-only and frozen components. */
  public static boolean disable = true;
}
