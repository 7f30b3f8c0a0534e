/*
 * Tests the browser handlers of the module's Px bindings. bind creates a binding from a type spec,
 * adds it to the shared label and casts the first agent the registry gives for it to the requested
 * hx class. op builds an HxOp for the newest binding, a user and form pairs, and press builds
 * mouse events on the label. The tests feed clicks through handle and hx events through process,
 * then compare the script, HTML or headers written to the op. build rebuilds the station before
 * each test, so user lookups find its accounts.
 */
package com.norderio.ps.util;

import static org.junit.Assert.*;

import com.tridium.kitpx.hx.BHxPxActionBinding;
import example.Start;
import java.nio.charset.StandardCharsets;
import java.util.*;
import javax.baja.agent.AgentList;
import javax.baja.hx.HxOp;
import javax.baja.hx.px.binding.BHxPxValueBinding;
import javax.baja.naming.BOrd;
import javax.baja.security.BPermissions;
import javax.baja.sys.*;
import javax.baja.ui.*;
import javax.baja.ui.event.*;
import javax.baja.user.*;
import org.junit.*;

/** Px bindings in a browser page: a widget's binding as the registry offers it, served by its hx agent. */
public class HxBindingTest {
  BUser admin;
  /**
   * Every binding is added to this label, so last() always returns the binding bound most
   * recently.
   */
  BLabel widget = new BLabel("x");

  @Before public void build() {
    Start.build("admin");
    admin = user("admin");
  }

  /**
   * Reads the user service of the station built last; it needs build to have run.
   */
  static BUser user(String n) { return ((BUserService) Sys.getService(BUserService.TYPE)).getUser(n); }

  /**
   * Compares each agent id with the full "module:Type" spec and stops at the first exact match.
   */
  static boolean offers(BObject target, String spec) {
    AgentList l = target.getAgents(null);
    for (int i = 0; i < l.size(); i++) if (l.get(i).getAgentId().equals(spec)) return true;
    return false;
  }

  /** A binding of the type on the widget, bound to ord, and the hx agent the registry gives for it. */
  <T> T bind(String spec, String ord, Class<T> hx) {
    // The instance comes from the registered type, so a spec that does not name a BBinding fails
    // at the cast.
    BBinding b = (BBinding) Sys.getType(spec).getInstance();
    b.setOrd(BOrd.make(ord));
    widget.add(null, b);
    // Only the registry's first agent is used, and the cast fails if that agent is not of the
    // requested class.
    return hx.cast(b.getAgents(null).get(0).getInstance());
  }

  HxOp op(BUser u, String... form) {
    Map<String, String> f = new HashMap<>();
    // form is read as name, value pairs. An odd count throws at form[i + 1], and a repeated name
    // keeps its last value.
    for (int i = 0; i < form.length; i += 2) f.put(form[i], form[i + 1]);
    return new HxOp(last(), u, f);
  }

  /**
   * Throws if no binding has been added yet, because b.length - 1 is then -1.
   */
  BBinding last() { BBinding[] b = widget.getChildren(BBinding.class); return b[b.length - 1]; }

  BMouseEvent press(int button) { return new BMouseEvent(501, widget, button, 0, 0, 1); }

  @Test public void actionBindingClickWritesTheActionDialogScript() throws Exception {
    assertTrue(offers(widget, "electronicSignature:SecureActionBinding"));
    BHxPxActionBinding hx = bind("electronicSignature:SecureActionBinding", "station:|slot:/Points/NumWritable/setWithAuthentication", BHxPxActionBinding.class);
    HxOp op = op(admin);
    // A left click writes a require script. It resolves the ord up to the action's slot, leased,
    // and opens feDialogs.action for the slot name 'setWithAuthentication'.
    hx.handle(press(BInputEvent.BUTTON1_MASK), op);
    assertEquals("require(['baja!', 'nmodule/webEditors/rc/fe/feDialogs'], function(baja, feDialogs){"
      + "baja.Ord.make('station:|slot:/Points/NumWritable').get({lease: true}).then(function(comp){"
      + "return comp && feDialogs.action({component: comp, slot: 'setWithAuthentication'});});});", op.getContent());

    // All three clicks below write into this one op, so the single empty check at the end covers
    // each of them.
    op = op(admin);
    hx.handle(press(BInputEvent.BUTTON2_MASK), op); // only the left button
    for (String ord : new String[] {"station:|slot:/Points/NumWritable", "station:|slot:/Points/NumWritable/out"}) {
      // Setting the ord property changes the target the same hx agent handles, without binding
      // again.
      last().set(BBinding.ord, BOrd.make(ord)); // the component itself, or a property: no action, no dialog
      hx.handle(press(BInputEvent.BUTTON1_MASK), op);
    }
    assertEquals("", op.getContent());
  }

