// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.pane;

import javax.baja.ui.enums.BScrollBarPolicy;
import javax.baja.ui.text.BTextEditor;

/** Scrolling frame around a text editor (child "editor"). */
public class BTextEditorPane extends BPane {
  BScrollBarPolicy hpolicy = BScrollBarPolicy.asNeeded, vpolicy = BScrollBarPolicy.asNeeded, borderPolicy = BScrollBarPolicy.asNeeded;

  public BTextEditorPane() { this(new BTextEditor(), 0, 0); }
  public BTextEditorPane(BTextEditor editor, int rows, int cols) {
    add("editor", editor);
    if (rows > 0) editor.setVisibleRows(rows);
    if (cols > 0) editor.setVisibleColumns(cols);
  }
  public BTextEditor getEditor() { return (BTextEditor) get("editor"); }
  public String getText() { return getEditor().getText(); }
  public void setText(String t) { getEditor().setText(t); }
  public void setVisibleColumns(int n) { getEditor().setVisibleColumns(n); }
  public void setVisibleRows(int n) { getEditor().setVisibleRows(n); }
  public void setHpolicy(BScrollBarPolicy p) { hpolicy = p; }
  public void setVpolicy(BScrollBarPolicy p) { vpolicy = p; }
  public void setBorderPolicy(BScrollBarPolicy p) { borderPolicy = p; }
  public void requestFocus() { getEditor().requestFocus(); }
}
