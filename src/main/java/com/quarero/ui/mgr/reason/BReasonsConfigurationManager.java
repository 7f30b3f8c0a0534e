/*
 * Provides a workbench manager view for a reason set component. It lists the set's reason children
 * in a table and lets users add and edit them. The model fixes the columns and limits rows and new
 * items to the reasons type. The controller leases the loaded set, builds the command bar and
 * creates each new reason with the set's collection name and the next id from Helper. Load must
 * run before the add command, because prompting reads the loaded set; failures while adding or
 * editing are reduced to their root cause, logged and shown in a dialog.
 */
package com.quarero.ui.mgr.reason;

import com.quarero.model.config.BReasonSet;
import com.quarero.model.config.BReasons;
import com.quarero.ui.mgr.secureddashboard.CustomMgrEdit;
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
import javax.baja.ui.event.BMouseEvent;
import javax.baja.util.Lexicon;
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
                            "electronicSignature:ReasonSet"
                         }))
public class BReasonsConfigurationManager extends BAbstractManager
{
   public Type getType(){return TYPE;}
   public static final Type TYPE = Sys.loadType(BReasonsConfigurationManager.class);



   // Shared by all instances: each new ReasonsController overwrites it, so it holds the command of
   // the most recently built controller.
   public static ReasonsController.AddReasonsCommand addReasonsCommand;
   protected MgrModel makeModel()
   {
      return new ConfigModel(this);
   }

   protected MgrController makeController()
   {
      return new ReasonsController(this);
   }

   private class ConfigModel extends MgrModel
   {
      public ConfigModel(BReasonsConfigurationManager manager)
      {
         super(manager);
      }

      protected String makeTableTitle()
      {
         return LEX.getText("reason.table.title");
      }

      protected MgrColumn[] makeColumns()
      {
         // The reason id is hidden and read only, so it keeps the value assigned in promptForNew.
         // Only the reason text is editable in place, and the set name is shown but fixed.
         return new MgrColumn[]
         {
            new MgrColumn.Name(),
            new MgrColumn.Prop(BReasons.reasonID,MgrColumn.UNSEEN | MgrColumn.READONLY),
            new MgrColumn.Prop(BReasons.reasonForChange,MgrColumn.EDITABLE),
            new MgrColumn.Prop(BReasons.reasonSetName,MgrColumn.READONLY),
         };
      }

      public Type[] getIncludeTypes()
      {
         return new Type[]{  BReasons.TYPE};
      }

      public MgrTypeInfo[] getNewTypes()
      {
         // This array has a single entry, so types[0] in promptForNew is always the reasons type.
         return MgrTypeInfo.makeArray(BReasons.TYPE);
      }
   }

   @Override
   protected void init()
   {
      super.init();
      // Index 0 is the add-reason command because makeCommands puts it first, so it is enabled as
      // soon as the view opens.
      MgrController controller = getController();
      MgrController.MgrCommand command = (MgrController.MgrCommand)controller.getCommand(0);
      command.setEnabled(true);
   }

   class ReasonsController extends MgrController
   {
      BReasons reasons;
      private AddReasonsCommand addReasonsCommand;

      public ReasonsController(BAbstractManager configManager)
      {
         super(configManager);
         this.addReasonsCommand = new AddReasonsCommand(configManager);
         addReasonsCommand.setFlags(7);
         BReasonsConfigurationManager.addReasonsCommand=addReasonsCommand;
      }

      private BReasonSet reasonSet=null;
      public void load(BComponent component)
      {
         // The base load runs before the cast. A component that is not a BReasonSet throws
         // ClassCastException here.
         super.load(component);

         reasonSet = (BReasonSet)component;
         reasonSet.loadSlots();
         // The set's slots are loaded and the set is leased because promptForNew reads its
         // collection name and computes the next id from it.
         reasonSet.lease();
      }

