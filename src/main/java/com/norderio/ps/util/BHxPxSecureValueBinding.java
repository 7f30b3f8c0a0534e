/*
 * Renders a Px value binding in the hx web profile and routes its requests so that invoking an
 * action opens the bajaux action dialog rather than running the action directly. A request first
 * goes to processAction, which hands it to a field editor built for the action's parameter default
 * when one applies. Otherwise process1 decodes an hx event and passes it to the shared
 * InvokeActionCommand, whose handle writes a require() script that leases the component and calls
 * feDialogs.action. Mouse handling writes hyperlink navigation or opens ActionMenu, whose entries
 * take their click code from the same command. update writes visibility, enabled state, tooltip
 * and hyperlink cues for the widget.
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

/**
 * This class is the PX Secure Value Binding.
 *
 * Action invocations are routed through the InvokeActionCommand, which opens the
 * bajaux action dialog for the target component. Action parameters carrying a
 * 'secureSlotFacets' slot have those facets merged into the field editor op.
 */

@NiagaraType (
        agent = @AgentOn ( types = { "electronicSignature:SecuredValueBinding" } )
)
public class BHxPxSecureValueBinding extends BHxPxValueBinding {
  // Shared instance of this binding agent; like any instance, it builds its own
  // InvokeActionCommand in the constructor.
  public static final BHxPxSecureValueBinding INSTANCE = new BHxPxSecureValueBinding();

  // --------------------------------------------------------------------------
  // BObject
  // --------------------------------------------------------------------------

  /**
   * Get the <code>Type</code> for this object.
   */
  @Override
  public Type getType() { return TYPE; }
  // Type for this class, loaded from the runtime type registry; getType returns it.
  public static final Type TYPE = Sys.loadType(BHxPxSecureValueBinding.class);

  // --------------------------------------------------------------------------
  // Construction                                                           
  // --------------------------------------------------------------------------   
   
  public BHxPxSecureValueBinding() 
  { 
    // Registering makes the command an hx event of this binding, and the field keeps it for
    // processAction, process1 and ActionMenu, so it must exist before any request is handled.
    registerEvent(invokeActionCommand = new InvokeActionCommand());
  }

  // --------------------------------------------------------------------------
  // InvokeActionCommand
  // --------------------------------------------------------------------------

  protected class InvokeActionCommand extends BHxPxValueBinding.InvokeActionCommand {
    /**
     * Opens the action dialog for the action named by the "action" form value on the bound
     * component. The script is written only when the component resolves and the named slot is an
     * action. Any exception is printed and the method returns normally with no script written.
     */
    @Override
    public void handle(HxOp op) throws Exception {
      BValueBinding valueBinding = (BValueBinding)op.get();
      BOrd componentOrd;
      BComponent component;
      Slot slot;

      component = valueBinding.getTarget().getComponent();
      // When the component does not resolve, slot stays null and the guard below skips writing.
      slot = component != null ? component.getAction(op.getFormValue("action")) : null;

      try {
        if(slot != null && slot.isAction() && component != null) {
          componentOrd = component.getOrdInSession();

          // The single quotes turn the ord and the slot name into JavaScript string literals
          // inside the script below.
          String componentOrdString = "'" + componentOrd.encodeToString() + "'";
          String slotString = "'" + slot.getName() + "'";

          // In the browser the script resolves the ord with a lease and, if a component comes
          // back, opens the feDialogs action dialog for the named slot.
          String instructions = "require(['baja!', 'nmodule/webEditors/rc/fe/feDialogs']," +
                  " function(baja, feDialogs){" +
                  "baja.Ord.make(" + componentOrdString + ").get({lease: true})" +
                  ".then(function(comp){" +
                  "return comp && feDialogs.action({" +
                  "component: comp, slot: " + slotString + "});" +
                  "});" +
                  "});";

          op.getHtmlWriter().w(instructions);
        }

      }
      catch(Exception ex) {
        // The error only goes to standard error; the request still completes.
        ex.printStackTrace();
      }
    }
  }

