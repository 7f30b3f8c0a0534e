/*
 * Presents a customer's zones in a manager table with name, point list and location columns. It
 * replaces the default add command with one that creates a zone, generates its ID and opens it in
 * a CustomMgrEdit dialog. Confirmed rows reach addInstances, which moves each zone into the edit's
 * add container under its escaped zone name. Loading a customer publishes its zone and parent
 * configuration through static fields, one of them on BSecuredDashboardConfigurationManager; the
 * add command is also published statically. Failures while adding or editing are traced to their
 * root cause, logged and shown in an error dialog.
 */
package com.quarero.ui.mgr.zone;

import com.quarero.model.config.BCustomer;
import com.quarero.model.config.BZone;
import com.quarero.ui.mgr.secureddashboard.BSecuredDashboardConfigurationManager;
import com.quarero.ui.mgr.secureddashboard.CustomMgrEdit;
import com.norderio.ps.model.BSecuredDashboardConfiguration;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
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

/**
 * This file can be used for customer configuration and to add Zones to each customer configuration.
 * 
 * Zones hold the nodes(nodes in Station) of that zone.
 * 
 */
@NiagaraType(agent = @AgentOn(types = { "electronicSignature:Customer" }))
public class BZoneConfigurationManager extends BAbstractManager {
	@Override
	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BZoneConfigurationManager.class);
	// Being static, it holds the command of the most recently built ZoneController across all
	// manager instances.
	public static ZoneController.AddZoneCommand addZoneCommand;

	protected MgrModel makeModel() {
		return new ConfigModel(this);
	}

	protected MgrController makeController() {
		return new ZoneController(this);
	}

	private class ConfigModel extends MgrModel {

		/**
		 * Constructor.
		 * 
		 * @param manager
		 */
		public ConfigModel(BZoneConfigurationManager manager) {
			super(manager);
		}

		protected String makeTableTitle() {
			return LEX.getText("zone.information.table.title");
		}

		protected MgrColumn[] makeColumns() {
			return (new MgrColumn[] {

					new MgrColumn.Prop(BZone.zoneName, MgrColumn.EDITABLE),

					new MgrColumn.Prop(BZone.pointList, MgrColumn.EDITABLE),

					new MgrColumn.Prop(BZone.zoneLocation, MgrColumn.EDITABLE) });
		}

		@Override
		public Type[] getIncludeTypes() {
			return (new Type[] { BZone.TYPE });
		}

		@Override
		public MgrTypeInfo[] getNewTypes() {
			return (MgrTypeInfo.makeArray(BZone.TYPE));
		}

		public CommandArtifact addInstances(MgrEditRow[] rows, Context cx) throws Exception {
			String[] names = new String[rows.length];
			BComponent[] values = new BComponent[rows.length];
			for (int i = 0; i < rows.length; i++) {
				// SlotPath.escape turns each zone name into a legal slot name by escaping
				// characters that slot names do not allow.
				names[i] = SlotPath.escape(((BZone) rows[i].getTarget()).getZoneName());
				values[i] = rows[i].getTarget();
			}

			Mark mark = new Mark(values, names);
			// Every row goes to the container of the first row's edit, so at least one row is
			// required; an empty array fails here.
			BComponent container = rows[0].getEdit().getAddContainer();
			mark.moveTo(container, (Context) null);
			// No command artifact is returned for the add.
			return (null);
		}
	}

	@Override
	protected void init() {
		super.init();
		MgrController controller = getController();
		// Index 0 is the first entry from makeCommands, which ZoneController fills with the
		// add-zone command.
		MgrController.MgrCommand command = (MgrController.MgrCommand) controller.getCommand(0);
		command.setEnabled(true);
		// Duplicating rows through the transfer widget is turned off.
		getTransferWidget().setDuplicateEnabled(false);
	}

	class ZoneController extends MgrController {

		private AddZoneCommand addZoneCommand;

		public ZoneController(BAbstractManager configManager) {
			super(configManager);
			addZoneCommand = new AddZoneCommand(configManager);
			addZoneCommand.setFlags(7);
			// The command is published through the outer class's static field as well as kept in
			// this controller.
			BZoneConfigurationManager.addZoneCommand = addZoneCommand;
			addZoneCommand.setEnabled(true);
		}

		public class AddZoneCommand extends MgrController.MgrCommand {

			public AddZoneCommand(BWidget owner) {
				super(owner, BZoneConfigurationManager.LEX, "commands.addZone");
			}

			public CommandArtifact doInvoke() throws Exception {
				CommandArtifact commandArtifact = null;
				try {
					commandArtifact = doAddZone(BZoneConfigurationManager.this.getCurrentContext());
				} catch (Throwable throwable) {
					// Only the innermost cause's message reaches the dialog, while the full
					// throwable is logged.
					String error = getRootCause(throwable).getMessage();
					log.log(Level.SEVERE, "Error While Adding Zones: " + error + "", throwable);
					BDialog.error(ZoneController.this.getManager(), LEX.getText("zones.add.error"), error, throwable);
				}
				return (commandArtifact);
			}
		}

		/**
		 * Overrides the Add button action
		 */
		@Override
		protected MgrController.IMgrCommand[] makeCommands() {
			// Only the second default command is kept, with the add-zone command placed before it,
			// so the default first command is dropped.
			return (append(new MgrController.IMgrCommand[0],
					new MgrController.IMgrCommand[] { addZoneCommand, super.makeCommands()[1] }));
		}

		/**
		 * Set by doAddZone when the table exists.
		 */
		boolean lastZoneAdded = false;

		/**
		 * Applies the edit, showing an error dialog on failure.
		 * 
		 * @param cx
		 * @return CommandArtifact
		 */
		@Override
		public CommandArtifact doEdit(Context cx) {
			CommandArtifact cmdArtiFact = null;
			try {
				cmdArtiFact = super.doEdit(cx);
			} catch (Throwable throwable) {
				/**
				 * If exception, report it to the UI.
				 */
				String error = getRootCause(throwable).getMessage();
				log.log(Level.SEVERE, "Error While Adding Zone: " + error + "", throwable);
				BDialog.error(getManager(), LEX.getText("zone.add.error") + " ", error, throwable);
			}
			return (cmdArtiFact);
		}

		/**
		 * Overrides cancel action.
		 */
		@Override
		public CommandArtifact doCancel(Context context) throws Exception {
			// The add command is re-enabled after a cancel, and no artifact is returned.
			super.doCancel(context);
			addZoneCommand.setEnabled(true);
			return null;
		}

		/**
		 * Add zone action.
		 * 
		 * @param cx
		 * @return CommandArtifact
		 * @throws Exception
		 */
		public CommandArtifact doAddZone(Context cx) throws Exception {
			if (BZoneConfigurationManager.this.getModel().getTable() != null) {
				addZoneCommand.setEnabled(true);
				lastZoneAdded = true;
			}
			// The edit holds one new zone row; invoking it shows the edit dialog for that row.
			MgrEdit edit = promptForNew(cx);
			return edit.invoke(cx);
		}

		BZone zone;

		/**
		 * Custom implementation for add zone wizard.
		 * 
		 * @return MgrEdit
		 */
		public MgrEdit promptForNew(Context context) throws Exception {
			BAbstractManager manager = getManager();
			MgrModel model = BZoneConfigurationManager.this.getModel();
			MgrTypeInfo[] types = model.getNewTypes();
			if (types == null) {
				log.log(Level.SEVERE, "Must override BAbstractManager.getNewTypes()");
				BDialog.error(manager, LEX.getText("method.override.error"));
				return null;
			}
			// Only the first new type is used; ConfigModel offers just BZone.
			MgrTypeInfo type = types[0];
			String label = addZoneCommand.getLabel();
			MgrEdit edit = makeEdit(label);
			zone = (BZone) model.newInstance(type);
			// The ID is generated before the row is added, so it is already in place when the
			// dialog opens.
			zone.autogenerateZoneID();
			edit.addRow(new MgrEditRow(zone, null, types));
			return edit;
		}

		public MgrEdit makeEdit(String label) {
			return new CustomMgrEdit(getManager(), label);
		}

		/**
		 * Returns an edit with the given label but no rows.
		 */
		public MgrEdit cellDoubleClicked(BMgrTable table, BMouseEvent event, int column, int row, String label) {
			return new CustomMgrEdit(getManager(), label);
		}
	}

	/**
	 * Get root cause.
	 * 
	 * @return throwable
	 */
	public Throwable getRootCause(Throwable throwable) {
		// Walks the cause chain recursively and returns the innermost throwable, logging only that
		// one; a throwable with no cause is its own root.
		if (throwable.getCause() != null) {
			return getRootCause(throwable.getCause());
		} else {
			log.log(Level.SEVERE, "getRootCause - " + throwable + "");
			return throwable;
		}
	}

	/**
	 * After loading a new customer instance, load corresponding zone instance.
	 */
	@Override
	public void doLoadValue(BObject obj, Context cx) {
		super.doLoadValue(obj, cx);
		if (obj instanceof BCustomer) {
			// Being static, the zone and configuration of the last loaded customer are shared by
			// every manager instance.
			zoneInstance = ((BCustomer) obj).getZone();
			// The customer's parent must be a BSecuredDashboardConfiguration, or the cast throws.
			BSecuredDashboardConfigurationManager.custConfig = (BSecuredDashboardConfiguration) ((BCustomer) obj)
					.getParent();
		}
	}

	public static BZone zoneInstance = null;

	protected static final Logger log = Logger.getLogger("electronicSignature:ZoneConfigurationManager");
	private static final Lexicon LEX = Lexicon.make(BZoneConfigurationManager.class);

}
