/*
 * Workbench alarm console view that guards acknowledge, acknowledge-recent and force-clear with
 * user authentication. Each command passes its selected records to executeCommand. That method
 * either shows one sign-in dialog for all of them, or groups them by their second source ord, asks
 * for each point's required level and shows a primary or secondary dialog only when some point
 * needs one, then keeps only the records whose point passed. Kept records get the entered notes
 * prepended to their notes facet, are acknowledged or force-cleared, and are logged through an RPC
 * on the loaded recipient. Per-run state lives in static fields that each run clears first, so
 * runs must not overlap.
 */
package com.quarero.ui.mgr.alarm;

import com.quarero.alarm.BProtectedConsoleRecipient;
import com.tridium.alarm.AlarmActionEnum;
import com.tridium.alarm.ui.AlarmTableModel;
import com.tridium.alarm.ui.BAlarmConsole;
import com.tridium.alarm.ui.ConsoleTableModel;
import com.tridium.fox.util.FoxRpcUtil;
import com.tridium.json.JSONObject;
import com.tridium.ui.UiEnv;
import com.norderio.ps.model.BSecuredDashboardConfiguration;
import com.norderio.ps.util.BUserAuthenticateAlarmUtil;
import com.norderio.ps.util.BUserAuthenticateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BSourceState;
import javax.baja.data.BIDataValue;
import javax.baja.gx.IRectGeom;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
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
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.DynamicTableModel;
import javax.baja.ui.util.BTitlePane;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;

/**
 * Registers the view as an agent on the protected console recipient type, offered only to users
 * holding read and write permission on it.
 */
