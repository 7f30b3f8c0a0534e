/*
 * Provides a workbench manager view for a secured dashboard configuration. It lists the
 * configuration's reason set children and lets users add, rename and open them. The model fixes
 * the columns and limits rows and new items to the reason set type. The controller leases the
 * loaded configuration, builds the command bar and gives each new reason set the next id that
 * Helper computes from that configuration. Load must run before the add command, because prompting
 * reads the loaded configuration; double-clicking a row navigates to that set, and failures while
 * adding or editing are logged and shown by root cause.
 */
package com.quarero.ui.mgr.reasonSet;

import com.quarero.model.config.BReasonSet;
import com.quarero.ui.mgr.secureddashboard.CustomMgrEdit;
import com.norderio.ps.model.BSecuredDashboardConfiguration;
import com.norderio.ps.model.Helper;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEdit;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

@NiagaraType(agent = @AgentOn(types =
                         {
                            "electronicSignature:SecuredDashboardConfiguration"
                         }))
public class BReasonSetConfigurationManager extends BAbstractManager
{
   public Type getType(){return TYPE;}
   public static final Type TYPE = Sys.loadType(BReasonSetConfigurationManager.class);



   // Overwritten by each ReasonSetController constructor, so it holds the command of the latest
   // controller built.
   public static ReasonSetController.AddReasonSetCommand addReasonSetCommand;
   protected MgrModel makeModel()
   {
      return new ConfigSetModel(this);
   }

   protected MgrController makeController()
   {
      return new ReasonSetController(this);
   }

   private class ConfigSetModel extends MgrModel
   {
      public ConfigSetModel(BReasonSetConfigurationManager manager)
      {
         super(manager);
      }

      protected String makeTableTitle()
      {
         return LEX.getText("reasonSet.table.title");
      }

      protected MgrColumn[] makeColumns()
      {
         // The set id is hidden and read only, so the value from promptForNew stays as assigned.
         // The collection name, which new reasons copy as their set name, is editable in place.
         return new MgrColumn[]
         {
            new MgrColumn.Name(),
            new MgrColumn.Prop(BReasonSet.reasonSetID,MgrColumn.UNSEEN | MgrColumn.READONLY),
            new MgrColumn.Prop(BReasonSet.reasonCollection,MgrColumn.EDITABLE),
         };
      }

      public Type[] getIncludeTypes()
      {
         return new Type[]{  BReasonSet.TYPE};
      }

      public MgrTypeInfo[] getNewTypes()
      {
         // There is only one entry, so promptForNew always creates a BReasonSet.
         return MgrTypeInfo.makeArray(BReasonSet.TYPE);
      }
   }

   @Override
   protected void init()
   {
      super.init();
      MgrController controller = getController();
      // The first command is the add-reason-set command because of the order in makeCommands; it
      // is enabled when the view starts.
      MgrController.MgrCommand command = (MgrController.MgrCommand)controller.getCommand(0);
      command.setEnabled(true);
   }

   class ReasonSetController extends MgrController
   {
      BReasonSet reasonSet;
      BSecuredDashboardConfiguration dashboardConfiguration;
      private AddReasonSetCommand addReasonSetCommand;
      public void load(BComponent component)
      {
         super.load(component);

         // The cast follows the base load, and it fails with ClassCastException if the loaded
         // component is not a BSecuredDashboardConfiguration.
         dashboardConfiguration = (BSecuredDashboardConfiguration)component;
         dashboardConfiguration.loadSlots();
         // The configuration is leased with its slots loaded because promptForNew computes the
         // next set id from it.
         dashboardConfiguration.lease();
      }

      public ReasonSetController(BAbstractManager configManager)
      {
         super(configManager);
         this.addReasonSetCommand = new AddReasonSetCommand(configManager);
         addReasonSetCommand.setFlags(7);
         BReasonSetConfigurationManager.addReasonSetCommand=addReasonSetCommand;
      }

