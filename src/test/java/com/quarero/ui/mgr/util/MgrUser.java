/*
 * Drives a configuration manager the way a user does. The constructor builds the admin station,
 * finds the component by slot path, and loads it into the manager agent of the class asked for.
 * press installs a dialog player for a single command. In a BCustomMgrEditDialog it retypes the
 * named fields and presses the chosen button; any other dialog has its first label stored in
 * messages and is closed with OK. keptOpen records whether the edit dialog was still showing after
 * its button was pressed.
 */
package com.quarero.ui.mgr.util;

import example.Start;
import java.util.ArrayList;
import java.util.List;
import javax.baja.agent.AgentList;
import javax.baja.naming.BOrd;
import javax.baja.sys.*;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.text.BTextEditor;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;

/** Plays the user of a configuration manager: opens it as Workbench does, presses its commands, fills its edit dialog. */
public class MgrUser {
  public final BComponent target;
  public final BAbstractManager mgr;
  /** Messages of the other dialogs shown meanwhile (errors, invalid values). */
  public final List<String> messages = new ArrayList<>();
  /** The edit dialog was still open after its button was pressed. */
  public boolean keptOpen;

  /** The manager the registry gives for the component at path (of the agent class, when it has several views). */
  public MgrUser(String path, Class<?> agent) {
    Start.build("admin");
    target = (BComponent) BOrd.make("station:|slot:" + path).get(Start.station);
    Context cx = BFacets.make("username", BString.make("admin"));
    AgentList l = target.getAgents(cx);
    BAbstractManager m = null;
    // Takes the first agent whose type class is exactly agent, so subclasses do not match. If none
    // matches, mgr stays null and the loadValue below throws.
    for (int i = 0; m == null && i < l.size(); i++) if (l.get(i).getAgentType().getTypeClass() == agent) m = (BAbstractManager) l.get(i).getInstance();
    mgr = m;
    mgr.loadValue(target, cx);
  }

  /** Names of the components the manager's table lists. */
  public List<String> rows() {
    List<String> r = new ArrayList<>();
    // Names in the table model's row order.
    for (int i = 0; i < mgr.getModel().getRowCount(); i++) r.add(mgr.getModel().getComponentAt(i).getName());
    return r;
  }

  public void select(int row) { find(mgr, BMgrTable.class, null).getSelection().select(row); }

  /** Presses the command; in the edit dialog types each (editorN, text) pair, then presses button (OK or Cancel). */
  public void press(String command, String button, String... typed) {
    // Reset on each press, so a value from an earlier press is never reported.
    keptOpen = false;
    BDialog.setPlayer(d -> {
      if (!(d instanceof BCustomMgrEditDialog)) { messages.add(find(d, BLabel.class, null).getText()); return BDialog.OK; }
      // typed holds pairs: even indexes name an editor widget and odd ones give its text, so an
      // odd count would index past the end.
      for (int i = 0; i < typed.length; i += 2) {
        BTextEditor t = find(find(d, BWidget.class, typed[i]), BTextEditor.class, null);
        // Selecting all first makes the typed text replace the field's content.
        t.getSelection().selectAll();
        t.type(typed[i + 1]);
      }
      find(d, BButton.class, button).press();
      // Read after the press: a dialog that rejected its values is still showing.
      keptOpen = d.isShowing();
      return BDialog.CANCEL;
    });
    // The player is removed even if the press throws, so it cannot answer dialogs of a later test.
    try { find(mgr, BButton.class, command).press(); }
    finally { BDialog.setPlayer(null); }
  }

  static <T extends BWidget> T find(BWidget w, Class<T> c, String name) {
    // name matches the widget name or, for a BButton, its text, so both editor0 and OK can be
    // looked up.
    if (c.isInstance(w) && (name == null || name.equals(w.getName()) || w instanceof BButton && name.equals(((BButton) w).getText()))) return c.cast(w);
    for (BWidget k : w.getChildWidgets()) { T r = find(k, c, name); if (r != null) return r; }
    return null;
  }
}
