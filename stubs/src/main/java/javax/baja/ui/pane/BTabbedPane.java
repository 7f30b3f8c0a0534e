// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.pane;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.Topic;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BWidgetEvent;

/** Tabs are the child widgets in order; selecting another tab fires selectionModified. */
public class BTabbedPane extends BPane {
  public static final Topic selectionModified = newTopic(0, null);
  final List<String> titles = new ArrayList<>();
  BWidget selected;
  boolean showSingleTab = true;

  public void addPane(String title, BWidget w) {
    add(null, w);
    titles.add(title);
    if (selected == null) selected = w;
  }
  public BWidget getSelectedPane() { return selected; }
  public void selectPane(BWidget w) {
    if (w == selected) return;
    selected = w;
    fire(selectionModified, new BWidgetEvent(0, this), null);
  }
  /** Stand-in: the user clicks the tab at this index. */
  public void select(int index) { if (user()) dispatch(() -> selectPane(getChildWidgets()[index])); }
  public void setShowSingleTab(boolean b) { showSingleTab = b; }
}