      protected IMgrCommand[] makeCommands()
      {
         // Only two commands appear: add-reason-set first, then the base controller's second
         // default command.
         return append(new IMgrCommand[0], new IMgrCommand[]
         {
            addReasonSetCommand,
            super.makeCommands()[1]
         });
      }
      boolean lastReasonSetAdded=false;
      public CommandArtifact doEdit(Context context)
      {
         CommandArtifact cmdArtiFact=null;
         try
         {
            // Both checked and unchecked failures of the base edit are caught and reported by root
            // cause, and null is returned instead of an artifact.
            cmdArtiFact = super.doEdit(context);
         } catch (Throwable e)
         {
            String error = getRootCause(e).getMessage();
            log.log(Level.SEVERE,"Error While Adding Reason Set: "+error+"",e);
            BDialog.error(getManager(), LEX.getText("reasonSet.add.error"), error, e);
         }
         return cmdArtiFact;

      }

      public CommandArtifact doCancel(Context cx) throws Exception
      {
         // After the base cancel the add command is switched back on; null is returned in every
         // case.
         super.doCancel(cx);
         addReasonSetCommand.setEnabled(true);
         return null;
      }

      public CommandArtifact doAddReasonSet(Context context) throws Exception
      {
         // The command is re-enabled and the flag set only once the model has built its table.
         if(getModel().getTable()!=null)
         {
             addReasonSetCommand.setEnabled(true);
             lastReasonSetAdded=true;
         }
         MgrEdit edit = promptForNew(context);
         // The edit for the new row is invoked with a null context.
         return edit.invoke(null);
      }
      public MgrEdit promptForNew(Context context) throws Exception
      {
         BAbstractManager manager = getManager();
         MgrModel model = getModel();
         MgrTypeInfo [] types = model.getNewTypes();
         // If the model offers no new types, this logs and reports an error and returns null
         // rather than an edit.
         if (types == null)
         {
            log.log(Level.SEVERE,"Must override BAbstractManager.getNewTypes()");
            BDialog.error(manager,LEX.getText("method.override.error"));
            return null;
         }

         
         MgrTypeInfo type = types[0];
         // The dialog title reuses the add command's lexicon label.
         String label = addReasonSetCommand.getLabel();
         MgrEdit edit = makeEdit(label);
         
         // New reason set gets the next free id of the loaded configuration
         reasonSet = (BReasonSet)model.newInstance(type);
         reasonSet.setReasonSetID(Helper.getNextReasonSetID(dashboardConfiguration));
         // The edit gets exactly one row holding the new reason set, with the allowed types as its
         // choices.
         edit.addRow(new MgrEditRow(reasonSet, null, types));
         return edit;
      }

      public class AddReasonSetCommand extends MgrController.MgrCommand
      {
         public AddReasonSetCommand(BWidget owner)
         {
            super(owner, LEX, "commands.addReasonSet");
         }

         public CommandArtifact doInvoke () throws Exception
         {
            CommandArtifact commandArtifact =null;
            try
            {
               // Delegates with a null context. Any Throwable is reported by root cause in a
               // dialog, and null is returned.
               commandArtifact = ReasonSetController.this.doAddReasonSet(null);
            } catch (Throwable e)
            {
               String error = getRootCause(e).getMessage();
               log.log(Level.SEVERE,"Error While Reason Set: "+error+"",e);
               BDialog.error(ReasonSetController.this.getManager(), LEX.getText("reasonSet.general.error"), error, e);
            }
            return commandArtifact;
         }
      }

      public MgrEdit makeEdit(String label)
      {
         return new CustomMgrEdit(getManager(),label);
      }

      /**
       * Hyperlinks the workbench to the clicked reason set's ord, where the reasons manager is
       * registered as an agent. Nothing happens if the row has no component or no workbench shell
       * is available.
       */
      public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int column)
      {
         BComponent component = table.getComponentAt(row);
         BWbShell shell = getWbShell();
         if (component == null || shell==null)
            return;
         shell.hyperlink(new HyperlinkInfo(component.getNavOrd(), event));
      }
   }

   // Walks the cause chain recursively and returns the last throwable, which has no cause, logging
   // it first. For example, X caused by Y returns Y.
   public Throwable getRootCause(Throwable throwable)
   {
      if (throwable.getCause() != null)
         return getRootCause(throwable.getCause());
      log.log(Level.SEVERE,"getRootCause - "+throwable+"");
      return throwable;
   }

   // Table titles, command labels and error texts are looked up by key in this class's lexicon.
   private static final Lexicon LEX = Lexicon.make(BReasonSetConfigurationManager.class);
   protected static final Logger log = Logger.getLogger("electronicSignature:ReasonSetConfigurationManager");
}
