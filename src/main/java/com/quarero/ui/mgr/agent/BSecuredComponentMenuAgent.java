/*
 * Builds the Workbench navigation context menu for the secured point, dashboard, customer, user
 * config, reason and zone types named in the agent annotation. doMakeMenu resolves the target
 * component, then sorts it into one of four cases: a tool space, a read-only Copy-only case, an
 * in-memory bog file or a normal space. It then calls a fixed sequence of add methods, each
 * appending one command and disabling it by type, permission or transfer widget state. The static
 * disable flag gates every read-only and frozen check, and inner command classes handle tags,
 * templates, find, export and new-component insertion.
 */
package com.quarero.ui.mgr.agent;

import com.quarero.model.config.BCustomer;
import com.quarero.model.config.BReasonSet;
import com.quarero.model.config.BReasons;
import com.quarero.model.config.BZone;
import com.quarero.ui.mgr.command.DeleteCommand;
import com.quarero.ui.mgr.command.RenameCommand;
import com.quarero.ui.mgr.command.SetDisplayNameCommand;
import com.tridium.file.types.bog.BBogSpace;
import com.tridium.util.PxUtil;
import com.tridium.workbench.commands.LinkFromCommand;
import com.tridium.workbench.commands.LinkMarkCommand;
import com.tridium.workbench.commands.LinkToCommand;
import com.tridium.workbench.commands.PasteSpecialCommand;
import com.tridium.workbench.commands.RelateFromCommand;
import com.tridium.workbench.commands.RelateToCommand;
import com.tridium.workbench.commands.RelationMarkCommand;
import com.tridium.workbench.file.BExportDialog;
import com.tridium.workbench.nav.BFileMenuAgent;
import com.tridium.workbench.nav.BToolSpace;
import com.tridium.workbench.transfer.TransferUtil;
import com.tridium.workbench.util.BComponentFinder;
import com.tridium.workbench.util.BEditTagDialog;
import com.norderio.ps.model.BSecuredBooleanPoint;
import com.norderio.ps.model.BSecuredBooleanWritable;
import com.norderio.ps.model.BSecuredDashboardConfiguration;
import com.norderio.ps.model.BSecuredEnumPoint;
import com.norderio.ps.model.BSecuredEnumWritable;
import com.norderio.ps.model.BSecuredNumericPoint;
import com.norderio.ps.model.BSecuredNumericWritable;
import com.norderio.ps.model.BSecuredStringPoint;
import com.norderio.ps.model.BSecuredStringWritable;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentList;
import javax.baja.file.BExporter;
import javax.baja.file.BMemoryFileStore;
import javax.baja.gx.BImage;
import javax.baja.license.Feature;
import javax.baja.license.FeatureNotLicensedException;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPermissions;
import javax.baja.space.BComponentSpace;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BStation;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BActionMenuItem;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.commands.CopyCommand;
import javax.baja.ui.commands.CutCommand;
import javax.baja.ui.commands.DuplicateCommand;
import javax.baja.ui.commands.PasteCommand;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.BFolder;
import javax.baja.util.BTypeSpec;
import javax.baja.util.BWsAnnotation;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.commands.ComponentCompositeCommand;
import javax.baja.workbench.commands.ComponentRenameCommand;
import javax.baja.workbench.commands.ComponentReorderCommand;
import javax.baja.workbench.nav.menu.BNavMenuAgent;
import javax.baja.workbench.nav.menu.NavMenuUtil;

/**
 * Workbench Nav menu for components.
 *
 */
