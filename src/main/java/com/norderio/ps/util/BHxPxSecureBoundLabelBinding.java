/*
 * Renders the electronicSignature secure bound label binding as an Hx agent in the browser. update
 * writes the visibility, a tooltip and a hyperlink cursor, and sets the enabled state. handle
 * follows the hyperlink on a left click and opens a context menu of invokable actions on a right
 * click. process first offers the request to processAction. That method edits an action's
 * parameter with a field editor, preferring facets stored on the parameter itself. Other hx event
 * requests for this binding are all sent to InvokeActionCommand, which writes script that opens
 * the action dialog in the browser.
 */
package com.norderio.ps.util;

import com.tridium.web.WebUtil;

import java.nio.charset.StandardCharsets;

import javax.baja.hx.BHxFieldEditor;
import javax.baja.hx.Command;
import javax.baja.hx.Dialog;
import javax.baja.hx.Event;
import javax.baja.hx.HxOp;
import javax.baja.hx.HxUtil;
import javax.baja.hx.PropertiesCollection;
import javax.baja.hx.px.MouseEventCommand;
import javax.baja.hx.px.binding.BHxPxValueBinding;
import javax.baja.io.HtmlWriter;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPermissions;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Slot;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBinding;
import javax.baja.ui.BValueBinding;
import javax.baja.ui.enums.BDegradeBehavior;
import javax.baja.ui.event.BInputEvent;
import javax.baja.ui.event.BMouseEvent;

