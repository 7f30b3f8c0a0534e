// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.list;

import javax.baja.gx.BImage;
import javax.baja.sys.Topic;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BWidgetEvent;

/** List of items from a ListModel with a (single or multiple) selection. */
public class BList extends BWidget {
  public static final Topic selectionModified = newTopic(0, null);
  ListModel model;
  boolean multi;
  final ListSelection selection = new ListSelection(this);

  public BList() { this(new ListModel()); }
  public BList(ListModel model) { setModel(model); }

  public ListModel getModel() { return model; }
  public void setModel(ListModel m) { model = m; m.list = this; selection.trim(0); }
  public ListSelection getSelection() { return selection; }
  public boolean getMultipleSelection() { return multi; }
  public void setMultipleSelection(boolean b) { multi = b; }

  public int getItemCount() { return model.getItemCount(); }
  public Object getItem(int i) { return model.getItem(i); }
  public int indexOfItem(Object v) { return model.indexOfItem(v); }
  public void addItem(Object v) { model.addItem(v); }
  public void addItem(BImage icon, Object v) { model.addItem(icon, v); }
  public void removeItem(Object v) { model.removeItem(v); }
  public void removeAllItems() { model.removeAllItems(); selection.trim(0); }

  public int getSelectedIndex() { return selection.getItem(); }
  public void setSelectedIndex(int i) { selection.set(i); }
  public Object getSelectedItem() { int i = getSelectedIndex(); return i < 0 || i >= getItemCount() ? null : getItem(i); }
  public void setSelectedItem(Object v) { selection.set(indexOfItem(v)); }
  public Object[] getSelectedItems() {
    int[] s = selection.getItems();
    Object[] r = new Object[s.length];
    for (int i = 0; i < s.length; i++) r[i] = getItem(s[i]);
    return r;
  }
  public boolean isSelected(int i) { return selection.isSelected(i); }
  void selectionChanged() { fire(selectionModified, new BWidgetEvent(0, this), null); }
}
