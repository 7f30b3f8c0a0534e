/*
 * Alarm report dialog whose acknowledge button authenticates before acknowledging the alarms
 * selected in its table. The constructor puts AckCommand on the "ack" button. Through reflection
 * inside a privileged block, it also writes AckCommand into the parent's private ackCmd field, so
 * parent code using that field runs the same command. AckCommand clears the static state shared
 * through BProtectedWbAlarmConsole, authenticates once or per point, and acknowledges the
 * resulting records through the console.
 */
package com.quarero.ui.mgr.alarm;

import com.tridium.alarm.ui.BAlarmConsole;
import com.tridium.alarm.ui.BAlarmReportDialog;
import com.norderio.ps.util.BUserAuthenticateUtil;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.nre.annotations.NiagaraType;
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
import javax.baja.ui.table.BTable;
import javax.baja.util.Lexicon;

@NiagaraType
 public class BProtectedAlarmReportDialog extends BAlarmReportDialog
 {
   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BProtectedAlarmReportDialog.class);

  
  public BProtectedAlarmReportDialog(BAlarmConsole alarmconsole, String dlgTitle, BTable alarmTable)
  {
      super(alarmconsole, dlgTitle, alarmTable);
      // Console and table are kept for AckCommand, which reads the selection from the table each
      // time it runs.
      this.alarmConsole=alarmconsole;
      this.table=alarmTable;
      ((BButton)((BGridPane)((BBorderPane)((BEdgePane)super.getContent()).getBottom()).getContent()).get("ack")).setCommand(this.ackCommand = new AckCommand(this), true, true);
      // Reads the ackCommand field assigned on the line above, so that assignment must come first.
      // setAccessible is needed for the parent's private field. A missing field or refused access
      // is only logged, and the button keeps the new command.
      try
  	    {     	
  	    	AccessController.doPrivileged(new PrivilegedAction<Object>()
  	    	        { 
  	    	            public Object run()
  	    	            { 
  	    	                try
  	    	                {
  	    	        		   	Field field = BAlarmReportDialog.class.getDeclaredField("ackCmd");
  	    	        		   	field.setAccessible(true);
  	    	        		   	field.set(BProtectedAlarmReportDialog.this, ackCommand);
  	    	                } 
  	    	                catch ( Exception ee)
  	    	                {
  		    	            	log.log(Level.SEVERE, "Ack Command not invoked from Protected Alarm Report Dialog", ee);	
  	    	                }
  	    	                return null; // nothing to return
  	    	              } 
  	    	            });    		   	
  	    	
  	    }
  		catch(Exception e)
  	    {
  		
  			log.log(Level.SEVERE, "Ack Command not invoked from Protected Alarm Report Dialog", e);	
  	    }

  }
  private class AckCommand extends Command
  {
      public AckCommand(BWidget owner)
      {
          super(owner, BAlarmConsole.lexicon, "commands.acknowledge");
             }

      public CommandArtifact doInvoke()
      {
          // The selection is read when the command runs, so the alarms acknowledged are those
          // selected at that moment.
          BAlarmRecord[] records = BProtectedAlarmReportDialog.this.alarmConsole.getSelectedAlarms(BProtectedAlarmReportDialog.this.table);
          // Static fields shared with the details dialog are reset before each acknowledge so
          // values from an earlier run are not reused.
          BProtectedWbAlarmConsole.resultList.clear();
          BProtectedWbAlarmConsole.alarmPoint.clear();
          BProtectedWbAlarmConsole.checkForDialogBox = "";
          BProtectedWbAlarmConsole.unSuccessFulRecordsList.clear();
          boolean isAuthenticated;
          BAlarmRecord[] allRecord ;
          // Single authentication passes every selected record on. Otherwise per-point levels
          // drive authentication, and only records from getAckRecordsList are acknowledged, so
          // part of a selection may be skipped.
          if(BProtectedWbAlarmConsole.getDashboardComponent().getUseSingleAuthenticationForAlarm())
          {
          	isAuthenticated = BProtectedWbAlarmConsole.userAuthentication(BProtectedAlarmReportDialog.this);              
          	allRecord= records;
          }
          else
          {
          	Map<String,Map<String,String>> JaceOrdRequestValuesMap = 
          		BProtectedWbAlarmConsole.getPointAuthenticationLevel(BProtectedWbAlarmConsole.getJacePointOrd(records));	
          	isAuthenticated = BProtectedWbAlarmConsole.useDualAuthenticationForAlarm(BProtectedAlarmReportDialog.this,JaceOrdRequestValuesMap);
          	ArrayList<BAlarmRecord> SuccessAlarmList = BProtectedWbAlarmConsole.getAckRecordsList();
          	allRecord = SuccessAlarmList.toArray(new BAlarmRecord[SuccessAlarmList.size()]);
          }


          if(isAuthenticated)
          {                       	
        	  log.log(Level.FINE, "Calling ack command from BProtectedAlarmConsole");
        	  BProtectedWbAlarmConsole.commandName = ackCommand.getLabel();
        	  BProtectedAlarmReportDialog.this.alarmConsole.acknowledgeAlarms(allRecord);
              // An empty message means nothing to warn about; otherwise it is shown in a warning
              // dialog after the acknowledge.
              String message = BProtectedWbAlarmConsole.getErrorMessageForNonAuthenticatedAlarms();
              if (!message.contentEquals(""))
              {
                  BDialog.warning(BProtectedAlarmReportDialog.this, "Acknowledge alarms", message);
              }
          }
          return null;
      }
  }
  
  /**
   * Created in the constructor and also placed in the parent's ackCmd field; it must hold the
   * command before the privileged block runs.
   */
  private Command ackCommand;
  
    private static final Lexicon wbLex = Lexicon.make(BProtectedAlarmReportDialog.class);
    private BUserAuthenticateUtil util;
    private BAlarmConsole alarmConsole;
    private BTable table;

   protected static final Logger log = Logger.getLogger("electronicSignature:BProtectedAlarmReportDialog");
   
}