@NiagaraType(
        agent = @AgentOn(types = "electronicSignature:SecureBoundLabelBinding")
)
public class BHxPxSecureBoundLabelBinding
        extends BHxPxValueBinding
{

  /**
   * Shared stateless instance.
   */
  public static final BHxPxSecureBoundLabelBinding INSTANCE = new BHxPxSecureBoundLabelBinding();


  //region Type
  public Type getType(){ return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxPxSecureBoundLabelBinding.class);
  //endregion Type

  public BHxPxSecureBoundLabelBinding(){
    // Registered under its event id so that events lookups and the menu's invoke code refer to
    // this subclass.
    registerEvent(invokeActionCommand = new InvokeActionCommand());
  }

  protected class InvokeActionCommand
          extends BHxPxValueBinding.InvokeActionCommand {
    @Override
    public void handle(HxOp op) throws Exception {

      // The op's target is the value binding itself.
      BValueBinding valueBinding = (BValueBinding) op.get();
      BComponent component = valueBinding.getTarget().getComponent();
      // The form value "action" names the slot. A null component gives a null slot.
      Slot slot = component != null ? component.getAction(op.getFormValue("action")) : null;

      try
      {
        if (slot == null || !slot.isAction()) return;
        if (component == null) return;

        // The ORD and slot name are escaped and single-quoted so they sit as JavaScript string
        // literals.
        String componentOrdString ="'"+HxUtil.escapeJsStringLiteral(component.getOrdInSession().encodeToString())+"'";
        String slotString = "'"+HxUtil.escapeJsStringLiteral(slot.getName())+"'";
        // The browser resolves the component with a lease and opens the webEditors action dialog
        // for that slot. Any parameter prompting happens there.
        String instructions = "require(['baja!', 'nmodule/webEditors/rc/fe/feDialogs'], function(baja, feDialogs){"+
                "baja.Ord.make("+componentOrdString+").get({lease: true}).then(function(comp){return comp && " +
                "feDialogs.action({component: comp, slot: "+slotString+"});});});";
        // This goes into the op content, which process1 then sends as the response body.
        op.getHtmlWriter().w(instructions);
      }
      catch (Exception e)
      {e.printStackTrace();}
    }
  }


////////////////////////////////////////////////////////////////
// Process
////////////////////////////////////////////////////////////////

  public boolean process(HxOp op) throws Exception
  {
    // check for secure action , else process normally
    return (processAction(invokeActionCommand, op))? true: process1(op);
  }

  /**
   * Handles only hx event requests addressed to this binding's path. Returns false for everything
   * else so other processing can continue.
   */
  public boolean process1(HxOp op) throws Exception
  {
    // check if the request is an Event
    String contentType = op.getRequest().getContentType();
    if (contentType != null && contentType.startsWith("application/x-niagara-hx-event"))
    {
      // ensure the request was meant for me
      String path = op.getRequest().getHeader("x-niagara-hx-path");
      // The path header must equal this op's path.
      if (path.equals(op.getPath()))
      {
        // get the event; every event is routed to the action command
        String eventId = op.getRequest().getHeader("x-niagara-hx-eventId");
        Event event = null;
        if (event == null)
          event = (Event)events.get(eventId);
        if(event != invokeActionCommand)
          event = invokeActionCommand;
        if(event != null) // Shouldn't be
        {
          // decode form values and dispatch handling to the event
          op.decodeFormValues();
          // handle reads form values, which is why they are decoded on the line before.
          event.handle(op);

          // write result to output stream
          byte[] bytes = op.getContent().toString().getBytes(UTF_8);
          // The length is the UTF-8 byte count, not the character count. For example, "é" is 2
          // bytes.
          op.getResponse().setContentLength(bytes.length);
          op.getResponse().getOutputStream().write(bytes, 0, bytes.length);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns true only when a parameter field editor processed the request.
   */
  public static boolean processAction(InvokeActionCommand invokeActionCommand, HxOp op)
  {
    BBinding binding = (BBinding) op.get();
    // An unbound binding has no component to act on.
    if (!binding.isBound()) return false;

    OrdTarget target = binding.getTarget();
    BComponent component = target.getComponent();

    String actionName = invokeActionCommand.getActionName(op);
    if (actionName != null)
    {

      Slot slot = component.getSlot(actionName);
      if (slot == null || !slot.isAction()) return false;
      Action action = slot.asAction();

      // get default argument value and try to process it using a field editor
      BValue def = component.getActionParameterDefault(action);
      // Actions with no parameter default return false, so process falls back to process1.
      if (def != null)
      {
        // The child op named "param" targets the default value.
        HxOp childOp = op.make("param", new OrdTarget(op, def));
        // A component parameter's own secureSlotFacets take precedence over the action slot
        // facets.
        if (def instanceof BComponent && ((BComponent) def).getSlot("secureSlotFacets")!=null)
          childOp.mergeFacets((BFacets) ((BComponent)def).get("secureSlotFacets"));
          // otherwise use the action slot's facets
        else childOp.mergeFacets(component.getSlotFacets(action));
        try
        {
          // need to avoid putting up the html editor when Actions has HTML as
          // param type
          childOp.mergeFacets(BHxFieldEditor.PREFER_BAJAUX);
          // The PREFER_BAJAUX facets are merged before makeFor so the editor is chosen with them.
          BHxFieldEditor editor = BHxFieldEditor.makeFor(def, childOp);
          return (editor.process(childOp));
        }
        catch(Exception e)
        {
          // Any failure returns false, which again falls back to process1.
          return false;
        }
      }
    }
    return false;
  }

////////////////////////////////////////////////////////////////
// Input Event Handling
////////////////////////////////////////////////////////////////

  public void handle(BInputEvent event, HxOp op) throws Exception
  {
    // only handle mouse events with ids 501 and 502
    if (event instanceof BMouseEvent && (event.getId() == 501 || event.getId() == 502))
    {
      // cast to value binding
      BValueBinding valueBinding = (BValueBinding)op.get();
      HtmlWriter out = op.getHtmlWriter();

      BMouseEvent mouseEvent = (BMouseEvent) event;

      if (mouseEvent.isButton1Down())
      {
        // handle hyperlink at left click
        if(!valueBinding.getHyperlink().isNull()) {
          // Turns off dynamic updates, then navigates to the hyperlink. The link is resolved
          // against the op's ORD, normalized, turned into a URI and escaped.
          out.w("hx.dynamic=false;");
          out.w("hx.hyperlink('").w(HxUtil.escapeJsStringLiteral(
                  WebUtil.toUri(op, op.getRequest(), BOrd.make(op.getOrd(), valueBinding.getHyperlink()).normalize())))
              .w("');");
        }
      }
      // The menu opens only when at least one action could be listed.
      if (mouseEvent.isButton2Down() && hasContextMenu(valueBinding, op))
      {
        // handle popup at right click
        new ActionMenu(valueBinding).open(op);
      }



    }
  }


  /**
   * Does the bound component have any visible actions the user may invoke?
   */
  protected boolean hasContextMenu(BValueBinding binding, HxOp op)
  {
    // Requires a bound binding with popups enabled.
    if (binding.isBound() && binding.getPopupEnabled())
    {
      BComponent component = binding.getTarget().getComponent();
      if (component == null) return false;
      BPermissions permissions = component.getPermissions(op);
      // Returns on the first visible action the user may invoke. Operator-flagged actions need
      // operator invoke, and all others need admin invoke.
      for (SlotCursor cur = component.getActions(); cur.next();)
      {
        Action action = cur.action();
        int flags = component.getFlags(action);
        boolean hidden = (flags & Flags.HIDDEN) != 0;
        boolean oper = (flags & Flags.OPERATOR) != 0;
        if (hidden) continue;
        if (oper)
        {
          if (permissions.has(BPermissions.OPERATOR_INVOKE)) return true;
        }
        else
        {
          if (permissions.has(BPermissions.ADMIN_INVOKE)) return true;
        }
      }
    }
    return false;
  }

////////////////////////////////////////////////////////////////
// Update
////////////////////////////////////////////////////////////////

  public void update(int width, int height, boolean force, HxOp op) throws Exception
  {
    BBinding binding = (BBinding) op.get();
    // Styles, properties and events are all written to the op two base levels up.
    HxOp baseOp = (HxOp)op.getBase().getBase();

    // handle visible status
    if (binding.getWidget().getVisible() &&
            ((binding.getDegradeBehavior() != BDegradeBehavior.hide) ||
                    binding.getOrd().isNull() || binding.isBound()))
    {
      // Visible when the widget is visible and the behavior is not hide, or the ORD is null, or
      // the binding is bound. For example, an unbound binding with hide and a non-null ORD becomes
      // hidden.
      PropertiesCollection.Styles styles = new PropertiesCollection.Styles();
      styles.add("visibility", "inherit");
      styles.write(baseOp);
    }
    else
    {
      PropertiesCollection.Styles styles = new PropertiesCollection.Styles();
      styles.add("visibility", "hidden");
      styles.write(baseOp);
    }

    // handle enabled status
    if (binding.getWidget().getEnabled() &&
            ((binding.getDegradeBehavior() != BDegradeBehavior.disable) ||
                    binding.getOrd().isNull() || binding.isBound()))
    {
      // Follows the same rule as visibility, but with disable.
      binding.getWidget().setEnabled(true);
    }
    else
    {
      binding.getWidget().setEnabled(false);
    }
    BValueBinding valueBinding = (BValueBinding)op.get();

    if(valueBinding.isBound()) {
      PropertiesCollection properties = new PropertiesCollection.Properties();
      // The tooltip is the summary formatted from the target's current value.
      properties.add("title", valueBinding.getSummary().format(valueBinding.getTarget().get(), op));
      properties.write(baseOp);
    }

    // if there is a hyperlink, show a pointer cursor and the link in the status bar
    if(!valueBinding.getHyperlink().isNull() && MouseEventCommand.isMouseEnabled(valueBinding.getWidget())) {
      // Applies only when a hyperlink is set and the widget accepts mouse input.
      PropertiesCollection styles = new PropertiesCollection.Styles();
      styles.add("cursor", "pointer");
      styles.write(baseOp);
      PropertiesCollection events = new PropertiesCollection.Events();
      // Shows the escaped hyperlink in the status bar. onmouseout clears it.
      events.add("onmouseover", "window.status=\"" + HxUtil.escapeJsStringLiteral(valueBinding.getHyperlink().toString()) + "\"; return true;");
      events.add("onmouseout", "window.status=\"\"; return true;");
      events.write(baseOp);
    }
  }

////////////////////////////////////////////////////////////////
// ActionMenu
////////////////////////////////////////////////////////////////

/**
 * ActionMenu is the menu that shows up as a context menu.
 */

  class ActionMenu extends Dialog{

    BComponent component;
    BValueBinding binding;

    ActionMenu(BValueBinding binding)
    {
      // No title is given here, and getTitle supplies the component's display name.
      super((String ) null, null);
      this.binding = binding;
      this.component = binding.getTarget().getComponent();
    }

    /**
     * The menu has no buttons.
     */
    public Command[] getCommands() { return new Command[0]; }

    protected String getTitle(HxOp op) { return component.getDisplayName(op); }


    /**
     * Writes the menu markup inside a double-quoted string named body, then shows it. After that
     * it appends the dialog's onload script and the op's onload scripts in order.
     */
    public void open(HxOp op)
            throws Exception
    {
      HtmlWriter out = op.getHtmlWriter();
      out.w("var body = \"");
      write(op);
      out.w("\";");
      out.w("hx.doShowMenu(body);");
      if (onload.length() > 0) out.w(onload.toString());
      String[] jsOnload = op.getOnload();
      for (int i=0; i<jsOnload.length; ++i) out.w(jsOnload[i]);
    }

    public void write(HxOp op)
            throws Exception
    {
      writeContent(op);
    }

    protected void writeContent(HxOp op)
            throws Exception
    {
      // Uses the same visibility and permission filter as hasContextMenu, and additionally skips
      // an action named call. Each item's script comes from the command's getInvokeCode.
      BPermissions permissions = component.getPermissions(op);
      for (SlotCursor<Action> cur = component.getActions(); cur.next();)
      {
        Action action = cur.action();
        int flags = component.getFlags(action);
        boolean hidden = (flags & Flags.HIDDEN) != 0;
        boolean oper = (flags & Flags.OPERATOR) != 0;
        // The name check ignores case, so "Call" is skipped too.
        boolean isCall = action.getName().toLowerCase().contentEquals("call");
        if (hidden) continue;
        if(isCall) continue; // do not include an action called call
        if (oper ? permissions.has(BPermissions.OPERATOR_INVOKE) : permissions.has(BPermissions.ADMIN_INVOKE))
        {
          String displayName = component.getDisplayName(action, op);
          HxUtil.writeContextMenuListItem(invokeActionCommand.getInvokeCode(action, op), displayName, BOrd.DEFAULT, op);
        }
      }
    }
  }


  ///////////////////////////////////////////////////////////////
// Attributes
//////////////////////////////////////////////////////////////////
  private static final String UTF_8 = StandardCharsets.UTF_8.name();

  /**
   * Assigned and registered in the constructor.
   */
  private InvokeActionCommand invokeActionCommand;
}
