/*
 * Workbench field editor for a value held as a single ord, an ord list or an ord string, with a
 * browse button that opens a BSecuredPointChooser and an optional view picker. doLoadValue picks
 * the widget by value type: the text field for single ords and empty lists, the drop-down for
 * non-empty lists. The editor's shared state is the field text, ordList and selectedView, which
 * the browse command, the view menu and the text-change action all update. doSaveValue returns a
 * value of the same type as the one being saved, and for single ords getOrdValue adds the chosen
 * view and view parameters and may relativize the result to the session.
 */
package com.quarero.ui.mgr.chooser;

import com.tridium.ui.theme.Theme;
import com.tridium.workbench.fieldeditors.BOrdFE;
import com.tridium.workbench.fieldeditors.BViewQueryFE;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.SyntaxException;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BModule;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BMenu;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.WbSys;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * The textModified action is fired through link lk0 each time the text field changes, and its
 * handler is doTextModified.
 */
@NiagaraType
@NiagaraProperty(
  name = "ordFieldLength",
  type = "int",
  defaultValue = "60",
  flags = 2
)
@NiagaraAction(
  name = "textModified",
  flags = 256
)
public class BCustomOrdFE extends BWbFieldEditor
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  ////////////////////////////////////////////////////////////////
  // Property "ordFieldLength"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code ordFieldLength} property.
   * @see #getOrdFieldLength
   * @see #setOrdFieldLength
   */
  public static final Property ordFieldLength = newProperty(2, 60, null);
  
  /**
   * Get the {@code ordFieldLength} property.
   * @see #ordFieldLength
   */
  public int getOrdFieldLength() { return getInt(ordFieldLength); }
  
  /**
   * Set the {@code ordFieldLength} property.
   * @see #ordFieldLength
   */
  public void setOrdFieldLength(int v) { setInt(ordFieldLength, v, null); }

  ////////////////////////////////////////////////////////////////
  // Action "textModified"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code textModified} action.
   * @see #textModified()
   */
  public static final Action textModified = newAction(256, null);
  
  /**
   * Invoke the {@code textModified} action.
   * @see #textModified
   */
  public void textModified() { invoke(textModified, null, null); }

  //////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  
  /**
   * Get the {@code Type} instance for this class.
   * @see com.quarero.ui.mgr.chooser.BCustomOrdFE#TYPE
   */
  public static final Type TYPE = Sys.loadType(BCustomOrdFE.class);
  
  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private static final Lexicon wbLex = Lexicon.make(BCustomOrdFE.class);
  /**
   * Left null when the pxEditor type cannot be loaded, and getAgentList then filters out no views.
   */
  static TypeInfo pxEditor;
  private static BImage browseIcon;
  private static BModule module;
  private static Lexicon lex;
  
  static {
    // Any exception from the lookup is swallowed, so a missing pxEditor type does not stop the
    // class from loading.
    try {
      pxEditor = Sys.getType("pxEditor:PxEditor").getTypeInfo();
    }
    catch (Exception err) { }
    // Icon shown by the default Browse command, which has no label.
    browseIcon = BImage.make("module://icons/x16/open.png");
    // Module whose lexicon the Hyperlink command reads its "ordFE.hyperlink" key from.
    module = Sys.getModuleForClass(BOrdFE.class);
    lex = Lexicon.make("workbench");

    // The static final log is assigned here because its declaration has no initializer.
    log = Logger.getLogger("electronicSignature:CustomOrdFE");
  }
  
  public BCustomOrdFE()
  {
    // loadMenu must run before the browse button is built, because the button wraps defaultBrowse,
    // which loadMenu creates; button is still null here, so the visibility check in loadMenu is
    // skipped and repeated below.
    loadMenu(loadTypes());
    this.views.setFont(Theme.widget().getTextFont());
    views.setMenuController(new ViewController());
    views.setButtonStyle(BButtonStyle.toolBar);
    button = new BButton(defaultBrowse);
    button.setMenuController(new MenuController());
    button.setButtonStyle(BButtonStyle.toolBar);
    // The browse button is hidden when the registry has no concrete chooser type.
    if (this.button != null) {
      this.button.setVisible((menu.getMenuItems()).length > 0);
    }

    linkButton = new BButton(new Hyperlink());
    linkButton.setButtonStyle(BButtonStyle.toolBar);
    this.viewQueryFE = new BViewQueryFE();
    // The field and the drop-down each take a column, but only one of them is visible at a time;
    // column 0 stretches.
    BGridPane grid = new BGridPane(4);
    grid.setStretchColumn(0);
    // The field starts read-only, and doSetReadonly makes it editable again when the editor is not
    // read-only.
    field.setEditable(false);
    grid.add((String)null, field);
    grid.add((String)null, listDropDown);
    grid.add((String)null, button);
    grid.add((String)null, views);
    setContent(grid);
    
    // Typing fires textModified, Enter fires actionPerformed, and changes in the view-query editor
    // mark this editor modified.
    linkTo("lk0", field,   BTextField.textModified, textModified);
    linkTo("lk1", field,   BTextField.actionPerformed,  actionPerformed);
    linkTo("lk2", viewQueryFE, BViewQueryFE.pluginModified,  setModified);
  }
  
  /**
   * A typed change drops the chosen view and its parameters, since they belonged to the previous
   * ord, and then marks the editor modified.
   */
  public void doTextModified()
  {
    views.setText(lex.getText("ordFE.default"));
    viewQueryFE.loadValue(BString.DEFAULT);
    selectedView = null;
    setModified();
  }
  
  /**
   * Stores the shell that isRelativize uses later, and loads the current value with the modified
   * state locked so that the initial load does not mark the editor modified; a null value leaves
   * the widgets unchanged.
   */
  public void started()
  {
    shell = getWbShell();
    BObject val = getCurrentValue();
    
    log.log(Level.FINEST, "getMenu - Current value: " + val + "");
    
    if (val != null)
    {
      lockModifiedState();
      doLoadValue(val, getCurrentContext());
      unlockModifiedState();
    }
  }
  
  public void setEnabled(boolean v)
  {
    super.setEnabled(v);
    field.setEnabled(v);
  }
  
  protected void doSetReadonly(boolean readonly)
  {
    field.setEditable(!readonly);
    button.setEnabled(!readonly);
    views.setEnabled(!readonly);
    viewQueryFE.setReadonly(readonly);
  }
  
  /**
   * Searches getAgentList linearly for the given agent id and returns null for a null id or when
   * no agent matches.
   */
  private AgentInfo getAgentInfo(String agentId)
  {
    if (agentId == null)
    {
      return null;
    }
    AgentList agents = getAgentList();
    for (int i = 0; i < agents.size(); ++i)
    {
      AgentInfo info = agents.get(i);
      if (agentId.equals(info.getAgentId()))
      {
        return info;
      }
    }
    return null;
  }
  
  /**
   * Shows the agent's name and icon on the views button and stores its id, which getOrdValue
   * appends as "|view:<id>".
   */
  private void updateSelectedView(AgentInfo agentInfo)
  {
    views.setText(agentInfo.getDisplayName(null));
    views.setImage(BImage.make(agentInfo.getIcon(null)));
    selectedView = agentInfo.getAgentId();
  }

  /**
   * With a chooseView facet set to true and an ord "station:|slot:/A|view:wb:X", indexOf finds
   * "|view:" and the field gets "station:|slot:/A", while the views button gets "wb:X" (i + 6
   * skips the six characters of "|view:"). Without that facet the views button stays hidden.
   */
  protected void doLoadValue(BObject obj, Context cx)
  {
    BOrd ord;

    if (obj instanceof BString) {
      ord = BOrd.make(obj.toString());

      field.setVisible(true);
      listDropDown.setVisible(false);
    } else if (obj instanceof BOrdList) {
      // Kept so that doSaveValue can return the list unchanged.
      ordList = (BOrdList)obj;

      log.log(Level.FINEST, "doLoadValue - Points ords List are: " + ordList + "");

      // Only the first ord of a list goes into the text field; the whole list is offered in the
      // drop-down. An empty list loads as a null ord.
      ord = (ordList.size() == 0) ? BOrd.NULL : ordList.get(0);

      if (ord.isNull()) {
        field.setVisible(true);
        listDropDown.setVisible(false);
      } else {
        // The drop-down is refilled from scratch on each load and starts on the first ord.
        listDropDown.getList().removeAllItems();
        for (int i = 0; i < ordList.size(); i++) {
          listDropDown.getList().addItem(ordList.get(i).toString());
        }

        listDropDown.setSelectedIndex(0);

        field.setVisible(false);
        listDropDown.setVisible(true);
      }
    } else {
      // Any other value type fails this cast with a ClassCastException.
      ord = (BOrd)obj;

      field.setVisible(true);
      listDropDown.setVisible(false);
    }

    String ordText = ord.toString();

    field.setText(ordText);

    // Reset on every load so that the default browse button opens the type from getTypeOfSelector.
    defaultBrowse.info = getTypeOfSelector().getTypeInfo();
    views.setVisible(false);

    // The hyperlink button is shown only when the editor sits inside a Workbench shell.
    if (linkButton != null) {
      linkButton.setVisible(getWbShell() != null);
    }

    TypeInfo typeInfo = null;

    if (cx != null) {
      BBoolean chooseView = (BBoolean)cx.getFacet("chooseView");

      if ((chooseView != null) && (chooseView.getBoolean())) {
        int i = ordText.indexOf("|view:");

        if (i == -1) {
          views.setText(lex.getText("ordFE.default"));
        } else {
          field.setText(ordText.substring(0, i));
          views.setText(ordText.substring(i + 6));
        }
        views.setVisible(chooseView.getBoolean());
      }

      BString target = (BString)cx.getFacet("targetType");

      if (target != null) {
        typeInfo = Sys.getRegistry().getType(target.toString());
      }

    }

    // A malformed ord is logged and does not abort the load; the field already shows its text.
    if ((typeInfo == null) && (!ord.isNull()))
      try {
        OrdQuery[] query = ord.parse();

        if (query.length != 0)
        {
          BOrdScheme ordscheme = BOrdScheme.lookup(query[(query.length - 1)].getScheme());

          typeInfo = ordscheme.getType().getTypeInfo();
        }
      } catch (SyntaxException e) {
        log.log(Level.SEVERE, "getMenu - Error in doLoadValue:", e);
        System.out.println("WARNING: " + e.getMessage());
      }
  }
  
  /**
   * Chooser type used by the default browse command; a subclass can override this to open a
   * different chooser.
   */
  public Type getTypeOfSelector()
  {
    return BSecuredPointChooser.TYPE;
  }

  /**
   * The type returned follows the type of the value being saved. A list is returned as it was
   * loaded or last chosen with the browse button, and a string is the raw field text.
   */
  protected BObject doSaveValue(BObject obj, Context cx) throws Exception
  {
    if ((obj instanceof BOrd))
      return getOrdValue();
    // Null when no list was loaded and the browse command has not run; any value type not handled
    // here also saves as null.
    if ((obj instanceof BOrdList))
      return ordList;
    if ((obj instanceof BString)) {
      return BString.make(field.getText());
    }
    return null;
  }

  /**
   * Example: field "station:|slot:/A", a visible views button with selectedView "wb:X" and
   * parameters "a=1" give "station:|slot:/A|view:wb:X?a=1". With no view chosen, the same
   * parameters give "station:|slot:/A|view:?a=1". An empty field returns BOrd.NULL and ignores any
   * view.
   */
  protected BOrd getOrdValue() throws Exception {
    if (field.getText().length() == 0)
    {
      return BOrd.NULL;
    }
    String s = field.getText();
    String viewQueryString = viewQueryFE.saveValue().toString();
    String viewParams = BViewQueryFE.getParamString(viewQueryString);
    boolean hasParams = viewParams.length() > 0;

    log.log(Level.FINEST, "getOrdValue - Parameters are: " + viewQueryString + " : " + viewParams + "");

    if ((views.isVisible()) && (selectedView != null))
    {
      s = s + "|view:" + selectedView;
      if (hasParams)
      {
        s = s + "?" + viewParams;
      }
    }
    else if (hasParams)
    {
      s = s + "|view:?" + viewParams;
    }

    BOrd ord = BOrd.make(s);
    
    // Relativization only applies to non-null ords without variables that pass isRelativize. If it
    // yields a null or empty ord, the unrelativized ord is used instead.
    if ((!ord.isNull()) && (!ord.hasVariables()) && (isRelativize(ord)))
    {
      ord = ord.relativizeToSession();
      if ((ord.isNull()) || (ord.toString().length() == 0))
      {
        ord = BOrd.make(s);
      }
    }

    log.log(Level.FINEST, "getOrdValue - Points ord: " + ord + "");

    return ord;
  }
  
  /**
   * Uses the shell stored by started(); before that call shell is null and only the ordRelativize
   * facet can return false.
   */
  public boolean isRelativize(BOrd currentOrd) {
    return isRelativize(currentOrd, getCurrentContext(), shell);
  }

  /**
   * A BBoolean facet "ordRelativize" decides the result outright. Otherwise, when both the shell's
   * active ord and the given ord have at least two queries, they must match in the first two
   * queries. For example, "ip:hostA|fox:|slot:/" against "ip:hostB|fox:|slot:/x" differ in the
   * first query and return false. In every other case the result is true.
   */
  public static boolean isRelativize(BOrd currentOrd, Context cx, BWbShell shell) {
    if (cx != null)
    {
      BFacets facets = cx.getFacets();
      if (facets != null)
      {
        BObject relativize = facets.get("ordRelativize");
        if ((relativize instanceof BBoolean)) {
          return ((BBoolean)relativize).getBoolean();
        }
      }
    }

    if (shell != null)
    {
      BOrd activeOrd = shell.getActiveOrd();
      OrdQuery[] activeQueries = activeOrd.parse();
      OrdQuery[] currentQueries = currentOrd.parse();

      if ((activeQueries.length > 1) && (currentQueries.length > 1))
      {
        if (!activeQueries[0].toString().equals(currentQueries[0].toString()))
        {
          return false;
        }
        if (!activeQueries[1].toString().equals(currentQueries[1].toString()))
        {
          return false;
        }
      }
    }

    return true;
  }
 
  /**
   * Resolves the field text against the shell's active target and leases the resolved component
   * before listing the views available for it.
   */
  AgentList getAgentList() {
    BObject base = getWbShell().getActiveOrdTarget().get();
    BObject obj = BOrd.make(this.field.getText()).resolve(base).get();

    if ((obj instanceof BComponent)) {
      obj.asComponent().lease();
    }

    // hide the Px editor from the offered views
    return WbSys.getFilteredViewList(this, obj,
      agent -> (pxEditor == null) || (!agent.getAgentType().is(pxEditor)));
  }
  
  /**
   * A def command is the icon-only default browse button; a non-def command is a labelled entry in
   * the browse menu built for one chooser type.
   */
  protected class Browse extends Command
  {
    public TypeInfo info;
    public boolean def;
    
    public Browse(TypeInfo info, boolean def)
    {
      super(BCustomOrdFE.this, info.getDisplayName(null));
      this.info = info;
      this.def = def;
    }
    
    public String getLabel()
    {
      return (def) ? null : super.getLabel();
    }
    
    public BImage getIcon()
    {
      return (def) ? browseIcon : null;
    }
    
    /**
     * The chooser opens with the field text as a one-element list. A null result leaves everything
     * unchanged. Picking A and B sets the field to "A,B" (after relativization) and ordList to [A,
     * B], while an empty pick clears the field and empties ordList. In both of these cases the
     * view and its parameters are reset.
     */
    public CommandArtifact doInvoke()
    {
      BObject base = null;
      BWbShell shell = getWbShell();
      if (shell != null)
      {
        base = shell.getActiveOrdTarget().get();
      }
      
      BOrd currentOrd = BOrd.make(field.getText());
      
      // Works only when info names BSecuredPointChooser or a subtype, which holds for the types
      // from loadTypes and getTypeOfSelector.
      BSecuredPointChooser chooser = (BSecuredPointChooser)info.getInstance();
      
      BOrdList picked = chooser.openChooser(BCustomOrdFE.this, base, BOrdList.make(currentOrd), getCurrentContext(), false);

      String text = "";
      ArrayList<BOrd> chosen = new ArrayList<BOrd>();

      if (picked != null) {
        if (picked.size() != 0) {
          for (BOrd o : picked) {
            // Ords that pass isRelativize are relativized, the others kept as chosen, all joined
            // with commas. An empty selection clears the field.
            BOrd r = BCustomOrdFE.this.isRelativize(o) ? o.relativizeToSession() : o;
            chosen.add(r);
            if (text.length() == 0)
              text = text + r.toString();
            else {
              text = text + "," + r.toString();
            }

          }

        }

        log.log(Level.FINEST, "doInvoke - OrdQueryList: " + text + "");

        field.setText(text);
        ordList = BOrdList.make(chosen.toArray(new BOrd[0]));
        views.setText(lex.getText("ordFE.default"));
        viewQueryFE.loadValue(BString.DEFAULT);
      }

      return null;
    }
  }
  
  /**
   * Asks the registry for the types registered under BSecuredPointChooser; loadMenu drops the
   * abstract ones.
   */
  public TypeInfo[] loadTypes()
  {
    return Sys.getRegistry().getTypes(BSecuredPointChooser.TYPE.getTypeInfo());
  }
  
  /**
   * Abstract types are skipped, and the first concrete type also becomes defaultBrowse unless one
   * already exists. Each call builds a new menu.
   */
  public void loadMenu(TypeInfo[] types)
  {
    menu = new BMenu();
    for(TypeInfo info: types)
    {
      if (info.isAbstract())
      {
        continue;
      }
      if (defaultBrowse == null)
        defaultBrowse = new Browse(info,true);
      menu.add((String)null, new Browse(info,false));
      list.add(info);
    }
    if (this.button != null) {
      this.button.setVisible((menu.getMenuItems()).length > 0);
    }
  }
  
  protected static final Logger log;
  /**
   * Agent id of the chosen view, or null for the default view.
   */
  protected String selectedView = null;
  protected BMenu menu;
  protected Browse defaultBrowse;
  protected BButton button;
  protected BButton linkButton;
  private boolean allowLinkButton = true;
  private ArrayList<TypeInfo> list = new ArrayList<TypeInfo>();
  private BViewQueryFE viewQueryFE;
  private BWbShell shell = null;
  /**
   * The last loaded or browsed list, returned by doSaveValue for list values.
   */
  private BOrdList ordList = null;
  /**
   * Shown instead of the field when a non-empty list is loaded.
   */
  private BListDropDown listDropDown = new BListDropDown();
  
  public void allowLinkButton(boolean allow)
  {
    allowLinkButton = allow;
  }
  
  /**
   * Icon-only command that navigates the shell to the ord built by getOrdValue, including the view
   * and relativization. Any exception is shown in an error dialog.
   */
  class Hyperlink extends Command
  {
    public Hyperlink()
    {
      super(BCustomOrdFE.this, BCustomOrdFE.module, "ordFE.hyperlink");
    }

    public String getLabel() { return null; }

    public CommandArtifact doInvoke()
    {
      try
      {
        BOrd ord = getOrdValue();
        getWbShell().hyperlink(ord);
      }
      catch (Exception ex)
      {
        BDialog.error(getOwner(), 
          BCustomOrdFE.wbLex.getText("error.title"), 
          BCustomOrdFE.wbLex.getText("hyperlink.error.message"), ex);
      }

      return null;
    }
  }
  
  /**
   * The view menu is built anew each time it opens. It lists the default view first, then only the
   * agents whose instance is a BSecuredPointChooser. A failure while resolving the field text is
   * logged, and the menu still offers the default entry.
   */
  class ViewController
    implements BAbstractButton.MenuController
  {
    public boolean isMenuDistinct()
    {
      return false;
    }
    
    public BMenu getMenu(BAbstractButton b)
    {
      BMenu menu = new BMenu();
      
      menu.add((String)null, new Cmd(BCustomOrdFE.this, null));
      
      try
      {
        AgentList list = getAgentList();
        for (int i = 0; i < list.size(); ++i)
        {
          if (list.get(i).getInstance() instanceof BSecuredPointChooser) {
            menu.add((String)null, new Cmd(BCustomOrdFE.this, list.get(i)));
          }
        }

      } catch (Exception ex) {
        log.log(Level.SEVERE, "getMenu -", ex);
      }
      
      return menu;
    }
    
    /**
     * A null agent is the default-view entry. Invoking an entry stores its agent id, or null, as
     * selectedView, loads that id into the view-query editor, updates the views button and marks
     * the editor modified.
     */
    class Cmd extends Command
    {
      AgentInfo agent;
      String text;
      BImage icon;
      
      public Cmd(BWidget owner, AgentInfo agent)
      {
        super(owner, "");
        if (agent == null)
        {
          text = lex.getText("ordFE.default");
          icon = BImage.make("module://icons/x16/views/view.png");
        }
        else
        {
          this.agent = agent;
          text = agent.getDisplayName(null);
          icon = BImage.make(agent.getIcon(null));
        }
      }
      
      public String getLabel()
      {
        return text;
      }
      
      public BImage getIcon()
      {
        return icon;
      }
      
      public CommandArtifact doInvoke()
      {
        if (agent == null)
        {
          selectedView = null;
          viewQueryFE.loadValue(BString.DEFAULT);
        }
        else
        {
          String id = agent.getAgentId();
          selectedView = id;
          viewQueryFE.loadValue(BString.make(id));
        }
        views.setText(text);
        views.setImage(icon);
        setModified();
        
        return null;
      }
    }
  }
  
  /**
   * Returns the shared menu built by loadMenu, so every chooser type appears as a browse entry.
   */
  class MenuController
    implements BAbstractButton.MenuController
  {
    public boolean isMenuDistinct()
    {
      return true;
    }
    
    public BMenu getMenu(BAbstractButton b)
    {
      return menu;
    }
  }
  
  /**
   * Shows the first ord of a loaded list, or the comma-joined ords after a browse.
   */
  protected BTextField field = new BTextField("",60);
  /**
   * Visible only when the chooseView facet is true; getOrdValue appends the chosen view only while
   * it is visible.
   */
  protected BButton views = new BButton();

  public BTextField getTextField() {
    return field;
  }

}