  // --------------------------------------------------------------------------
  // Overrides
  // --------------------------------------------------------------------------

  @Override
  public boolean process(HxOp op) throws Exception {

    // processAction gets the first chance, so a field editor for the action's parameter can answer
    // its own requests; only when none does is the request treated as an hx event.
    if (processAction(invokeActionCommand, op)) {
      return true;
    }

    return process1(op);
  }

  // Handles an hx event request addressed to this binding's path. The event id header is read, but
  // the invoke action command handles the event whatever id it names. The content collected in the
  // op is encoded as UTF-8 and written with an explicit content length. Returns false for other
  // content types or another path, leaving the request unhandled here.
  public boolean process1(HxOp op) throws Exception {
    String contentType = op.getRequest().getContentType();
    if (contentType != null && contentType.startsWith("application/x-niagara-hx-event")) {
      String path = op.getRequest().getHeader("x-niagara-hx-path");
      // A request aimed at another widget's path is left alone.
      if (!path.equals(op.getPath())) return false;

      String eventId = op.getRequest().getHeader("x-niagara-hx-eventId");

      Event event = null;
      if (event == null) event = (Event) events.get(eventId);

      // Defaults to invoke action, if necessary this command will validate the action
      if (event != invokeActionCommand) {
        event = invokeActionCommand;
      }

      if (event != null) {
        // Form values must be decoded before handle, which reads the "action" form value.
        op.decodeFormValues();
        event.handle(op);

        // The content length is the byte count after UTF-8 encoding, not the character count; for
        // example "aé" is two characters but three bytes.
        byte[] bytes = op.getContent().toString().getBytes(UTF_8);
        op.getResponse().setContentLength(bytes.length);
        op.getResponse().getOutputStream().write(bytes, 0, bytes.length);

        return true;
      }
    }
    return false;
  }

  // Lets a field editor for the chosen action's parameter process the request. This needs a bound
  // binding, an action name from the command, an action slot on the target, and a non-null
  // parameter default; the child op is named "param" and targets that default. Returns true only
  // when the editor reports that it processed the request; any exception while making or running
  // the editor yields false.
  public static boolean processAction(InvokeActionCommand invokeActionCommand, HxOp op) {
    BBinding binding = (BBinding)op.get();
    if (binding.isBound()) {
      OrdTarget target = binding.getTarget();
      BComponent component = target.getComponent();
      String actionName = invokeActionCommand.getActionName(op);
      if (actionName != null) {
        Slot slot = component.getSlot(actionName);
        if (slot != null && slot.isAction()) {
          Action action = slot.asAction();
          BValue def = component.getActionParameterDefault(action);
          if (def != null) {
            HxOp childOp = op.make("param", new OrdTarget(op, def));
            // A parameter component with a secureSlotFacets slot supplies its own facets;
            // otherwise the action slot's facets are used.
            if(def instanceof BComponent && ((BComponent)def).getSlot("secureSlotFacets") != null) {
              BFacets secureSlotsFacets = (BFacets)((BComponent)def).get("secureSlotFacets");
              childOp.mergeFacets(secureSlotsFacets);
            }
            else{
              childOp.mergeFacets(component.getSlotFacets(action));
            }

            BHxFieldEditor editor;
            try {
              // Merged after the slot facets, so the editor made below prefers a bajaux
              // implementation.
              childOp.mergeFacets(BHxFieldEditor.PREFER_BAJAUX);
              editor = BHxFieldEditor.makeFor(def,childOp);
              if (editor.process(childOp)) {
                return true;
              }
            } catch (Exception e) {
              // no op
            }
          }
        }
      }
    }
    return false;
  }

