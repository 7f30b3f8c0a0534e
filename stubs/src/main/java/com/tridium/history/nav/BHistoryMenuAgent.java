// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.history.nav;

import com.tridium.history.BHistory;
import javax.baja.naming.BOrd;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.nav.menu.BNavMenuAgent;

/** Menu of the history space, histories and folders: first item "views" (History Editor on histories, Database Maintenance). */
public class BHistoryMenuAgent extends BNavMenuAgent {
  protected BMenu doMakeMenu(BWidget owner, BObject target, Context cx) {
    Lexicon lex = Lexicon.make("history");
    BMenu views = new BMenu("Views");
    if (target instanceof BHistory) views.add("historyEditor", new View(owner, target, lex.getText("HistoryEditor.displayName"), "history:HistoryEditor"));
    views.add("dbMaintenance", new View(owner, target, lex.getText("HistoryDbMaintenance.displayName"), "history:HistoryDbMaintenance"));
    BMenu menu = new BMenu();
    menu.add("views", new BSubMenuItem(views));
    return menu;
  }

  /** Hyperlinks the shell to the target's view. */
  static class View extends Command {
    final BObject target;
    final String view;

    View(BWidget owner, BObject target, String label, String view) { super(owner, label); this.target = target; this.view = view; }

    public CommandArtifact doInvoke() {
      BOrd o = target instanceof BComponent ? ((BComponent) target).getNavOrd()
        : BOrd.make(((BComponentSpace) target).getNavOrdText());
      BWbShell.getWbShell(getOwner()).hyperlink(BOrd.make(o + "|view:" + view));
      return null;
    }
  }

  public static final Type TYPE = Sys.loadType(BHistoryMenuAgent.class);
  public Type getType() { return TYPE; }
}