@NiagaraType(
  agent=
    @AgentOn(
       types={
         "electronicSignature:SecuredBooleanWritable",
         "electronicSignature:SecuredNumericWritable",
         "electronicSignature:SecuredStringWritable",
         "electronicSignature:SecuredEnumWritable",
         "electronicSignature:SecuredEnumPoint",
         "electronicSignature:SecuredStringPoint",
         "electronicSignature:SecuredNumericPoint",
         "electronicSignature:SecuredBooleanPoint",
         "electronicSignature:UserConfig",
         "electronicSignature:Customer",
         "electronicSignature:SecuredDashboardConfiguration",
         "electronicSignature:ReasonSet",
         "electronicSignature:Reasons",
         "electronicSignature:Zone",
       },
       defaultAgent=
         AgentOn.Preference.PREFERRED
    )
)
@NiagaraSingleton
public class BSecuredComponentMenuAgent
  extends BNavMenuAgent
{
   ////////////////////////////////////////////////////////////////
   // Agent
   //////////////////////////////////////////////////////////////// 
 
   @Override
   public Type getType()
   {
     return TYPE;
   }
 
   // Shared singleton handed to the agent framework; it keeps no per-menu state, since every menu
   // and command is built fresh in doMakeMenu.
   public static final BSecuredComponentMenuAgent INSTANCE = new BSecuredComponentMenuAgent();
 
   // Type handle returned by getType, loaded from this class through the type registry.
   public static final Type TYPE = Sys.loadType(BSecuredComponentMenuAgent.class);
 
   ////////////////////////////////////////////////////////////////
   // Name constants
   ////////////////////////////////////////////////////////////////
 
   public static final String VIEWS               = "views";
   // Keys passed to BMenu.add for the named items; separators, edit tags, make template and
   // new-component entries go in with a null key instead.
   public static final String ACTIONS             = "actions";
   public static final String NEW                 = "new";
 
   public static final String CUT                 = "cut";
   public static final String COPY                = "copy";
   public static final String PASTE               = "paste";
   public static final String PASTE_SPECIAL       = "pasteSpecial";
   public static final String DELETE              = "delete";
   public static final String DUPLICATE           = "duplicate";
 
   // Link and relation entries follow the same mark, from, to pattern; only the "to" variants are
   // ever disabled, and only through isReadonly.
   public static final String LINK_MARK           = "linkMark";
   public static final String LINK_TO             = "linkTo";
   public static final String LINK_FROM           = "linkFrom";
 
   public static final String RELATION_MARK       = "relationMark";
   public static final String RELATE_TO           = "relateTo";
   public static final String RELATE_FROM         = "relateFrom";
 
   public static final String SET_DISPLAY_NAME    = "setDisplayName";
   public static final String RENAME              = "rename";
   public static final String REORDER             = "reorder";
   public static final String COMPOSITE           = "composite";
   public static final String FIND                = "find";
   public static final String EXPORT              = "export";
 
   ////////////////////////////////////////////////////////////////
   // Implementation
   ////////////////////////////////////////////////////////////////
 
   @Override
   protected BMenu doMakeMenu(BWidget owner, BObject obj, Context cx)
   {
     // A component space stands for its root component, so a space node gets its root's menu; any
     // other object is cast straight to BComponent.
     BComponent comp = obj instanceof BComponentSpace ? ((BComponentSpace)obj).getRootComponent() : (BComponent)obj;
 
     BMenu menu = new BMenu();
 
     BComponentSpace space = comp.getComponentSpace();
     
     // Tool space components get only Find below, whatever their permissions or read-only state.
     boolean tool = (space instanceof BToolSpace);
 
     // True for a bog space whose file lives in a BMemoryFileStore; such components get no views
     // or actions submenus and later take the reduced editing branch without template, find,
     // composite or export.
     boolean nohyperlink = (space instanceof BBogSpace &&
     ((BBogSpace)space).getBogFile().getStore() instanceof BMemoryFileStore);
 
     if (!nohyperlink)
     {
       // The component is leased before its views and actions are queried, so both helper menus
       // are built from a subscribed component.
       comp.lease();
       BMenu viewsMenu = NavMenuUtil.makeViewsMenu(owner, comp);
       menu.add(VIEWS, new BSubMenuItem(viewsMenu));
       BMenu actions = NavMenuUtil.makeActionsMenu(owner, comp);
       // Remove the "call" action from the actions menu
       Arrays.stream(actions.getChildren(BActionMenuItem.class))
       .filter(x -> x.getCommand().getLabel().toLowerCase().contentEquals("call"))
       .forEach(x -> actions.remove(x));
       // Only items whose lower-cased label equals exactly "call" were removed, so an action
       // labelled "Callback" stays; the pruned actions menu is added even if it ends up empty.
       menu.add(ACTIONS, new BSubMenuItem(actions));
       menu.add(null, new BSeparator());
     }
 
     // readOnly is set when the user lacks adminWrite on the component, checked with a null
     // context, or when the whole space is read-only; a null space skips the second test.
     boolean readOnly = false;
     if (!comp.getPermissions((Context)null).has(BPermissions.adminWrite))
     {
       readOnly = true;
     }
     else if (space != null && space.isSpaceReadonly())
     {
       readOnly = true;
     }
 
     // Branch order matters: a tool space wins over every other case, and readOnly restricts the
     // menu to Copy only when the static disable flag is also set; otherwise a read-only user
     // still gets a full menu whose items are disabled one by one.
     if(tool)
     {
       addFind(menu, owner, comp);
     }
     else if (readOnly && disable)
     {
       // With readOnly and disable both set, the menu holds only Copy, which addCopy may still
       // disable by component type.
       addCopy(menu, owner, comp);
     }
     else if (nohyperlink)
     {
       // Memory-backed bog components get the editing, link, relation and naming commands, but no
       // Make Template, Find, Composite or Export.
       addNewMenu(menu, owner, comp);
       addEditTags(menu, owner, comp);
       addCut(menu, owner, comp);
       addCopy(menu, owner, comp);
       addPaste(menu, owner, comp);
       addPasteSpecial(menu, owner, comp);
       addDuplicate(menu, owner, comp);
       addDelete(menu, owner, comp);
       menu.add(null, new BSeparator());
       addLinkMark(menu, owner, comp);
       addLinkFrom(menu, owner, comp);
       addLinkTo(menu, owner, comp);
       menu.add(null, new BSeparator());
       addRelationMark(menu, owner, comp);
       addRelateFrom(menu, owner, comp);
       addRelateTo(menu, owner, comp );
       menu.add(null, new BSeparator());
       addRename(menu, owner, comp);
       addSetDisplayName(menu, owner, comp);
       addReorder(menu, owner, comp);
     }
     else
     {
       // Normal case: the full menu of new, tags, template, clipboard, find, links, relations,
       // naming, composite and export, grouped by separators.
       addNewMenu(menu, owner, comp);
       addEditTags(menu, owner, comp);
       addMakeTemplate(menu, owner, comp);
       addCut(menu, owner, comp);
       addCopy(menu, owner, comp);
       addPaste(menu, owner, comp);
       addPasteSpecial(menu, owner, comp);
       addDuplicate(menu, owner, comp);
       addDelete(menu, owner, comp);
       menu.add(null, new BSeparator());
       addFind(menu, owner, comp);
       menu.add(null, new BSeparator());
       addLinkMark(menu, owner, comp);
       addLinkFrom(menu, owner, comp);
       addLinkTo(menu, owner, comp);
       menu.add(null, new BSeparator());
       addRelationMark(menu, owner, comp);
       addRelateFrom(menu, owner, comp);
       addRelateTo(menu, owner, comp );
       menu.add(null, new BSeparator());
       addRename(menu, owner, comp);
       addSetDisplayName(menu, owner, comp);
       addReorder(menu, owner, comp);
       addComposite(menu, owner, comp);
       menu.add(null, new BSeparator());
       addExport(menu, owner, comp);
     }
     
     return menu;
   }
    
   ////////////////////////////////////////////////////////////////
   // Add Commands
   ////////////////////////////////////////////////////////////////
      
      private void addNewMenu(BMenu menu, BWidget owner, BComponent comp)
      {
        // The New submenu is left out for read-only components and whenever makeNewMenu returns
        // null, as it does for Sedona components or when the defaults palette cannot be loaded.
        if(!isReadonly(comp))
        {
          BMenu newMenu = makeNewMenu(owner, comp, null);
          if (newMenu != null)
          {
            menu.add(NEW, new BSubMenuItem(newMenu));
            menu.add(null, new BSeparator());
          }
          
          // For a dashboard configuration the New submenu is still listed, followed by its
          // separator, but disabled.
          if(newMenu != null && comp instanceof BSecuredDashboardConfiguration)
          {
            newMenu.setEnabled(false);
          }
        }
      }

      private void addEditTags(BMenu menu, BWidget owner, BComponent comp)
      {
          // Edit Tags is added for every component without any enabled check, followed by its own
          // separator.
          EditTagsCommand editTagsCommand = new EditTagsCommand(owner, comp);
          menu.add(null, editTagsCommand);
          menu.add(null, new BSeparator());
      }

      //////////////////////////////////////////////////////////////
      // EditTagsCommand
      //////////////////////////////////////////////////////////////

      public class EditTagsCommand extends Command
      {
        /**
         * The label comes from the bajaui lexicon key commands.editTags; target is the component
         * the tag dialog opens on.
         */
        public EditTagsCommand(BWidget owner, BComponent target)
        {
          super(owner, UiLexicon.bajaui, "commands.editTags");
          this.target = target;
        }

        public CommandArtifact doInvoke()
        {
          try
          {
            // The shell cast assumes the owner sits in a Workbench shell. Any exception from
            // opening the dialog is printed to standard error and shown to the user.
            BWbShell shell = (BWbShell)getShell();
            BEditTagDialog.open(shell, getLabel(), target);
          }
          catch(Exception e)
          {
            e.printStackTrace();
            BDialog.error(getOwner(), e);
          }
          // No artifact is returned, so the command leaves nothing to undo.
          return null;
        }

        /**
         * Component whose tags are edited; set once in the constructor.
         */
        BComponent target;
      }

      private void addMakeTemplate(BMenu menu, BWidget owner, BComponent comp)
      {
        try
        {
          // Make Template appears only when the template feature is licensed; a failed check
          // returns before anything is added, while only FeatureNotLicensedException is caught
          // here.
          Feature feature = Sys.getLicenseManager().getFeature("tridium", "template");
          feature.check(); 
        }
        catch (FeatureNotLicensedException e)
        {
          return;
        }

        // Not supported on all containers
        try
        {
          // A throwaway TemplateConfig instance probes whether the component accepts it as a
          // child; if the type cannot be created or the child is not legal, no entry is added.
          BComponent template = (BComponent)BTypeSpec.make("template", "TemplateConfig").getInstance();
          if (comp.isChildLegal(template) == false) return;
        }
        catch(Exception e)
        {
          return;
        }

        // Stations use the station template lexicon key, every other component the plain one.
        String keyBase = "commands.makeTemplate";
        if (comp instanceof BStation)
          keyBase = "commands.makeStationTemplate";

        MakeTemplateCommand makeTemplateCommand = new MakeTemplateCommand(owner, comp, keyBase);
        menu.add(null, makeTemplateCommand);
        menu.add(null, new BSeparator());
      }

      public class MakeTemplateCommand extends Command
      {
        /**
         * keyBase selects the label from the bajaui lexicon, as chosen by addMakeTemplate.
         */
        public MakeTemplateCommand(BWidget owner, BComponent c, String keyBase)
        {
          super(owner, UiLexicon.bajaui, keyBase);
          this.target = c;
        }

        public CommandArtifact doInvoke()
        {
          // Creation is handed to the Workbench shell by hyperlinking to the target's absolute ord
          // with a template:create scheme appended.
          BOrd o = BOrd.make(this.target.getAbsoluteOrd(), "template:create");
          BWbShell.getWbShell(getOwner()).hyperlink(o);
          return null;
        }

        BComponent target;
      }

      private void addCut(BMenu menu, BWidget owner, BComponent comp)
      {
        // Clipboard commands need a transfer widget owner; for any other owner Cut is left out of
        // the menu entirely.
        if (owner instanceof BTransferWidget)
        {
          CutCommand cmd = new CutCommand((BTransferWidget)owner);
          // Each test below can only turn the command off, so their order does not matter and one
          // true condition is enough to disable Cut.
          if (isFrozen(comp)) cmd.setEnabled(false);
          if (isReadonly(comp)) cmd.setEnabled(false);
          if (!((BTransferWidget)owner).isCutEnabled()) cmd.setEnabled(false);
          if( comp instanceof BSecuredDashboardConfiguration )
          {
            cmd.setEnabled(false);
          }
          // Because && binds tighter than ||, a folder is disabled only when the space root has a
          // dashboard configuration child; for example one such child gives length 1 and disables
          // Cut. Customers are not in this list, so they can still be cut.
          if( comp instanceof BSecuredDashboardConfiguration || comp instanceof BFolder &&
              comp.getComponentSpace().getRootComponent().getChildren(BSecuredDashboardConfiguration.class).length != 0 ||
              comp instanceof BSecuredBooleanWritable || comp instanceof BSecuredBooleanPoint ||
              comp instanceof BSecuredNumericWritable || comp instanceof BSecuredNumericPoint ||
              comp instanceof BSecuredEnumWritable || comp instanceof BSecuredEnumPoint ||
              comp instanceof BSecuredStringWritable || comp instanceof BSecuredStringPoint ||
              comp instanceof BReasons || comp instanceof BReasonSet ||
              comp instanceof BZone
            )
          {
            cmd.setEnabled(false);
          }
           
          
          menu.add(CUT, cmd);
        }
      }

      private void addCopy(BMenu menu, BWidget owner, BComponent comp)
      {
        // Copy has no frozen or read-only test, so read-only components stay copyable unless their
        // type is listed below.
        if (owner instanceof BTransferWidget)
        {
          CopyCommand cmd = new CopyCommand((BTransferWidget)owner);
          if (!((BTransferWidget)owner).isCopyEnabled()) cmd.setEnabled(false);
          // Same type rule as Cut with BCustomer added; the folder case again needs a dashboard
          // configuration directly under the space root.
          if(   comp instanceof BSecuredDashboardConfiguration || comp instanceof BFolder &&
              comp.getComponentSpace().getRootComponent().getChildren(BSecuredDashboardConfiguration.class).length != 0 ||
              comp instanceof BCustomer ||
              comp instanceof BSecuredBooleanWritable || comp instanceof BSecuredBooleanPoint ||
              comp instanceof BSecuredNumericWritable || comp instanceof BSecuredNumericPoint ||
              comp instanceof BSecuredEnumWritable || comp instanceof BSecuredEnumPoint ||
              comp instanceof BSecuredStringWritable || comp instanceof BSecuredStringPoint ||
              comp instanceof BReasons || comp instanceof BReasonSet ||
              comp instanceof BZone
            )
          {
            cmd.setEnabled(false);
          }
          menu.add(COPY, cmd);
        }
      }

      private void addPaste(BMenu menu, BWidget owner, BComponent comp)
      {
        if (owner instanceof BTransferWidget)
        {
          PasteCommand cmd = new PasteCommand((BTransferWidget)owner);
          // Paste is blocked into read-only components and the secured point, dashboard, reason
          // and zone types, but not into folders or customers; the widget's paste state is checked
          // next and can only disable it further.
          if (isReadonly(comp) ||
              comp instanceof BSecuredDashboardConfiguration ||
              comp instanceof BSecuredBooleanWritable || comp instanceof BSecuredBooleanPoint ||
              comp instanceof BSecuredNumericWritable || comp instanceof BSecuredNumericPoint ||
              comp instanceof BSecuredEnumWritable || comp instanceof BSecuredEnumPoint ||
              comp instanceof BSecuredStringWritable || comp instanceof BSecuredStringPoint ||
              comp instanceof BReasons || comp instanceof BReasonSet ||
              comp instanceof BZone
            ) cmd.setEnabled(false);
          if (!((BTransferWidget)owner).isPasteEnabled()) cmd.setEnabled(false);

          menu.add(PASTE, cmd);
        }
      }

      private void addPasteSpecial(BMenu menu, BWidget owner, BComponent comp)
      {
        if (owner instanceof BTransferWidget)
        {
          // Unlike plain Paste, this command is also given the component as its target.
          PasteSpecialCommand cmd = new PasteSpecialCommand((BTransferWidget)owner, comp);

          // Paste Special blocks fewer types than Paste: only dashboard configurations, reasons
          // and reason sets, on top of read-only components.
          if( isReadonly(comp) || comp instanceof BSecuredDashboardConfiguration)
          {
            cmd.setEnabled(false);
          }
          if (!((BTransferWidget)owner).isPasteEnabled()) cmd.setEnabled(false);
          if( comp instanceof BReasons ||
              comp instanceof BReasonSet
            )
          {
            cmd.setEnabled(false);
          }
          menu.add(PASTE_SPECIAL, cmd);
        }
      }

      private void addDuplicate(BMenu menu, BWidget owner, BComponent comp)
      {
        if (owner instanceof BTransferWidget)
        {
          DuplicateCommand cmd = new DuplicateCommand((BTransferWidget)owner);
          if (isReadonly(comp)) cmd.setEnabled(false);
          // A space root has no parent and is never offered as a duplicate source.
          if (isRoot(comp)) cmd.setEnabled(false);
          if (!((BTransferWidget)owner).isDuplicateEnabled()) cmd.setEnabled(false);
          // Same type list as Copy, covering customers and folders in a space whose root holds a
          // dashboard configuration.
          if( comp instanceof BSecuredDashboardConfiguration ||
              comp instanceof BFolder &&
              comp.getComponentSpace().getRootComponent().getChildren(BSecuredDashboardConfiguration.class).length != 0 ||
              comp instanceof BCustomer ||
              comp instanceof BSecuredBooleanWritable || comp instanceof BSecuredBooleanPoint ||
              comp instanceof BSecuredNumericWritable || comp instanceof BSecuredNumericPoint ||
              comp instanceof BSecuredEnumWritable || comp instanceof BSecuredEnumPoint ||
              comp instanceof BSecuredStringWritable || comp instanceof BSecuredStringPoint ||
              comp instanceof BReasons || comp instanceof BReasonSet ||
              comp instanceof BZone
            )
          {
            cmd.setEnabled(false);
          }

          menu.add(DUPLICATE, cmd);
        }
      }

      private void addDelete(BMenu menu, BWidget owner, BComponent comp)
      {
        if( owner instanceof BTransferWidget)
        {
          DeleteCommand cmd = new DeleteCommand((BTransferWidget)owner, comp);
          // isFrozen is true for any component without a parent property, so Delete is always
          // disabled on a space root whatever the disable flag.
          if (isFrozen(comp)) cmd.setEnabled(false);
          if (isReadonly(comp)) cmd.setEnabled(false);
          if (!((BTransferWidget)owner).isDeleteEnabled()) cmd.setEnabled(false);
          // Delete keeps the state set above only for components that are neither dashboard
          // configurations nor folders in a space whose root has a dashboard configuration child;
          // for example a folder whose space root holds none gives length 0 and is not disabled
          // here. The secured point types are not in this rule.
          if( !(comp instanceof BSecuredDashboardConfiguration) &&
              (!(comp instanceof BFolder) ||
               comp.getComponentSpace().getRootComponent().getChildren(BSecuredDashboardConfiguration.class).length == 0)
            )
          {
            // left as the frozen, read-only and transfer widget checks above decided
          }
          else
          {
            cmd.setEnabled(false);
          }

          
          menu.add(DELETE, cmd);
        }
      }

      private void addLinkMark(BMenu menu, BWidget owner, BComponent comp)
      {
        // Link Mark and Link From are added enabled regardless of read-only state; only Link To is
        // gated by isReadonly.
        LinkMarkCommand cmd = new LinkMarkCommand(owner, comp);
        menu.add(LINK_MARK, cmd);
      }

      private void addLinkFrom(BMenu menu, BWidget owner, BComponent comp)
      {
        LinkFromCommand cmd = new LinkFromCommand(owner, comp);
        menu.add(LINK_FROM, cmd);
      }

      private void addLinkTo(BMenu menu, BWidget owner, BComponent comp)
      {
        LinkToCommand cmd = new LinkToCommand(owner, comp);
        if (isReadonly(comp))
          cmd.setEnabled(false);
        menu.add(LINK_TO, cmd);
      }

      private void addRelationMark(BMenu menu, BWidget owner, BComponent comp)
      {
        // Relation Mark and Relate From are likewise always enabled, mirroring the link commands.
        RelationMarkCommand cmd = new RelationMarkCommand(owner, comp);
        menu.add(RELATION_MARK, cmd);
      }

      private void addRelateFrom(BMenu menu, BWidget owner, BComponent comp)
      {
        RelateFromCommand cmd = new RelateFromCommand(owner, comp);
        menu.add(RELATE_FROM, cmd);
      }
     
      private void addRelateTo(BMenu menu, BWidget owner, BComponent comp)
      {
        RelateToCommand cmd = new RelateToCommand(owner, comp);
        if (isReadonly(comp))
          cmd.setEnabled(false);
        menu.add(RELATE_TO, cmd);
      }
     
      private void addRename(BMenu menu, BWidget owner, BComponent comp)
      {
        Command cmd;
        // RenameCommand is chosen whenever the owner is a transfer widget, whatever the component
        // type; ComponentRenameCommand is used only for other owners.
        if (comp instanceof BSecuredBooleanWritable && owner instanceof BTransferWidget)
        {
          cmd = new RenameCommand((BTransferWidget)owner, comp);
        }
        else
        {
          if (owner instanceof BTransferWidget)
            cmd = new RenameCommand((BTransferWidget)owner, comp);
          else
            cmd = new ComponentRenameCommand(owner, comp); 
        }

        // A frozen slot, a dashboard configuration, or a folder in a space whose root holds a
        // dashboard configuration disables rename; since isFrozen is true without a parent
        // property, a space root is never renamable here.
        if (isFrozen(comp) || comp instanceof BSecuredDashboardConfiguration ||
          comp instanceof BFolder &&
          comp.getComponentSpace().getRootComponent().getChildren(BSecuredDashboardConfiguration.class).length != 0)
        {
          cmd.setEnabled(false);
        }
        if (isReadonly(comp)) cmd.setEnabled(false);
        // Reasons, reason sets and zones are also never renamable, while secured points and
        // customers can be.
        if( comp instanceof BReasons ||
              comp instanceof BReasonSet ||
              comp instanceof BZone
          )    
        {
          cmd.setEnabled(false);
        }
        menu.add(RENAME,  cmd);
      }

      private void addSetDisplayName(BMenu menu, BWidget owner, BComponent comp)
      {
        // Display names are blocked for read-only components, dashboard configurations, reasons
        // and reason sets; zones, unlike rename, stay editable.
        SetDisplayNameCommand cmd = new SetDisplayNameCommand(owner, comp);
        if (isReadonly(comp) ||
            comp instanceof BSecuredDashboardConfiguration
          )
        {
          cmd.setEnabled(false);
        }
        
        if( comp instanceof BReasons ||
            comp instanceof BReasonSet
          )
        {
          cmd.setEnabled(false);
        }
        menu.add(SET_DISPLAY_NAME, cmd);
      } 

      private void addReorder(BMenu menu, BWidget owner, BComponent comp)
      {
        // Reorder is disabled only for read-only components and dashboard configurations.
        ComponentReorderCommand cmd = new ComponentReorderCommand(owner, comp);
        if (isReadonly(comp) ||
            comp instanceof BSecuredDashboardConfiguration
          )
        {
          cmd.setEnabled(false);
        }
        menu.add(REORDER, cmd);
      }

      private void addComposite(BMenu menu, BWidget owner, BComponent comp)
      {
        // Composite follows the same rule as Reorder and appears only in the full menu branch.
        ComponentCompositeCommand cmd = new ComponentCompositeCommand(owner, comp);
        if (isReadonly(comp) ||
            comp instanceof BSecuredDashboardConfiguration
          )
        {
          cmd.setEnabled(false);
        }
        
        menu.add(COMPOSITE, cmd);
      }

      private void addFind(BMenu menu, BWidget owner, BComponent comp)
      {
        // Find is always enabled; in a tool space it is the only command after the views and
        // actions submenus.
        FindCommand cmd = new FindCommand(owner, comp);
        menu.add(FIND, cmd);
      }

      private void addExport(BMenu menu, BWidget owner, BComponent comp)
      {
        // Counts the exporter agents registered on the component, skipping PX exporters; for
        // example three exporters of which one is a PxUtil.PxAgent leave agents at 2 and enable
        // Export, while a component whose only exporter is a PX agent gives 0.
        AgentFilter filter = AgentFilter.is(BExporter.TYPE);
        AgentList list = comp.getAgents().filter(filter);
 
        int agents = list.size();
        for(int i=0; i<list.size(); i++)
          if(list.get(i) instanceof PxUtil.PxAgent)
            agents--;
 
        ExportCommand exportCommand = new ExportCommand(owner, comp);
        // Export is always added; only its enabled state reflects the count.
        exportCommand.setEnabled(agents > 0);
        menu.add(EXPORT,exportCommand);
      }

      //////////////////////////////////////////////////////////////
      // ExportCommand
      //////////////////////////////////////////////////////////////

      public class ExportCommand extends Command
      {
        /**
         * The label comes from bajaui key commands.export; target is the component handed to the
         * export dialog.
         */
        public ExportCommand(BWidget owner, BComponent target)
        {
          super(owner, UiLexicon.bajaui, "commands.export");
          this.target = target;
        }

        public CommandArtifact doInvoke()
        {
          try
          {
            // The target is leased with depth 1 before the export dialog resolves its ord. Any
            // exception is shown to the user and the command returns null either way.
            target.lease(1);
            BExportDialog.invoke(getOwner(), target.getAbsoluteOrd(), false);
          }
          catch(Exception e) { BDialog.error(getOwner(), e); }
          return null;
        }

        /**
         * Component exported; set once in the constructor.
         */
        BComponent target;
      }

      //////////////////////////////////////////////////////////////
      // FindCommand
      //////////////////////////////////////////////////////////////

      public class FindCommand extends Command
      {
        public FindCommand(BWidget owner, BComponent base)
        {
          // The label comes from bajaui lexicon key findComponent.
          super(owner, UiLexicon.bajaui, "findComponent");
          this.base = base;
        }

        public CommandArtifact doInvoke()
        {
          BWbShell shell = (BWbShell) getShell();
          BComponentFinder.open(shell, getLabel(), base);
          return null;
        }

        /**
         * Component passed to the finder dialog as its starting point.
         */
        BComponent base;
      }

      ////////////////////////////////////////////////////////////////
      // New Component Menu
      ////////////////////////////////////////////////////////////////

      public static BMenu makeNewMenu(BWidget owner, BComponent parent, BWsAnnotation anno)
      {
        try
        {
          // Sedona components get no New menu; the test compares the type spec string exactly, so
          // a type with any other spec still gets one.
          if (parent.getType().getTypeSpec().toString().equals("nsedona:SedonaComponent"))
            return null;

          BMenu newMenu = new BMenu(UiLexicon.bajaui().getText("menu.new.label"));

          // Entries come from the newComponents.bog palette in the Workbench defaults, and its
          // top-level children become menu entries in palette order.
          BComponent root = (BComponent)BOrd.make("file:!defaults/workbench/newComponents.bog|bog:|slot:/").get();
          BComponent[] kids = root.getChildComponents();
  
          for (int i=0; i<kids.length; i++)
            addToNewMenu(owner, newMenu, parent, kids[i], anno);
          return newMenu;
        }
        catch (UnresolvedException e)
        {
          // Both catch blocks log at SEVERE with the exception appended to the message and return
          // null, so the caller simply shows no New menu.
          log.log(Level.SEVERE, "makeNewMenu - Error in makeNewMenu"+e+"");
          return null;
        }
        catch (Exception e)
        {
          log.log(Level.SEVERE, "makeNewMenu - Error in makeNewMenu"+e+"");
          return null;
        }
      }

      private static void addToNewMenu(BWidget owner, BMenu menu, BComponent parent, BComponent child, BWsAnnotation anno)
      {
          // Mirrors the palette tree recursively: a folder with children becomes a submenu named
          // by its display name, an empty folder becomes an insert command itself, a separator
          // stays a separator, and anything else becomes an insert command. For example a folder
          // holding two points yields a submenu with two entries.
          if (child instanceof BFolder)
        {
          BComponent[] kids = child.getChildComponents();
          if (kids.length == 0)
          {
            menu.add(null, new NewComponentCommand(owner, parent, child, anno));
          }
          else
          {
            BMenu subMenu = new BMenu(child.getDisplayName((Context)null));
            for (int i=0; i<kids.length; i++)
              addToNewMenu(owner, subMenu, parent, kids[i], anno);
            menu.add(null, new BSubMenuItem(subMenu));
          }
        }
        else if (child instanceof BSeparator)
        {
          menu.add(null, new BSeparator());
        }
        else
        {
          menu.add(null, new NewComponentCommand(owner, parent, child, anno));
        }
      }

      public static class NewComponentCommand extends Command
      {
        public NewComponentCommand(BWidget owner, BComponent parent, BComponent child, BWsAnnotation anno)
        {
          // The menu label is the palette component's display name and the icon is built from its
          // nav icon.
          super(owner, child.getDisplayName((Context)null));
          this.icon = BImage.make(child.getNavIcon());
          this.parent = parent;
          this.child = child;
          this.anno = anno;
        }

        public CommandArtifact doInvoke()
          throws Exception
        {
          // make copy of child
          String name = child.getName();
          // The palette component is copied with newCopy(true) so each insert gets a fresh
          // instance, and its original name is kept for the insert mark.
          BComponent child = (BComponent)this.child.newCopy(true);

          // handle wsAnnotation properly
          Property annoProp = child.getProperty("wsAnnotation");
          // Without an annotation only a dynamic wsAnnotation slot is removed; with one, a missing
          // slot is added and an existing value is merged with the given annotation.
          if (anno == null)
          {
            if (annoProp != null && annoProp.isDynamic())
              child.remove(annoProp);
          }
          else
          {
            if (annoProp == null)
            {
              child.add("wsAnnotation", anno);
            }
            else
            {
              BWsAnnotation a0 = (BWsAnnotation)child.get(annoProp);
              BWsAnnotation a1 = BWsAnnotation.merge(a0, anno);
              child.set(annoProp, a1);
            }
          }

          // insert into parent
          return TransferUtil.insert(getOwner(), 16,
            new Mark(child, name), parent, null, null);
        }

        /**
         * Target container, palette template and optional wsAnnotation, all fixed at construction.
         */
        BComponent parent;
        BComponent child;
        BWsAnnotation anno;
      }
      
      private boolean isReadonly(BComponent comp)
      {
        // A component's read-only flag counts only when disable is set; with disable false every
        // isReadonly check in this class returns false.
        return comp.isComponentReadonly() && disable;
      }
      
      private boolean isFrozen(BComponent comp)
      {
        Property prop = comp.getPropertyInParent();
        // A component with no parent property, such as a space root, counts as frozen even when
        // disable is false; otherwise a frozen parent property counts only when disable is set.
        return prop == null ? true : prop.isFrozen() && disable;
      }
      
      private boolean isRoot(BComponent comp)
      {
        // True for a component with no parent, the root of its space.
        return comp.getParent() == null;
      }
      
      // Read once from BFileMenuAgent.disable when this class initializes; besides isReadonly and
      // isFrozen it also gates the Copy-only branch in doMakeMenu.
      static boolean disable = BFileMenuAgent.disable;
      
      // Logger that makeNewMenu uses to report failures to build the New menu.
      protected static final Logger log = Logger.getLogger("electronicSignature:SecuredComponentMenuAgent");
}