  // A left button press with a hyperlink set writes script that sets hx.dynamic to false and calls
  // hx.hyperlink with the hyperlink resolved against this op's ord, normalized, turned into a URI
  // and escaped. A right button press opens the action menu when hasContextMenu allows it; other
  // events are ignored.
  @Override
  public void handle(BInputEvent event, HxOp op) throws Exception
  {
    // 501 = mouse pressed, 502 = mouse released
    if ((event instanceof BMouseEvent) && (event.getId() == 501 || event.getId() == 502))
    {
      BValueBinding valueBinding = (BValueBinding)op.get();

      HtmlWriter out = op.getHtmlWriter();
      BMouseEvent mouseEvent = (BMouseEvent)event;
      if (mouseEvent.isButton1Down())
      {
        if (!valueBinding.getHyperlink().isNull())
        {
          out.w("hx.dynamic=false;");
          out.w("hx.hyperlink('").w(HxUtil.escapeJsStringLiteral(WebUtil.toUri(op, op.getRequest(),BOrd.make(op.getOrd(), valueBinding.getHyperlink()).normalize()))).w("');");
        }
      }

      if (mouseEvent.isButton2Down() && hasContextMenu(valueBinding, op)) {
        ActionMenu menu = new ActionMenu(valueBinding);
        menu.open(op);
      }
    }
  }

  /**
   * Get whether or not a right-click menu should appear
   *
   * Currently only returns true if binding target has actions
   * @param binding
   * @param op
   * @return true if menu should appear
   */
  protected boolean hasContextMenu(BValueBinding binding, HxOp op)
  {
    if (!binding.isBound()) return false;
    if (!binding.getPopupEnabled()) return false;

    BComponent component = binding.getTarget().getComponent();
    if (component == null) return false;

    Action action;
    BPermissions permissions = component.getPermissions(op);
    SlotCursor<Action> cur = component.getActions();
    // Stops at the first action that is not hidden and that the user may invoke: operator-flagged
    // actions need operator invoke, all others need admin invoke. For example, an unflagged action
    // is skipped for a user with only operator invoke rights.
    while (cur.next())
    {
      action = cur.action();
      int flags = component.getFlags(action);

      boolean hidden = (flags & Flags.HIDDEN) != 0;
      boolean oper = (flags & Flags.OPERATOR) != 0;
      if (hidden) continue;
      if (oper && !permissions.has(BPermissions.OPERATOR_INVOKE)) continue;
      if (!oper && !permissions.has(BPermissions.ADMIN_INVOKE)) continue;
      return true;
    }
    return false;
  }