      protected IMgrCommand[] makeCommands()
      {
         // The command bar holds the add-reason command followed by the base controller's second
         // default command; the other base commands are left out.
         return append(new IMgrCommand[0], new IMgrCommand[]{
            addReasonsCommand,
            super.makeCommands()[1]});
      }
      boolean lastReasonAdded=false;
      public CommandArtifact doEdit(Context context)
      {
         CommandArtifact cmdArtiFact=null;
         try
         {
            // Any Throwable from the base edit is caught, and its root cause message is logged and
            // shown; in that case null is returned.
            cmdArtiFact = super.doEdit(context);
         } catch (Throwable e)
         {
            String error = getRootCause(e).getMessage();
            log.log(Level.SEVERE,"Error While Adding Reasons: "+error+"",e);
            BDialog.error(getManager(), LEX.getText("reason.add.error"), error, e);
         }
         return cmdArtiFact;
      }

      public CommandArtifact doCancel(Context cx) throws Exception
      {
         // The add command is re-enabled after the base cancel, and the result is always null.
         super.doCancel(cx);
         addReasonsCommand.setEnabled(true);
         return null;
      }

      public CommandArtifact doAddReason(Context context) throws Exception
      {
         if(getModel().getTable()!=null)
         {
             addReasonsCommand.setEnabled(true);
             lastReasonAdded=true;
         }
         MgrEdit edit = promptForNew(context);
         // The prepared edit is invoked with a null context to show the dialog for the new row.
         return edit.invoke(null);
      }
      public MgrEdit promptForNew(Context context) throws Exception
      {
         BAbstractManager manager = getManager();
         MgrModel model = getModel();
         MgrTypeInfo [] types = model.getNewTypes();
         // Without creatable types this logs, shows an error and returns null instead of an edit.
         if (types == null)
         {
            log.log(Level.SEVERE,"Must override BAbstractManager.getNewTypes()");
            BDialog.error(manager,LEX.getText("method.override.error"));
            return null;
         }

         
         MgrTypeInfo type = types[0];
         String label = addReasonsCommand.getLabel();
         MgrEdit edit = makeEdit(label);
         
         // New reason belongs to the loaded set and gets the next free id
         reasons = (BReasons)model.newInstance(type);
         reasons.setReasonSetName(reasonSet.getReasonCollection());
         reasons.setReasonID(Helper.getNextReasonID(reasonSet));
         // A single row is added, carrying the new reason and the allowed types.
         edit.addRow(new MgrEditRow(reasons, null, types));
         return edit;
      }

      public class AddReasonsCommand extends MgrController.MgrCommand
      {
         public AddReasonsCommand(BWidget owner)
         {
            super(owner, LEX, "commands.addReason");
         }

         /**
          * Runs the add flow with a null context. On any Throwable the root cause is logged and
          * shown, and null is returned.
          */
         public CommandArtifact doInvoke () throws Exception
         {
            CommandArtifact commandArtifact =null;
            try
            {
               commandArtifact = ReasonsController.this.doAddReason(null);
            } catch (Throwable e)
            {
               String error = getRootCause(e).getMessage();
               log.log(Level.SEVERE,"Error While Reasons: "+error+"",e);
               BDialog.error(ReasonsController.this.getManager(), LEX.getText("reason.general.error"), error, e);
            }
            return commandArtifact;
         }
      }

      public MgrEdit makeEdit(String label)
      {
         return new CustomMgrEdit(getManager(),label);
      }

      /**
       * Returns an edit titled with the clicked cell's value; the table, event, row and column are
       * not used.
       */
      public MgrEdit cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int column,String value)
      {
         return new CustomMgrEdit(getManager(),value);
      }
   }

   // Recurses through getCause until a throwable has no cause and returns that one. For example, A
   // caused by B caused by C returns C, and an exception without a cause returns itself.
   public Throwable getRootCause(Throwable throwable)
   {
      if (throwable.getCause() != null)
         return getRootCause(throwable.getCause());
      log.log(Level.SEVERE,"getRootCause - "+throwable+"");
      return throwable;
   }

   private static final Lexicon LEX = Lexicon.make(BReasonsConfigurationManager.class);
   protected static final Logger log = Logger.getLogger("electronicSignature:ReasonsConfigurationManager");
}
