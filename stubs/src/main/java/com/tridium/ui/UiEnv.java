// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.ui;

import javax.baja.gx.IRectGeom;
import javax.baja.ui.BWidget;
import javax.baja.ui.text.BTextEditor;

/** The Workbench environment: one 1920x1080 screen, no physical keyboard. */
public class UiEnv {
  static final UiEnv env = new UiEnv();
  public static UiEnv get() { return env; }
  public IRectGeom getScreenBounds(BWidget w) { return SCREEN; }
  public boolean hasKeyboard() { return false; }
  /** Would show the on-screen keyboard for the editor; nothing is shown. */
  public void input(BTextEditor editor, KeyboardLayout layout) {}

  static final IRectGeom SCREEN = new IRectGeom() {
    public double x() { return 0; }
    public double y() { return 0; }
    public double width() { return 1920; }
    public double height() { return 1080; }
  };
}
