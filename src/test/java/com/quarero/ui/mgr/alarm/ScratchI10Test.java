package com.quarero.ui.mgr.alarm;

import com.tridium.ui.BOptionDialog;
import example.Start;
import java.util.*;
import javax.baja.alarm.*;
import javax.baja.sys.*;
import javax.baja.ui.*;
import javax.baja.ui.pane.*;
import javax.baja.ui.table.BTable;
import org.junit.Test;

public class ScratchI10Test {
  static <T> List<T> all(BWidget w, Class<T> k) { List<T> l = new ArrayList<>(); walk(w, k, l); return l; }
  static <T> void walk(BWidget w, Class<T> k, List<T> l) { if (k.isInstance(w)) l.add(k.cast(w)); for (BWidget x : w.getChildWidgets()) walk(x, k, l); }
  static final List<String> messages = Collections.synchronizedList(new ArrayList<>());
  static void waitFor(java.util.function.BooleanSupplier s) throws InterruptedException { for (int i = 0; i < 60 && !s.getAsBoolean(); i++) Thread.sleep(50); }

  /** Plays the signer: signs each tab in turn with {user, password, comment}; other dialogs are messages. */
  static BDialog.Player signer(String[]... tabs) {
    return d -> {
      List<BTabbedPane> tp = all(d, BTabbedPane.class);
      if (tp.isEmpty()) { messages.add(d.getTitle() + ": " + all(d, BLabel.class).get(0).getText()); return BDialog.OK; }
      BButton ok = ((BOptionDialog) d).getOkButton();
      try {
        waitFor(() -> !ok.getEnabled());
        all(d, BListDropDown.class).get(0).select(0);
        BWidget[] panes = tp.get(0).getChildWidgets();
        for (int i = 0; i < tabs.length; i++) {
          BWidget p = panes[i];
          if (!tabs[i][0].isEmpty()) { BTextField u = all(p, BTextField.class).get(0); u.getSelection().selectAll(); u.type(tabs[i][0]); }
          all(p, com.tridium.workbench.shell.BPasswordField.class).get(0).type(tabs[i][1]);
          all(p, BTextEditorPane.class).get(0).getEditor().type(tabs[i][2]);
          int n = messages.size();
          all(p, BButton.class).get(0).press();
          BWidget next = i + 1 < panes.length ? panes[i + 1] : null;
          waitFor(() -> ok.getEnabled() || messages.size() > n || next != null && next.getVisible());
        }
      } catch (InterruptedException e) { throw new RuntimeException(e); }
      if (ok.getEnabled()) ok.press();
      return BDialog.CANCEL;
    };
  }

  BProtectedWbAlarmConsole c;
  BTable t;
  BButton btn(String n) { return (BButton) ((BGridPane) ((BBorderPane) ((BEdgePane) ((javax.baja.ui.util.BTitlePane) c.getContent()).getContent()).getBottom()).getContent()).get(n); }
  void open() throws Exception {
    messages.clear();
    BComponent rec = (BComponent) Start.station.get("ProtectedConsoleRecipient");
    c = (BProtectedWbAlarmConsole) Start.open(rec, BFacets.make("username", BString.make("admin")));
    t = all(c, BTable.class).get(0);
  }
  void pick(String point) {
    for (int r = 0; r < t.getModel().getRowCount(); r++) if (t.getModel().getValueAt(r, 1).toString().endsWith(point)) { t.click(r, 1); return; }
    throw new AssertionError(point);
  }
  void dump() {
    System.out.println(messages);
    BAlarmService s = (BAlarmService) Sys.getService(BAlarmService.TYPE);
    for (BAlarmRecord r : s.getOpenAlarms()) System.out.println(r.getSource() + " " + r.getSourceState()+ " " + r.getAckState() + " " + r.getAlarmData());
    BComponent at = (BComponent) ((BComponent) Start.station.get("SecuredDashboardConfiguration")).get("auditTrail");
    for (BComponent h : at.getChildComponents()) { System.out.println(h.getName()); for (BComponent e : h.getChildComponents()) { StringBuilder b = new StringBuilder(" "); for (Property p : e.getPropertiesArray()) b.append(" " + p.getName() + "=" + e.get(p)); System.out.println(b);} }
  }
  @Test public void single() throws Exception {
    Start.build("admin");
    Start.station.get("SecuredDashboardConfiguration").asComponent().set("useSingleAuthenticationForAlarm", BBoolean.TRUE);
    BDialog.setPlayer(signer(new String[] {"", "admin", "single"}));
    open(); pick("NumWritable"); btn("ack").press(); dump();
  }
  @Test public void dual() throws Exception {
    Start.build("admin");
    ((BComponent) Start.station.get("Points")).get("NumWritable").asComponent().add("isSecuredSecondary", BBoolean.TRUE);
    BDialog.setPlayer(signer(new String[] {"", "admin", "first"}, new String[] {"manager", "manager", "second"}));
    open(); pick("NumWritable"); btn("ack").press(); dump();
  }
  @Test public void force() throws Exception {
    Start.build("admin");
    BDialog.setPlayer(signer(new String[] {"", "admin", "force"}));
    open(); pick("NumWritable"); btn("forceClear").press(); dump();
  }
  @Test public void recent() throws Exception {
    Start.build("admin");
    BDialog.setPlayer(signer(new String[] {"", "admin", "recent"}));
    open(); pick("NumWritable"); btn("ackRecent").press(); dump();
  }
}
