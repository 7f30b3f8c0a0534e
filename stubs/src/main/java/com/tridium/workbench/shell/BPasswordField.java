// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.shell;

import javax.baja.security.BPassword;
import javax.baja.ui.BTextField;

public class BPasswordField extends BTextField {
  public BPassword getPassword() { return BPassword.make(getText()); }
}
