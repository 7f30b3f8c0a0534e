// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.commands;

import javax.baja.sys.BComponent;
import javax.baja.ui.BWidget;

public class LinkFromCommand extends LinkMarkCommand {
  public LinkFromCommand(BWidget owner, BComponent comp) { super(owner, comp, 1, "linkFrom"); }
}
