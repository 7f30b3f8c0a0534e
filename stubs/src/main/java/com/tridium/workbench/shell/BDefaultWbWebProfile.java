// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.shell;

import javax.baja.workbench.BWbProfile;
import javax.baja.workbench.BWbShell;

public class BDefaultWbWebProfile extends BWbProfile {
  public BDefaultWbWebProfile(BWbShell shell) { super(shell); }
  public BDefaultWbWebProfile() {}
}