@NiagaraType(agent = @AgentOn(types = {"electronicSignature:ProtectedConsoleRecipient"}, requiredPermissions = "rw"))
public class BProtectedWbAlarmConsole extends BAlarmConsole {
    // Key used for records whose source has no second ord, so their points are resolved through
    // the dashboard component instead of the checkAuthenticationLevel action.
    public static final String SUP = "Sup";
    public static final String SECONDARY = "Secondary";
    // Level suffixes returned after the last "-" of each point entry; anything other than
    // Secondary or Primary is treated as Normal.
    public static final String PRIMARY = "Primary";
    public static final String NORMAL = "Normal";
    // Command type codes passed to executeCommand; ACK and ACK_RECENT both acknowledge, and
    // FORCE_CLEAR force-clears and changes the warning title.
    public static final int ACK = 0;
    public static final int ACK_RECENT = 1;
    public static final int FORCE_CLEAR = 2;

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BProtectedWbAlarmConsole.class);
    private static final Lexicon wbLex = Lexicon.make(BProtectedWbAlarmConsole.class);
    // Per-instance lock held for a whole acknowledge pass, covering the notes rewrite, the base
    // acknowledge and the history call.
    Object dataMutex = new Object();

    public BProtectedWbAlarmConsole() {
        super();
        // Replaces the inherited acknowledge command; this one acts on the deep selection, while
        // the two commands below use the plain selection.
        ackCommand = new Command(this, lexicon.module, "commands.acknowledge") {
            public CommandArtifact doInvoke() {
                executeCommand(getSelectedAlarmsDeep(sourceTable), ackCommand, ACK);
                return null;
            }

            @Override
            public synchronized void setEnabled(boolean enabled) {
                // Logs each enable change at FINEST, then defers to the base command.
                log.log(Level.FINEST, "Calling set Enabled from BProtectedAlarmConsole");
                super.setEnabled(enabled);
            }
        };
        // Starts disabled like the other two commands until a selection enables it.
        ackCommand.setEnabled(false);

        ackRecentCommand = new Command(this, lexicon.module, "commands.acknowledgeRecent") {
            public CommandArtifact doInvoke() {
                executeCommand(getSelectedAlarms(sourceTable), ackRecentCommand, ACK_RECENT);
                return null;
            }
        };
        ackRecentCommand.setEnabled(false);

        forceClear = new Command(this, lexicon.module, "commands.forceClear") {
            public CommandArtifact doInvoke() {
                executeCommand(getSelectedAlarms(sourceTable), forceClear, FORCE_CLEAR);
                return null;
            }
        };
        forceClear.setEnabled(false);

        //replace acknowledge command with our own from above.
        try {
            // Walks title pane, edge pane, bottom border pane and grid pane to the child named
            // "ack", so the existing button fires the new command. A missing slot or a different
            // layout throws; it is printed and the button keeps its base command.
            BButton btn = (BButton) ((BGridPane) ((BBorderPane) ((BEdgePane) ((BTitlePane) this.getContent()).getContent()).getBottom()).getContent()).get("ack");
            btn.setCommand(ackCommand, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void executeCommand(BAlarmRecord[] selectedAlarms, Command selectedCommand, int commandType) {
        boolean isAuthenticated;
        BAlarmRecord[] allRecord;
        // Clears the static run state first so results, record groups, normal points and failures
        // from an earlier run cannot leak into this one.
        resultList.clear();
        alarmPoint.clear();
        normalPointList.clear();
        checkForDialogBox = "";
        unSuccessFulRecordsList.clear();

        // In single mode every selected record is processed once the one dialog succeeds.
        // Otherwise only the records that getAckRecordsList returns are processed, and the failing
        // points are left for the warning below.
        if (getDashboardComponent().getUseSingleAuthenticationForAlarm()) {
            isAuthenticated = userAuthentication(this);
            allRecord = selectedAlarms;
        } else {
            // The order matters: getJacePointOrd fills alarmPoint, getPointAuthenticationLevel
            // fills resultList and checkForDialogBox, the dialog merges its results into
            // resultList, and getAckRecordsList reads both maps and then clears them.
            JSONObject jaceAndPointOrds = getJacePointOrd(selectedAlarms);
            Map<String, Map<String, String>> jaceAndPointOrdsLevel = getPointAuthenticationLevel(jaceAndPointOrds);
            isAuthenticated = useDualAuthenticationForAlarm(this, jaceAndPointOrdsLevel);
            ArrayList<BAlarmRecord> SuccessAlarmList = getAckRecordsList();
            allRecord = SuccessAlarmList.toArray(new BAlarmRecord[]{});
        }
        if (isAuthenticated) {
            // Kept in a static field so addHistoryForAlarms can send the label with the history
            // entry.
            commandName = selectedCommand.getLabel();
            log.log(Level.FINE, "Calling " + commandName + " from BProtectedAlarmConsole");
            if (commandType == ACK || commandType == ACK_RECENT) {
                acknowledgeAlarms(allRecord);
            } else {
                forceClearAlarms(allRecord);
            }
            // Only the grouped path leaves entries here, because the list was cleared at the
            // start; an empty message means no warning is shown.
            String message = getErrorMessageForNonAuthenticatedAlarms();
            if (!message.contentEquals("")) {
                String title = "Acknowledge alarms";
                if (commandType == FORCE_CLEAR) {
                    title = "Force Clear Alarm";
                }
                BDialog.warning(this, title, message);
            }
        }
    }

    private void forceClearAlarms(BAlarmRecord[] records) {
        // Each record is handled on its own, so an exception while sending, auditing or removing
        // one record is printed and the loop moves on to the next.
        for (BAlarmRecord record : records) {
            BFacets alarmData = record.getAlarmData();
            HashMap<String, BIDataValue> map = new HashMap<>();
            String[] keys = alarmData.list();
            for (String key : keys) {

                if (!key.equals("notes")) {
                    BIDataValue value = (BIDataValue) alarmData.get(key);
                    map.put(key, value);
                }
            }
            // Rebuilds the notes facet as a header line "## <now> - <user> ##", the primary notes,
            // a blank line, the secondary notes with a blank line if any were given, and then the
            // old notes, so the newest entry comes first.
            String oldNotes = "";
            if (alarmData.get("notes") != null) {
                oldNotes = alarmData.get("notes").toString();
            }
            StringBuffer notes = new StringBuffer();
            notes.append("## " + BAbsTime.now() + " - " + getUsername(record) + " ##\n");
            notes.append(ackNotes);
            notes.append("\n\n");
            if (!secondaryAckNotes.contentEquals("")) {
                notes.append(secondaryAckNotes);
                notes.append("\n\n");
            }
            notes.append(oldNotes);
            map.put("notes", BString.make(notes.toString()));
            BFacets f = BFacets.make(map);
            // The notes are written onto the selected record before it is copied, so the copy sent
            // below carries them.
            record.setAlarmData(f);
            BAlarmRecord rec = (BAlarmRecord) record.newCopy();
            rec.setSourceState(BSourceState.normal);
            // The copy is forced to normal and acked and tagged with a forceCleared facet naming
            // the user; ack and normal times are set to now only when still unset, so existing
            // times are kept.
            rec.setAckState(BAckState.acked);
            rec.addAlarmFacet("forceCleared", BString.make(getUsername(rec)));
            if (rec.getAckTime().equals(BAbsTime.NULL)) {
                rec.setAckTime(BAbsTime.now());
            }

            if (rec.getNormalTime().equals(BAbsTime.NULL)) {
                rec.setNormalTime(BAbsTime.now());
            }

            try {
                // Sends the update, audits it, records history and then removes the row from the
                // console, in that order.
                sendUpdatedAlarm(rec, AlarmActionEnum.FORCE_CLEARED);
                getAlarmService().auditForceClear(rec);
                addHistoryForAlarms(new BAlarmRecord[]{rec});
                removeAlarm(rec);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static String getErrorMessageForNonAuthenticatedAlarms() {
        StringBuilder message = new StringBuilder();
        // Each failure becomes one line, "<unescaped key>   -   <message>", and lines are joined
        // with newlines.
        for (Map.Entry<String, String> entry : unSuccessFulRecordsList.entrySet()) {
            if (message.toString().contentEquals("")) {
                message = new StringBuilder(SlotPath.unescape(entry.getKey()) + "   -   " + errorMessages(entry.getValue()));
            } else {
                message.append("\n").append(SlotPath.unescape(entry.getKey()))
                        .append("   -   ").append(errorMessages(entry.getValue()));
            }
        }

        // The map is cleared after reading, so a second call returns an empty string until new
        // failures are recorded.
        unSuccessFulRecordsList.clear();
        return message.toString();
    }

    public static ArrayList<BAlarmRecord> getAckRecordsList() {
        ArrayList<BAlarmRecord> SuccessRecords = new ArrayList<>();
        // Walks every station key and point result left by the level lookup and the dialog.
        for (Map.Entry<String, Map<String, String>> entry : resultList.entrySet()) {
            String jace = entry.getKey();
            Map<String, String> pointOrdAndLevel = entry.getValue();
            for (Map.Entry<String, String> ent : pointOrdAndLevel.entrySet()) {
                String pointOrd = ent.getKey();
                String result = ent.getValue();

                // A result passes if it contains "true" or "Normal", so Normal points that never
                // went through the dialog still count. The record list is found by the key that
                // getJacePointOrd built, using the text before the first "-" of the entry as the
                // point ord.
                if (result.contains("true") || result.contains(NORMAL)) {
                    ArrayList<BAlarmRecord> arr = alarmPoint.get(jace + ";;;" + pointOrd.split("-")[0]);
                    SuccessRecords.addAll(arr);
                } else {
                    // A failure is keyed by the text after the last "/" of the station key plus
                    // the point entry; for Sup records the label "Current LoggedIn station" is
                    // used instead.
                    if (!jace.contentEquals(SUP)) {
                        unSuccessFulRecordsList.put(jace.substring(jace.lastIndexOf("/") + 1) + " :- " + pointOrd, result);
                    } else {
                        unSuccessFulRecordsList.put("Current LoggedIn station :- " + pointOrd, result);
                    }

                }
            }
        }
        // Both maps are cleared here, so this must run after the dialog has merged its results and
        // only once per run.
        resultList.clear();
        alarmPoint.clear();
        return SuccessRecords;
    }

    public static Map<String, Map<String, String>> getPointAuthenticationLevel(JSONObject jaceAndSupervisorPointOrd) {
        // Only normalPointList is reset here; resultList keeps anything already in it, and entries
        // are merged into it per station key.
        normalPointList.clear();
        Iterator<?> iterator = jaceAndSupervisorPointOrd.keys();
        while (iterator.hasNext()) {
            String key = iterator.next().toString();
            String value = jaceAndSupervisorPointOrd.getString(key);
            BString pointsOrdWithAuthenticationLevel = null;
            // Points under a station key are checked by invoking checkAuthenticationLevel on the
            // loaded content with "<key>;<comma list>"; Sup points go to the dashboard's
            // pointAuthenticationInfo action with only the comma list.
            if (!key.contentEquals(SUP)) {
                String request = key + ";" + value;
                pointsOrdWithAuthenticationLevel = (BString) stcContent.asComponent().invoke(stcContent.asComponent().getAction("checkAuthenticationLevel"), BString.make(request));
            } else {
                pointsOrdWithAuthenticationLevel = (BString) getDashboardComponent().invoke(BSecuredDashboardConfiguration.pointAuthenticationInfo, BString.make(value));
            }
            // With no reply, every point under the key gets the result "false%%%Unable to fetch
            // authentication level for point", which fails in getAckRecordsList and maps to that
            // same text in errorMessages.
            if (pointsOrdWithAuthenticationLevel == null) {
                String[] pointOrds = value.split(",");
                Map<String, String> pointJace = new HashMap<>();
                for (String ord : pointOrds) {
                    pointJace.put(ord, "false" + "%%%" + "Unable to fetch authentication level for point");
                }
                resultList.put(key, pointJace);
                continue;
            }
            // Only the part before the first ";;;" of the reply is used; it is a comma list of
            // "<ord>-<level>" entries.
            String[] jaceAndPointOrds = pointsOrdWithAuthenticationLevel.getString().split(";;;");
            String[] points = jaceAndPointOrds[0].split(",");
            UpdatePointWithAuthenticationLevel(key, points);
        }
        return resultList;
    }

    private static void UpdatePointWithAuthenticationLevel(String key, String[] points) {
        for (String point : points) {
            // The level is the text after the last "-". Secondary always wins for
            // checkForDialogBox, Primary sets it only if Secondary is not already set, and any
            // other suffix marks the point Normal and records its ord in normalPointList.
            String values = point.substring(point.lastIndexOf("-") + 1);
            Map<String, String> pointJace = new HashMap<>();
            String authenticationLevel = "";
            if (values.contentEquals(SECONDARY)) {
                authenticationLevel = SECONDARY;
                checkForDialogBox = SECONDARY;
            } else if (values.contentEquals(PRIMARY)) {
                authenticationLevel = PRIMARY;
                if (!checkForDialogBox.contentEquals(SECONDARY)) {
                    checkForDialogBox = PRIMARY;
                }
            } else {
                normalPointList.put(point.substring(0, point.lastIndexOf("-")), true);
                authenticationLevel = NORMAL;
            }
            // Each point goes into a new map that is merged with the key's existing map, so the
            // key accumulates every point entry as "<ord>-<level>" mapped to its level.
            pointJace.put(point, authenticationLevel);
            if (resultList.get(key) != null) {
                Map<String, String> pointResult = resultList.get(key);
                pointJace.putAll(pointResult);
            }
            resultList.put(key, pointJace);
        }
    }


    public static JSONObject getJacePointOrd(BAlarmRecord[] alarmRecords) {
        int POINT_ORD_INDEX = 0;
        int JACE_ORD_INDEX = 1;
        JSONObject jaceOrdDetails = new JSONObject();

        for (BAlarmRecord alarmRecord : alarmRecords) {
            // Source ord 0 is the point; ord 1, when present, is cut at its last "/" to form the
            // station key. For example, "a/b/ext" becomes "a/b", and a record with one ord goes
            // under Sup.
            String pointOrd = alarmRecord.getSource().get(POINT_ORD_INDEX).toString();
            String jaceOrd = SUP;
            if (alarmRecord.getSource().size() > 1) {
                String jaceAlarmExtensionOrd = alarmRecord.getSource().get(JACE_ORD_INDEX).toString();
                jaceOrd = jaceAlarmExtensionOrd.substring(0, jaceAlarmExtensionOrd.lastIndexOf("/"));
            }

            // Points under the same key are joined into one comma list, so two records on one
            // point list that point twice.
            if (jaceOrdDetails.has(jaceOrd)) {
                String jacePointOrd = jaceOrdDetails.getString(jaceOrd) + "," + pointOrd;
                jaceOrdDetails.put(jaceOrd, jacePointOrd);
            } else {
                jaceOrdDetails.put(jaceOrd, pointOrd);
            }

            // Records are grouped under "<key>;;;<point ord>" so getAckRecordsList can turn each
            // point result back into its records.
            String JACE_Point_Ord_Key = jaceOrd + ";;;" + pointOrd;
            ArrayList<BAlarmRecord> arr = alarmPoint.get(JACE_Point_Ord_Key);
            if (arr == null) {
                arr = new ArrayList<>();
            }
            arr.add(alarmRecord);
            alarmPoint.put(JACE_Point_Ord_Key, arr);
        }

        return jaceOrdDetails;
    }

    // The notes are cleared before the dialog, so a cancel or an invalid user leaves them blank. A
    // result of OK comes from the OK button; the notes are kept only for a valid user.
    public static boolean userAuthentication(BWidget console) {
        BUserAuthenticateUtil util = new BUserAuthenticateUtil();
        ackNotes = "";//initializing
        secondaryAckNotes = "";
        secondarySignerName = "";
        reason = "";
        // Requires comments in the dialog, and opens it in primary mode with no secondary roles.
        util.commentsRequired = true;
        boolean isSecondary = false;
        String secondaryRoles = "";
        BBorderPane bPane = new BBorderPane(util.showPopUp((BComponent) stcContent, isSecondary, secondaryRoles, getDashboardComponent()), 4.0D, 6.0D, 4.0D, 6.0D);
        bPane.setPreferredSize(400.0D, 500.0D);
        int result = util.open(console, wbLex.getText("authenticate.user.title"), bPane, BDialog.OK_CANCEL, null, null);
        if (result == BDialog.OK) {//if ok button is pressed
            if (util.isValidUser()) {
                ackNotes = util.getPrimaryComment();
                reason = util.getSelectedReason();
                return true;
            }
        }
        return false;
    }

    public static boolean useDualAuthenticationForAlarm(BWidget console, Map<String, Map<String, String>> jaceAndpointOrdLevel) {
        boolean isSecondary;
        BUserAuthenticateAlarmUtil util = new BUserAuthenticateAlarmUtil();
        ackNotes = "";//initializing
        reason = "";
        secondaryAckNotes = "";
        secondarySignerName = "";
        util.commentsRequired = true;
        // Secondary takes precedence over Primary. If no point needed either, the method returns
        // true without any dialog, leaving the notes and reason blank.
        if (checkForDialogBox.contentEquals(SECONDARY)) {
            isSecondary = true;
        } else if (checkForDialogBox.contentEquals(PRIMARY)) {
            isSecondary = false;
        } else {
            return true;
        }
        // Reset so the next level lookup starts without a required dialog mode.
        checkForDialogBox = "";
        String secondaryRoles = "";
        BBorderPane bPane = new BBorderPane(util.showPopUp((BComponent) stcContent, isSecondary, secondaryRoles, getDashboardComponent(), jaceAndpointOrdLevel), 4.0D, 6.0D, 4.0D, 6.0D);
        bPane.setPreferredSize(400.0D, 500.0D);
        int result = util.open(console, wbLex.getText("authenticate.user.title"), bPane, BDialog.OK_CANCEL, null, null);
        // The dialog's per-point results are merged even on cancel or an invalid user, so
        // getAckRecordsList still reports each point's failure.
        resultList.putAll(util.getResultList());
        if (result == BDialog.OK) {//if 'ok' button onclick
            // Secondary notes and signer name are only set on success; otherwise they stay blank
            // from the reset above.
            if (util.isValidUser()) {
                ackNotes = util.getPrimaryComment();
                secondaryAckNotes = util.getSecondaryComment();
                reason = util.getSelectedReason();
                secondarySignerName = util.getSecondarySignerName();
                return true;
            }
        }
        return false;
    }

    /**
     * Detailed Dialog
     */
    public void showDetailsDialog(BTable sourceTable, int row) {
        // The table model is a dynamic wrapper, so its root console model is unwrapped to fetch
        // the record for the clicked row.
        ConsoleTableModel tm = (ConsoleTableModel) ((DynamicTableModel) sourceTable.getModel()).getRootModel();
        detailsDlg = new BProtectedAlarmDetailsDialog(this, options.getTimeZoneDisplay(), tm.getRecord(row), tm, ctx);
        detailsDlg.setBoundsCenteredOnOwner();
        detailsDlg.open();
    }

    /**
     * This method displays a dialog displaying matched records of a source.
     */
    protected void viewAll() {
        int row = sourceModel.getSelection().getRow();
        // With no selected row there is nothing to show.
        if (row == -1) {
            return;
        }
        BAlarmRecord rec = (BAlarmRecord) sourceModel.getRecord(row);
        BOrdList source = rec.getSource();
        alarmTable = new BTable();
        alarmTable.setController(getController());
        alarmTable.setCellRenderer(new BAlarmConsole.AlarmTableCellRenderer(this));
        AlarmTableModel model = sourceModel.getModelForSource(source);
        DynamicTableModel dynModel = new DynamicTableModel(model);
        DynamicTableModel srcDyn = (DynamicTableModel) sourceTable.getModel();
        int count = sourceModel.getColumns().getColumnCount();
        // Copies each column's shown and showable flags from the source table so the popup matches
        // the console's column layout.
        for (int i = 0; i < count; ++i) {
            dynModel.setShowColumn(i, srcDyn.showColumn(i));
            dynModel.setColumnShowable(i, srcDyn.isColumnShowable(i));
        }
        alarmTable.setModel(dynModel);
        alarmReport = new BProtectedAlarmReportDialog(this, source.toString(), alarmTable);
        IRectGeom size = UiEnv.get().getScreenBounds(this);
        // Sizes the dialog at width/1.3 by height/2 and centres it. For a 1300 by 1000 screen at
        // origin it is 1000 by 500, placed at x 150 and y 250.
        double x = size.x() + (size.width() - size.width() / 1.3) / 2.0D;
        double y = size.y() + (size.height() - size.height() / 2.0D) / 2.0D;
        alarmReport.setPreferredSize(size.width() / 1.3D, size.height() / 2.0D);
        alarmReport.setScreenBounds(x, y, size.width() / 1.3D, size.height() / 2.0D);
        alarmReport.setVisible(true);
        alarmReport.open();
        // Once open returns, the source model is closed and the table reference dropped.
        model.close();
        alarmTable = null;
    }

    @Override
    public void doLoadValue(BObject value, Context cx) throws Exception
    {
        log.log(Level.FINEST, "Called from Protected wb Alarm Console");
        super.doLoadValue(value, cx);
        // Sets the shared static content after the base load, which the static helpers use to
        // resolve the dashboard, run actions and make the RPC; the last console loaded sets it for
        // all instances.
        stcContent = getCurrentValue();
    }

    protected static BSecuredDashboardConfiguration getDashboardComponent() {
        try {
            // Resolves the dashboard configuration by handle relative to the loaded content; any
            // exception is logged and null is returned.
            String handle = BSecuredDashboardConfiguration.getESignatureHandle((BComponent) stcContent);
            return (BSecuredDashboardConfiguration) BOrd.make("station:|h:" + handle).get(stcContent);
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Error in BProtectedAlarmConsole-getDashboardComponent", ex);
            return null;
        }
    }

    @Override
    public void acknowledgeAlarms(BAlarmRecord[] records) {
        synchronized (dataMutex) {
            for (BAlarmRecord record : records) {
                BFacets alarmData = record.getAlarmData();
                HashMap<String, BIDataValue> map = new HashMap<>();
                String[] keys = alarmData.list();
                for (String key : keys) {
                    // Rewrites the notes facet with the same header, primary notes, optional
                    // secondary notes and older notes order as the force-clear path.
                    if (!key.equals("notes")) {
                        BIDataValue value = (BIDataValue) alarmData.get(key);
                        map.put(key, value);
                    }
                }
                String oldNotes = "";
                if (alarmData.get("notes") != null) {
                    oldNotes = alarmData.get("notes").toString();
                }
                StringBuffer notes = new StringBuffer();
                notes.append("## " + BAbsTime.now() + " - " + getUsername(record) + " ##\n");
                notes.append(ackNotes);
                notes.append("\n\n");
                if (!secondaryAckNotes.contentEquals("")) {
                    notes.append(secondaryAckNotes);
                    notes.append("\n\n");
                }
                notes.append(oldNotes);
                map.put("notes", BString.make(notes.toString()));
                BFacets f = BFacets.make(map);
                record.setAlarmData(f);

            }

            // All notes are rewritten before the base acknowledge runs, so the acknowledged
            // records carry them.
            ackAlarms(records);

            addHistoryForAlarms(records);
            // When more than one record was acknowledged, the selection is cleared.
            if (records.length > 1) {
                sourceTable.getSelection().deselectAll();
            }
        }
    }

    /*
     * This method add the history for alarms when there is an change in their ack state
     * Parameters :
     * records : BAlarmRecords which their ack state is changed
     */
    public static void addHistoryForAlarms(BAlarmRecord[] records) {
        try {
            Map<String, Object> alarmDetails = new HashMap<>();
            // Uses the user resolved from the loaded content as the login name, and sends the
            // notes, signer, reason and command label shared by the whole batch.
            String loginUserName = BFormat.format("%user()%", (BComponent) stcContent);
            alarmDetails.put("loginUserName", loginUserName);
            alarmDetails.put("ackNotes", ackNotes);
            alarmDetails.put("secondaryAckNotes", secondaryAckNotes);
            alarmDetails.put("secondarySignerName", secondarySignerName);
            alarmDetails.put("reason", reason);
            alarmDetails.put("commandName", commandName);
            List listOfAlarmRecDetails = new ArrayList<>();
            for (int i = 0; i < records.length; i++) {
                BAlarmRecord record = records[i];
                // Records whose point ord was marked Normal by the level lookup are left out of
                // the history; in single-authentication runs that map is empty, so every record is
                // included.
                if (!normalPointList.containsKey(record.getSource().get(0).toString())) {
                    BFacets alarmData = record.getAlarmData();
                    // Builds "sourceOrd:<ord>", adds ";;;jaceOrd:<ord>" when a second source ord
                    // exists, then adds ";;;key:value" for fromState, toState, status and
                    // presentValue only, matched case-insensitively.
                    String detailsOfAlarm = "sourceOrd:" + record.getSource().get(0).toString();
                    if (record.getSource().size() > 1) {
                        detailsOfAlarm += (";;;" + "jaceOrd:" + record.getSource().get(1).toString());
                    }
                    String[] keys = alarmData.list();
                    for (int j = 0; j < keys.length; j++) {
                        BIDataValue value = (BIDataValue) alarmData.get(keys[j]);
                        if (keys[j].equalsIgnoreCase("fromState") ||
                                keys[j].equalsIgnoreCase("toState") ||
                                keys[j].equalsIgnoreCase("status") ||
                                keys[j].equalsIgnoreCase("presentValue")) {
                            detailsOfAlarm += (";;;" + keys[j] + ":" + alarmData.get(keys[j]).toString());
                        }
                    }
                    listOfAlarmRecDetails.add(detailsOfAlarm);
                }
            }
            alarmDetails.put("alarmRecords", listOfAlarmRecDetails);

            // Sends everything in one RPC call named rpcAddHistoryForAlarm on the recipient; any
            // failure is logged and does not stop the acknowledge or force clear.
            HashMap map = (HashMap) FoxRpcUtil.doRpc((BProtectedConsoleRecipient) stcContent, "rpcAddHistoryForAlarm", new Object[]{alarmDetails}).orElse(null);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Error while adding history for alarms:", e);
        }
    }

    public static String errorMessages(String result) {
        // Matches the exact result strings produced by the level lookup or the dialog; any other
        // failing result reads as "Authorization Failed".
        if (result.contentEquals("false" + "%%%" + "Unable to fetch authentication level for point")) {
            return "Unable to fetch authentication level for point";
        } else if (result.contentEquals(SECONDARY + "%%%" + "Secfalse%%%Authentication")) {
            return "Secondary authentication failed";
        } else if (result.contentEquals(PRIMARY + "%%%" + "false%%%Authentication")) {
            return "Primary authentication failed";
        } else if (result.contentEquals(SECONDARY + "%%%" + "false%%%Authentication")) {
            return "Secondary authentication failed";
        } else {
            return "Authorization Failed";
        }
    }

    // Point ords whose level was neither Primary nor Secondary, filled by the level lookup and
    // read by addHistoryForAlarms.
    static HashMap<String, Boolean> normalPointList = new HashMap<>();
    static String ackNotes = ""; //acknowledgement notes with respect to alarms
    static String secondaryAckNotes = ""; //secondary acknowledgement notes with respect to alarms
    static String secondarySignerName = ""; //secondary signer name
    static String reason = ""; //reason with respect to alarms
    // Empty, Primary or Secondary; set by the level lookup to choose the dual dialog mode, and
    // reset when the dialog is built.
    static String checkForDialogBox = "";
    // Static, so every console instance shares the content set by the most recent doLoadValue.
    static BObject stcContent;
    public static String commandName = "";
    public static Map<String, Map<String, String>> resultList = new HashMap<>(); //contains jace name/ord of stations, its points and level
    public static Map<String, ArrayList<BAlarmRecord>> alarmPoint = new HashMap<>(); //map of jace-Point_Ord and its records
    public static Map<String, String> unSuccessFulRecordsList = new HashMap<>(); //stores the error messages based on station/jace and point ord
    // Shared by the static helpers; errors from the dashboard lookup and the history RPC are
    // logged at SEVERE.
    protected static final Logger log = Logger.getLogger("electronicSignature:BProtectedAlarmConsole");


}
