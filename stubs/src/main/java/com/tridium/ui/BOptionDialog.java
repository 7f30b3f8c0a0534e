// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.ui;

import javax.baja.gx.BImage;
import javax.baja.ui.*;
import javax.baja.ui.pane.BGridPane;

/** Message/option dialog: the content is a direct child, then a "buttons" pane with the OK/Cancel/Yes/No buttons. */
public class BOptionDialog extends BDialog {
  final int buttons;
  BButton ok;

  public BOptionDialog(BWidget parent, String title, BWidget content, int buttons, BImage icon, String details) {
    super(parent, title, true, content);
    this.buttons = buttons;
    BGridPane p = new BGridPane(4);
    ok = button(p, OK, "OK");
    button(p, YES, "Yes");
    button(p, NO, "No");
    button(p, CANCEL, "Cancel");
    add("buttons", p);
  }
  BButton button(BGridPane p, final int code, String label) {
    if ((buttons & code) == 0) return null;
    BButton b = new BButton(new Command(this, label) {
      public CommandArtifact doInvoke() { close(code); return null; }
    });
    p.add(label.toLowerCase(), b);
    return b;
  }
  protected int defaultResult() { return (buttons & CANCEL) == 0 && (buttons & NO) != 0 ? NO : CANCEL; }
  public BButton getOkButton() { return ok; }
}
