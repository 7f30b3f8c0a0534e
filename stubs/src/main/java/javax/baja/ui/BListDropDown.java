// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

import javax.baja.sys.Topic;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.list.ListModel;

/** Drop down list; stand-in select(index) plays the user picking an entry. */
public class BListDropDown extends BDropDown {
  public static final Topic listActionPerformed = newTopic(0, null);
  public static final Topic valueModified = newTopic(0, null);
  public static final Topic actionPerformed = newTopic(0, null);
  final BList list = new BList(new ListModel());

  public BList getList() { return list; }
  public Object getSelectedItem() { return list.getSelectedItem(); }
  public void setSelectedItem(Object o) { list.setSelectedItem(o); }
  public int getSelectedIndex() { return list.getSelectedIndex(); }
  public void setSelectedIndex(int i) { list.setSelectedIndex(i); }

  public void select(int index) {
    if (!user() || !dropDownEnabled) return;
    list.setSelectedIndex(index);
    fireUser(listActionPerformed, BWidgetEvent.ACTION_PERFORMED);
    fireUser(valueModified, BWidgetEvent.ACTION_PERFORMED);
    fireUser(actionPerformed, BWidgetEvent.ACTION_PERFORMED);
  }
}
