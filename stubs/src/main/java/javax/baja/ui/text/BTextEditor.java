// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.text;

import javax.baja.sys.Topic;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BFocusEvent;
import javax.baja.ui.event.BWidgetEvent;

/** Text editor; stand-in type() plays the user typing (checked by the controller, fires textModified). */
public class BTextEditor extends BWidget {
  public static final Topic textModified = newTopic(0, null);
  String text = "";
  boolean editable = true;
  int rows, cols;
  TextController controller;
  TextRenderer renderer = new TextRenderer();
  final TextSelection selection = new TextSelection();

  public BTextEditor() { setController(new TextController()); }
  public BTextEditor(String text) { this(); setText(text); }

  public String getText() { return text; }
  /** Fires textModified when the text changes (as typing does). */
  public void setText(String t) {
    String o = text;
    text = str(t);
    selection.all = false;
    if (!text.equals(o)) fire(textModified, new BWidgetEvent(0, this), null);
  }
  public boolean isEditable() { return editable; }
  public void setEditable(boolean b) { editable = b; }
  public void setVisibleColumns(int n) { cols = n; }
  public void setVisibleRows(int n) { rows = n; }
  public TextController getController() { return controller; }
  public void setController(TextController c) { controller = c; c.editor = this; }
  public void setRenderer(TextRenderer r) { renderer = r; }
  public TextSelection getSelection() { return selection; }
  public void focusGained(BFocusEvent e) { controller.focusGained(e); }
  public void focusLost(BFocusEvent e) { controller.focusLost(e); }
  public void computePreferredSize() { setPreferredSize(7 * Math.max(cols, text.length()) + 8, 18 * Math.max(rows, 1)); }

  /**
   * Stand-in: the user focuses this editor and types s key by key (replacing the text if it is all
   * selected); each char the controller's validateTextToInsert refuses is dropped. Fires textModified on change.
   */
  public void type(String s) {
    if (!editable || !user()) return;
    StringBuilder b = new StringBuilder(selection.all ? "" : text);
    for (char c : s.toCharArray()) if (controller.validateTextToInsert(String.valueOf(c))) b.append(c);
    selection.all = false;
    if (b.toString().equals(text)) return;
    text = b.toString();
    fireUser(textModified, 0);
  }
}
