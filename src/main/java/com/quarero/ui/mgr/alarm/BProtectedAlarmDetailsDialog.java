/*
 * Alarm details dialog whose acknowledge button runs an authentication step before the shown alarm
 * is acknowledged. The constructor swaps the "ack" button's command for AckCommand and keeps the
 * prev and next button commands. AckCommand disables those commands after a successful
 * acknowledge. AckCommand clears static state shared through BProtectedWbAlarmConsole, then
 * authenticates either once for the user or per point using levels looked up from the alarm's
 * point ords. It then hands the resulting records to the console.
 */
package com.quarero.ui.mgr.alarm;

import com.tridium.alarm.ui.BAlarmConsole;
import com.tridium.alarm.ui.BAlarmDetailsDialog;
import com.tridium.alarm.ui.BTimeZoneDisplay;
import com.tridium.alarm.ui.ConsoleTableModel;

import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;

@NiagaraType
public class BProtectedAlarmDetailsDialog extends BAlarmDetailsDialog
{
	  public Type getType() { return TYPE; }
	  public static final Type TYPE = Sys.loadType(BProtectedAlarmDetailsDialog.class);

	  
	  /**
	   * Kept so AckCommand can call acknowledgeAlarms on this console.
	   */
	  private BAlarmConsole alarmConsole;
		private Command ackCommand;
		private Command prevCommand;
		private Command nextCommand;
		
	  /**
	   * <p>Constructor</p>
	   * @param alarmconsole AlarmConsole for which the details dialog has to be displayed
	   * @param timeZoneDisplay TimeZoneDisplay for the console.
	   * @param alarm Selected alarm record.
	   * @param table Current alarm console table model.
	   * @param ctx the context of the modal dialog.
	   */
	  public BProtectedAlarmDetailsDialog(BAlarmConsole alarmconsole, BTimeZoneDisplay timeZoneDisplay, BAlarmRecord alarm, ConsoleTableModel table, Context ctx)
	  {
		    super(alarmconsole, timeZoneDisplay, alarm, table, ctx);
		    this.alarmConsole=alarmconsole;
		    
			((BButton)((BGridPane)((BBorderPane)((BEdgePane)getContent()).getBottom()).getContent()).get("ack")).setCommand(this.ackCommand = new BProtectedAlarmDetailsDialog.AckCommand(this), true, true);
			
			// Buttons are found by name in the grid inside the border pane at the bottom of the
			// edge-pane content; if that layout differs, these casts throw in the constructor.
			this.prevCommand = (((BButton)((BGridPane)((BBorderPane)((BEdgePane)getContent()).getBottom()).getContent()).get("prev")).getCommand());
			this.nextCommand = (((BButton)((BGridPane)((BBorderPane)((BEdgePane)getContent()).getBottom()).getContent()).get("next")).getCommand());
	  }
	  

	private class AckCommand extends Command
	{
		public AckCommand(BWidget owner)
		{
			super(owner, BAlarmConsole.lexicon, "commands.acknowledge");
		}

		public CommandArtifact doInvoke()
		{
			// Only the alarm currently shown in the dialog is acknowledged.
			BAlarmRecord[] records = new BAlarmRecord[] {BProtectedAlarmDetailsDialog.this.alarm};

			// These static fields are shared with the report dialog and are cleared at the start
			// of each run, before authentication.
			BProtectedWbAlarmConsole.resultList.clear();
			BProtectedWbAlarmConsole.alarmPoint.clear();
			BProtectedWbAlarmConsole.checkForDialogBox = "";
			BProtectedWbAlarmConsole.unSuccessFulRecordsList.clear();
			
			boolean isAuthenticated;
			BAlarmRecord[] allRecord;
			// With single authentication the user signs in once and the record is passed on as is.
			// Otherwise authentication uses per-point levels, and only the records returned by
			// getAckRecordsList are acknowledged, which may be none.
			if(BProtectedWbAlarmConsole.getDashboardComponent().getUseSingleAuthenticationForAlarm())
			{
				isAuthenticated = BProtectedWbAlarmConsole.userAuthentication(BProtectedAlarmDetailsDialog.this);              
				allRecord= records;
			}
			else
			{
				Map<String,Map<String,String>> JaceAndPointOrdsLevel = 
						BProtectedWbAlarmConsole.getPointAuthenticationLevel(BProtectedWbAlarmConsole.getJacePointOrd(records));	
				isAuthenticated = BProtectedWbAlarmConsole.useDualAuthenticationForAlarm(BProtectedAlarmDetailsDialog.this, JaceAndPointOrdsLevel);
				ArrayList<BAlarmRecord> SuccessAlarmList = BProtectedWbAlarmConsole.getAckRecordsList();
				allRecord = SuccessAlarmList.toArray(new BAlarmRecord[SuccessAlarmList.size()]);    
			}
			if(isAuthenticated)
			{                       	
				log.log(java.util.logging.Level.FINE, "Calling ack command from BProtectedAlarmConsole");
				BProtectedWbAlarmConsole.commandName = BProtectedAlarmDetailsDialog.this.ackCommand.getLabel();
				
				BProtectedAlarmDetailsDialog.this.alarmConsole.acknowledgeAlarms(allRecord);
				// Disabled only on the authenticated path; if authentication fails, navigation
				// stays as it was and nothing is acknowledged.
				BProtectedAlarmDetailsDialog.this.prevCommand.setEnabled(false);
				BProtectedAlarmDetailsDialog.this.nextCommand.setEnabled(false);
				// A non-empty message from the console is shown as a warning after acknowledging;
				// an empty string means nothing to report.
				String message = BProtectedWbAlarmConsole.getErrorMessageForNonAuthenticatedAlarms();
				if (!message.contentEquals(""))
				{
					BDialog.warning(BProtectedAlarmDetailsDialog.this, "Acknowledge alarms", message);
				}
			}
			return null;
		}
	}
	
	
		  
	  protected static final Logger log = Logger.getLogger("electronicSignature:BProtectedAlarmDetailsDialog");
	
}