  // Writes presentation state for the binding. The widget stays visible unless it is set
  // invisible, or its degrade behavior is hide while its ord is non-null but unbound; so a
  // hide-degrade binding with a null ord is still shown. Enabled follows the same rule with the
  // disable behavior and is set on the widget itself.
  @Override
  public void update(int width, int height, boolean force, HxOp op) throws Exception
  {
    BBinding binding = (BBinding)op.get();
    
    // All styles, properties and events below are written to this op, two levels above the current
    // one.
    HxOp baseOp = (HxOp)op.getBase().getBase();

    if (binding.getWidget().getVisible() && !(binding.getDegradeBehavior() == BDegradeBehavior.hide && !binding.getOrd().isNull() && !binding.isBound())) // should show binding if specified visible && not (hide degrade, bound ord, and unbound)
    {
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

    if (binding.getWidget().getEnabled() && !(binding.getDegradeBehavior() == BDegradeBehavior.disable && !binding.getOrd().isNull() && !binding.isBound())) // should be enabled if specified enabled && not (disable degrade, bound ord, and unbound)
    {
      binding.getWidget().setEnabled(true);
    }
    else
    {
      binding.getWidget().setEnabled(false);
    }

    BValueBinding valueBinding = (BValueBinding)op.get();
    if (valueBinding.isBound())
    {
      PropertiesCollection.Properties properties = new PropertiesCollection.Properties();
      // The tooltip is the binding's summary formatted against the target's current value, and it
      // is written only while the binding is bound.
      String currSummary = valueBinding.getSummary().format(valueBinding.getTarget().get(), op);
      properties.add("title", currSummary);
      properties.write(baseOp);
    } 
    
    // Hyperlink cues are added only when the widget accepts mouse input: a pointer cursor, and
    // status text that is set on hover and cleared when the mouse leaves.
    if (!valueBinding.getHyperlink().isNull() && MouseEventCommand.isMouseEnabled(valueBinding.getWidget()))
    {
      PropertiesCollection.Styles styles = new PropertiesCollection.Styles();
      styles.add("cursor", "pointer");
      styles.write(baseOp);

      PropertiesCollection.Events events = new PropertiesCollection.Events();

      // The hyperlink is escaped before it goes inside the double-quoted JavaScript string.
      events.add("onmouseover", "window.status=\"" + HxUtil.escapeJsStringLiteral(valueBinding.getHyperlink().toString()) + "\"; return true;");
      events.add("onmouseout", "window.status=\"\"; return true;");
      events.write(baseOp);
    }
  }

  // --------------------------------------------------------------------------
  // Utility
  // --------------------------------------------------------------------------

  class ActionMenu 
    extends Dialog
  {
    /**
     * Context menu listing the bound component's actions. The constructor reads the component from
     * the binding's target, so the binding must be bound, which hasContextMenu checks before
     * handle creates the menu.
     */
    ActionMenu(BValueBinding binding)
    {
      super((String)null, null);
      this.binding = binding;
      component = binding.getTarget().getComponent();
    }
    
    /**
     * The menu has no commands; each list item carries its own invoke code.
     */
    public Command[] getCommands()
    {
      return new Command[0];
    }
    
    protected String getTitle(HxOp op)
    {
      return component.getDisplayName(op);
    }
    
    /**
     * Builds a script that stores the written menu markup in the JavaScript variable body, between
     * double quotes, and shows it with hx.doShowMenu. It then writes the dialog's onload script
     * when that is non-empty, followed by each onload script collected on the op.
     */
    @Override
    public void open(HxOp op) throws Exception
    {
      HtmlWriter out = op.getHtmlWriter();

      out.w("var body = \"");
      write(op);
      out.w("\";");
      out.w("hx.doShowMenu(body);");
      if(onload.length() > 0)
        out.w(onload.toString());

      String[] jsOnload = op.getOnload();
      for(int i = 0; i < jsOnload.length; i++)
        out.w(jsOnload[i]);
    }

    public void write(HxOp op) throws Exception
    {
      writeContent(op);
    }
    
    /**
     * Writes one context-menu list item per action, filtered as in hasContextMenu and also
     * skipping an action named call; each item's click code comes from the invoke action command.
     */
    protected void writeContent(HxOp op) throws Exception
    {
      Action action;
      BPermissions permissions = component.getPermissions(op);
      SlotCursor<Action> cur = component.getActions();
      while (cur.next())
      {
        action = cur.action();
        int flags = component.getFlags(action);
        
        boolean hidden = (flags & Flags.HIDDEN) != 0;
        boolean oper = (flags & Flags.OPERATOR) != 0;
        // Lowercasing first makes Call, CALL and call all match.
        boolean isCall = action.getName().toLowerCase().contentEquals("call");
        if (hidden || isCall) continue;
        if (oper && !permissions.has(BPermissions.OPERATOR_INVOKE)) continue;
        if (!oper && !permissions.has(BPermissions.ADMIN_INVOKE)) continue;

        String displayName = component.getDisplayName(action, op);
        HxUtil.writeContextMenuListItem(
          invokeActionCommand.getInvokeCode(action, op),
          displayName,
          BOrd.DEFAULT,
          op);
      }
    }

    /**
     * Target component fixed at construction; its actions and permissions are read each time the
     * menu is written.
     */
    BComponent component;
    BValueBinding binding;
  }

  // --------------------------------------------------------------------------
  // Attributes
  // --------------------------------------------------------------------------
  private static final String UTF_8 = StandardCharsets.UTF_8.name();
  // Set once by the constructor and shared by process, processAction and the action menu.
  private InvokeActionCommand invokeActionCommand;
}
