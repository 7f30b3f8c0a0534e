package com.quarero.ui.mgr.history;

import com.tridium.history.BHistory;
import example.Start;
import javax.baja.history.BHistorySpace;
import javax.baja.naming.BOrd;
import javax.baja.sys.*;
import javax.baja.ui.*;
import javax.baja.workbench.BWbEditor;
import org.junit.Test;

public class ScratchI9Test {
  @Test public void run() throws Exception {
    Start.build("admin");
    BHistorySpace hs = BHistorySpace.getLocal();
    for (String n : new String[] {"SecuredPointsHistory", "Plant_Temp"}) { BHistory h = hs.createHistory(n); h.append(BAbsTime.now(), BDouble.make(1)); }
    BComponent cfg = (BComponent) Start.station.get("SecuredDashboardConfiguration");
    for (int i = 0; i < cfg.getAgents(null).size(); i++) System.out.println(cfg.getAgents(null).get(i).getAgentId());
    BWbEditor v = (BWbEditor) Sys.getType("electronicSignature:ProtectedDatabaseMaintenanceView").getInstance();
    v.loadValue(cfg, BFacets.make("username", BString.make("admin")));
    StringBuilder b = new StringBuilder(); Start.print(v, "", b); System.out.println(b);
    BDialog.setPlayer(d -> { StringBuilder s = new StringBuilder(); Start.print(d, "", s); System.out.println("DIALOG " + d.getTitle() + "\n" + s); return BDialog.CANCEL; });
    com.tridium.history.ui.BHistoryChooser ch = find(v, com.tridium.history.ui.BHistoryChooser.class);
    ch.select(new BOrd[] { hs.getHistories()[0].getHistoryOrd(), hs.getHistories()[1].getHistoryOrd() });
    for (BRadioButton r : all(v, BRadioButton.class)) if (r.getText().equals("Clear All Records")) r.press();
    BDialog.setPlayer(d -> { StringBuilder s = new StringBuilder(); Start.print(d, "", s); System.out.println("DIALOG " + d.getTitle() + "\n" + s);
      if (d instanceof com.tridium.ui.BOptionDialog && !all(d, com.tridium.workbench.shell.BPasswordField.class).isEmpty()) {
        BButton ok = ((com.tridium.ui.BOptionDialog) d).getOkButton();
        for (int i = 0; i < 50 && ok.getEnabled(); i++) try { Thread.sleep(30); } catch (Exception e) {}
        all(d, BListDropDown.class).get(0).select(0);
        all(d, com.tridium.workbench.shell.BPasswordField.class).get(0).type("admin");
        for (BButton x : all(d, BButton.class)) if ("Sign".equals(x.getText())) x.press();
        for (int i = 0; i < 50 && !ok.getEnabled(); i++) try { Thread.sleep(30); } catch (Exception e) {}
        System.out.println("ok enabled " + ok.getEnabled()); if (ok.getEnabled()) ok.press(); return BDialog.CANCEL;
      }
      return d.getTitle().startsWith("Confirm") ? BDialog.YES : BDialog.OK; });
    for (BButton x : all(v, BButton.class)) if ("Run".equals(x.getText())) x.press();
    for (BHistory h : hs.getHistories()) System.out.println(h.getName() + " " + h.getRecordCount());
  }
  static <T> java.util.List<T> all(BWidget w, Class<T> k) {
    java.util.List<T> l = new java.util.ArrayList<>();
    if (k.isInstance(w)) l.add(k.cast(w));
    for (BWidget x : w.getChildWidgets()) l.addAll(all(x, k));
    return l;
  }
  static <T> T find(BWidget w, Class<T> c) {
    if (c.isInstance(w)) return c.cast(w);
    for (BWidget k : w.getChildWidgets()) { T r = find(k, c); if (r != null) return r; }
    return null;
  }
}
