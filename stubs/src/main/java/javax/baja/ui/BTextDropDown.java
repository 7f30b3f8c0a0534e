// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

import javax.baja.ui.list.BList;
import javax.baja.ui.list.ListModel;

/** Text field with a list of choices; stand-in select(index) plays the user picking one. */
public class BTextDropDown extends BDropDown {
  final BList list = new BList(new ListModel());

  public BTextDropDown() { this("", 0, true); }
  public BTextDropDown(String text, int cols, boolean editable) {
    BTextField f = new BTextField(text, cols);
    f.setEditable(editable);
    add("editor", f);
  }
  public BTextField getEditor() { return (BTextField) get("editor"); }
  public BList getList() { return list; }
  public String getText() { return getEditor().getText(); }
  public void setText(String t) { getEditor().setText(t); }
  public void requestFocus() { getEditor().requestFocus(); }

  public void select(int index) {
    if (!user() || !dropDownEnabled) return;
    list.setSelectedIndex(index);
    setText(str(list.getItem(index)));
  }
}
