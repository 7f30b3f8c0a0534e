// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.list;

import java.util.ArrayList;
import java.util.List;
import javax.baja.gx.BImage;

/** Items of a BList (default: kept here); subclasses may keep their own and call updateList() after changes. */
public class ListModel {
  BList list;
  final List<Object> values = new ArrayList<>();
  final List<BImage> icons = new ArrayList<>();

  public BList getList() { return list; }
  public int getItemCount() { return values.size(); }
  public Object getItem(int i) { return values.get(i); }
  public BImage getItemIcon(int i) { return icons.get(i); }
  public int indexOfItem(Object v) { for (int i = 0; i < getItemCount(); i++) if (getItem(i).equals(v)) return i; return -1; }
  public void addItem(Object v) { addItem(null, v); }
  public void addItem(BImage icon, Object v) { insertItem(getItemCount(), icon, v); }
  public void insertItem(int i, BImage icon, Object v) { values.add(i, v); icons.add(i, icon); updateList(); }
  public void setItem(int i, BImage icon, Object v) { values.set(i, v); icons.set(i, icon); updateList(); }
  public void removeItem(Object v) { int i = indexOfItem(v); if (i >= 0) removeItem(i); }
  public void removeItem(int i) { values.remove(i); icons.remove(i); updateList(); }
  public void removeAllItems() { values.clear(); icons.clear(); updateList(); }
  /** Tells the list the items changed (selections past the end are dropped). */
  public void updateList() { if (list != null) list.getSelection().trim(getItemCount()); }
}
