// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.list;

import javax.baja.sys.Topic;
import javax.baja.ui.event.BInputEvent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.event.BWidgetEvent;

/** List of check boxes: the selection is the set of checked items; stand-in click(index) plays a user click. */
public class BCheckList extends BList {
  public static final Topic actionPerformed = newTopic(0, null);
  CheckListController controller;

  public BCheckList() { multi = true; setController(new CheckListController()); }

  public CheckListController getController() { return controller; }
  public void setController(CheckListController c) { controller = c; c.list = this; }

  public void click(int index) {
    if (!user()) return;
    dispatch(() -> controller.itemReleased(new BMouseEvent(502, this, BInputEvent.BUTTON1_MASK, 0, 0, 1), index));
    fireUser(actionPerformed, BWidgetEvent.ACTION_PERFORMED);
  }

  public static class CheckListController {
    BCheckList list;
    public BCheckList getList() { return list; }
    /** Toggles the item. */
    protected void itemReleased(BMouseEvent e, int index) {
      ListSelection s = list.getSelection();
      if (s.isSelected(index)) s.deselect(index); else s.select(index);
    }
  }
}
