// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench;

import javax.baja.sys.*;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BWidgetEvent;

public class BWbPlugin extends BWidget {
  public static final Action setModified = newAction(0, null);
  public static final Topic pluginModified = newTopic(0, null);
  public static final Topic actionPerformed = newTopic(0, null);

  boolean modified;
  int locked;

  public void setModified() { invoke(setModified, null, null); }

  public void doSetModified() {
    if (locked > 0) return;
    modified = true;
    fire(pluginModified, new BWidgetEvent(0, this), null);
  }

  public boolean isModified() { return modified; }
  public void lockModifiedState() { locked++; }
  public void unlockModifiedState() { locked--; }
  public BWbShell getWbShell() { return BWbShell.getWbShell(this); }

  public BWidget getContent() { return (BWidget) get("content"); }

  public void setContent(BWidget w) {
    Property p = getProperty("content");
    if (p == null) add("content", w); else set(p, w);
  }
}
