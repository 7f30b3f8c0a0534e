// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

import javax.baja.sys.Topic;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.text.BTextEditor;

/** Single line editor; stand-in enter() plays the user pressing Enter (fires actionPerformed). */
public class BTextField extends BTextEditor {
  public static final Topic actionPerformed = newTopic(0, null);

  public BTextField() {}
  public BTextField(String text) { super(text); }
  public BTextField(String text, int cols) { super(text); setVisibleColumns(cols); }

  public void enter() { if (user()) fireUser(actionPerformed, BWidgetEvent.ACTION_PERFORMED); }
}
