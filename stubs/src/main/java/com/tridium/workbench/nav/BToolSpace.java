// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.nav;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;

/** Space of workbench tools. */
public class BToolSpace extends BComponentSpace {
  public BToolSpace(String name, BComponent root) { super(name, root); }
}