  @Test public void valueBindingsMenuHyperlinkAndActionParameterEditor() throws Exception {
    assertTrue(offers(widget, "electronicSignature:SecuredValueBinding"));
    for (String spec : new String[] {"electronicSignature:SecuredValueBinding", "electronicSignature:SecureBoundLabelBinding"}) {
      BHxPxValueBinding hx = bind(spec, "station:|slot:/Points/NumWritable", BHxPxValueBinding.class);
      BValueBinding b = (BValueBinding) last();
      HxOp op = op(admin);
      // A BUTTON2 press writes the menu HTML into body and shows it. Each item sets the form field
      // "action" to the slot name and fires invokeActionCommand.
      hx.handle(press(BInputEvent.BUTTON2_MASK), op);
      String menu = op.getContent();
      assertTrue(spec, menu.startsWith("var body = \"") && menu.endsWith("\";hx.doShowMenu(body);"));
      assertTrue(menu.contains("onclick=\\\"hx.setFormValue(&#39;action&#39;,&#39;setWithAuthentication&#39;);hx.fireEvent(&#39;&#39;,&#39;invokeActionCommand&#39;);\\\">Set With Authentication</li>"));
      assertFalse(menu.toLowerCase().contains("call"));

      b.getTarget().getComponent().add("perm_operator", BPermissions.operatorRead); // may invoke nothing: no menu
      // none is a separate op, so the combined check below proves that both the operator's press
      // and the admin presses after popups are disabled wrote nothing.
      HxOp none = op(user("operator"));
      hx.handle(press(BInputEvent.BUTTON2_MASK), none);
      b.setPopupEnabled(false);
      hx.handle(press(BInputEvent.BUTTON2_MASK), op = op(admin));
      hx.handle(press(BInputEvent.BUTTON1_MASK), op); // no hyperlink
      assertEquals("", none.getContent() + op.getContent());
      b.setHyperlink(BOrd.make("station:|slot:/Points"));
      hx.handle(press(BInputEvent.BUTTON1_MASK), op = op(admin));
      // The hyperlink ord is turned into an '/ord?' URL, with hx.dynamic set to false first.
      assertEquals("hx.dynamic=false;hx.hyperlink('/ord?station:|slot:/Points');", op.getContent());

      assertFalse(hx.process(op(admin))); // a plain page request, no event: left to the page

      // the menu item's event on the binding: the action's dialog script, its UTF-8 length sent
      op = event("", "setWithAuthentication");
      assertTrue(hx.process(op));
      assertTrue(op.getResponseBody().contains("feDialogs.action({component: comp, slot: 'setWithAuthentication'})"));
      assertEquals(String.valueOf(op.getResponseBody().getBytes(StandardCharsets.UTF_8).length), op.getResponseHeader("Content-Length"));
      // A property slot is still claimed by process, which returns true, but the body stays empty.
      assertTrue(hx.process(op = event("", "out")));
      assertEquals("", op.getResponseBody());

      // an event of the parameter's editor: a bajaux editor with the parameter's secure facets
      assertTrue(hx.process(op = event("param", "setWithAuthentication")));
      String fe = op.getResponseBody();
      assertTrue(fe, fe.startsWith("<div class=\"bajaux-fe\" data-type=\"electronicSignature:SecureDouble\" data-facets=\"")
        && fe.contains("SlotName=s:setWithAuthentication") && fe.contains("dashboardHandle=") && fe.contains("preferBajaux=b:true"));
      b.setOrd(BOrd.make("station:|slot:/Plant/Temp")); // plain point: the action's own slot facets
      assertTrue(hx.process(op = event("param", "set")));
      assertFalse(op.getResponseBody().contains("dashboardHandle"));
    }
  }

  /**
   * setHeader returns the op, so the headers chain. The path "" targets the binding and "param"
   * targets the parameter editor, and the event id matches the one the menu items fire.
   */
  HxOp event(String path, String action) {
    return op(admin, "action", action).setHeader("Content-Type", "application/x-niagara-hx-event")
      .setHeader("x-niagara-hx-path", path).setHeader("x-niagara-hx-eventId", "invokeActionCommand");
  }
}
