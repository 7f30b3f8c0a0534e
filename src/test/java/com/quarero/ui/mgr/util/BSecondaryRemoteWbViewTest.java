package com.quarero.ui.mgr.util;

import static org.junit.Assert.*;

import example.Start;
import javax.baja.sys.*;
import javax.baja.ui.*;
import org.junit.After;
import org.junit.Test;

public class BSecondaryRemoteWbViewTest {
  BStation station = Start.build("manager");
  BComponent request = Start.pendingRequest();

  @After public void tearDown() { BDialog.setPlayer(null); }

  @Test public void scratch() throws Exception {
    BSecondaryRemoteWbView v = (BSecondaryRemoteWbView) Start.open(station.get("SecondaryRemoteAuthentication"), BFacets.make("username", BString.make("manager")));
    BDialog.setPlayer(d -> {
      try { Thread.sleep(1200); } catch (InterruptedException e) { }
      StringBuilder b = new StringBuilder("dialog \"" + d.getTitle() + "\"\n");
      Start.print(d, "  ", b);
      System.out.print(b);
      return BDialog.CANCEL;
    });
    for (BWidget w : all(v)) if (w instanceof BButton && "Approve".equals(((BButton) w).getText())) ((BButton) w).press();
  }

  static java.util.List<BWidget> all(BWidget w) {
    java.util.List<BWidget> l = new java.util.ArrayList<>();
    l.add(w);
    for (BWidget x : w.getChildWidgets()) l.addAll(all(x));
    return l;
  }
}
