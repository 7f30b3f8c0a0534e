/*
 * Renders a web alarm console for a protected console recipient and handles the events from its
 * buttons. write sends only an empty page shell, then fires the sort event on load. SortCommand,
 * ShowAll, ShowRecurring and the alarm action commands reply with JavaScript that replaces the
 * scoped tableTitle, tableRecords and commands elements with HTML built by showAll or
 * showRecurringAlarms. The handlers share two modes: a grouped view with one row per alarm source,
 * and a recurring view that lists every open alarm of one source. The mode is chosen by a session
 * attribute or the hidden recurringAlarms form field. Acknowledge, add-notes and force-clear
 * actions check permissions on the alarm class, copy the matching open alarm records, change the
 * copies and write them back through the alarm service's database connection.
 */
package com.quarero.ui.mgr.alarm.hx;

import com.quarero.alarm.BProtectedConsoleRecipient;
import com.tridium.bql.filter.BAbsTimeFilter;
import com.tridium.bql.util.BDynamicTimeRange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.alarm.AlarmDbConnection;
import javax.baja.alarm.AlarmException;
import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.BSourceState;
import javax.baja.collection.BITable;
import javax.baja.collection.ColumnList;
import javax.baja.collection.TableCursor;
import javax.baja.gx.BImage;
import javax.baja.hx.BHxView;
import javax.baja.hx.Command;
import javax.baja.hx.Dialog;
import javax.baja.hx.HxOp;
import javax.baja.hx.HxUtil;
import javax.baja.io.HtmlWriter;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.SortUtil;
import javax.baja.nre.util.TextUtil;
import javax.baja.security.BPermissions;
import javax.baja.security.PermissionException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;
import javax.baja.util.BUuid;
import javax.baja.util.Lexicon;
import javax.baja.xml.XWriter;

/**
 * Singleton Hx view registered as the preferred agent on the protected workbench alarm console
 * type, and it requires read and write permissions.
 */
@Deprecated
@NiagaraType(agent = @AgentOn(types = "electronicSignature:ProtectedWbAlarmConsole",
  requiredPermissions = "rw", defaultAgent = AgentOn.Preference.PREFERRED))
@NiagaraSingleton
public class BProtectedHxAlarmConsoleView
  extends BHxView
{

  /**
   * The single shared instance, so the command objects and the cached alarm service below are
   * shared by every request.
   */
  public static final BProtectedHxAlarmConsoleView INSTANCE = new BProtectedHxAlarmConsoleView();
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BProtectedHxAlarmConsoleView.class);

  /**
   * Set lazily by getAlarmService on first use and reused after that.
   */
  BAlarmService alarmService;
  public final static Lexicon lexicon = Lexicon.make(BProtectedHxAlarmConsoleView.class);
  /**
   * Timestamp format for the time column and for time properties in the details dialog: seconds
   * are shown, milliseconds are not.
   */
  public final static BFacets HX_TIMESTAMP_FACETS =
    BFacets.make("showSeconds", BBoolean.TRUE, "showMilliseconds", BBoolean.FALSE);

  private static BImage yellowAlarmImg = BImage.make("module://icons/x16/alarm.png");
  private static BImage redAlarmImg = BImage.make("module://alarm/com/tridium/alarm/icons/alarmRed.png");
  private static BImage greenAlarmImg = BImage.make("module://alarm/com/tridium/alarm/icons/alarmGreen.png");
  private static BImage orangeAlarmImg = BImage.make("module://alarm/com/tridium/alarm/icons/alarmOrange.png");
  private static BImage sortAsc = BImage.make(BIcon.std("moveUp.png"));
  private static BImage sortDesc = BImage.make(BIcon.std("moveDown.png"));
  private static BImage arrow = BImage.make("module://icons/x16/doubleArrowRight.png");
  private static BImage linkImg = BImage.make(BIcon.std("link.png"));
  private static BImage blankImg = BImage.make(BIcon.std("blank.png"));
  public String sheetClass = "window-bg hx-AlarmConsole";
  public String headClass = "window-bg control-border font hx-AlarmConsole-header";
  public String rowClass = "window-bg control-border hx-AlarmConsole-row";

  /**
   * Alarm action commands. getCommands decides which of them appear as buttons for the current
   * mode and user, and writeCommands renders them.
   */
  public AlarmCommand acknowledge;
  public AlarmCommand forceClear;
  public AlarmCommand showRecurring;
  public AlarmCommand showAll;
  public AlarmCommand showDetails;
  public AlarmCommand addNotes;

  /**
   * Fired on page load and by column header clicks. It re-renders the records in the current mode
   * and sort order.
   */
  public Command sort;

  /**
   * Registers each command as an event of this view, so the view can dispatch an event naming the
   * command's id to that command's handle method.
   */
  protected BProtectedHxAlarmConsoleView()
  {
    registerEvent(this.acknowledge = new Acknowledge(this));
    registerEvent(this.showRecurring = new ShowRecurring(this));
    registerEvent(this.showAll = new ShowAll(this));
    registerEvent(this.showDetails = new ShowDetails(this));
    registerEvent(this.forceClear = new ForceClear(this));
    registerEvent(this.sort = new SortCommand(this));
    registerEvent(this.addNotes = new AddNotes(this));
  }

  /**
   * Runs a station BQL query for the handles of secured dashboard configuration components. If
   * resolving fails, it logs the exception and returns null.
   */
  private <T extends BIObject> BITable<T> getObjects() {
    try {
      return (BITable<T>) BOrd
        .make("station:|slot:/|bql:select handle from electronicSignature:SecuredDashboardConfiguration")
          .get();
    } catch (Exception ex) {
      log.log(Level.SEVERE, "Exception in getObjects:", ex);
      return null;
    }
  }

  /**
   * Returns the text of the first column of the first row. It returns an empty string when the
   * query finds no rows or reading the cursor throws.
   */
  private String getDashboardHandle() {
    BITable<BIObject> dataTable = getObjects();
    ColumnList columns = dataTable.getColumns();
    String handle = "";
    try (TableCursor<BIObject> cursor = dataTable.cursor()) {
      if (cursor.next()) {
        Object cell = cursor.cell(columns.get(0));
        handle = cell.toString();
      }
    } catch (Exception ex) {
      log.log(Level.SEVERE, "Exception in Alarm Hx View get Dashboard Handle:", ex);
    }
    return handle;

  }

  /**
   * Writes only the page skeleton: a title area, a records table holding the header and a
   * "Loading..." row, and an empty commands area. No alarm rows are rendered in this request. The
   * onload call fires the sort event, and the response to that event fills in the records and the
   * buttons.
   */
  public void write(HxOp op)
    throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    op.setDynamic();
    op.addJavaScript("module://alarm/com/tridium/alarm/hx/alarm.js");
    op.addJavaScript("module://electronicSignature/com/quarero/ui/mgr/alarm/hx/authentication.js");
    op.addStyleSheet("module://alarm/com/tridium/alarm/hx/alarm.css");

    // Use the stylesheet of the Hx theme selected in the user's profile
    BDynamicEnum theme = (BDynamicEnum) op.getWebOp().getProfileConfig()
      .get("selectedHxTheme");
    String themeName = (theme == null) ? null : theme.getTag();
    if (themeName != null && !themeName.isEmpty())
    {
      op.addStyleSheet("module://theme" + themeName + "/ux/theme.css");
    }

    out.w("<div class=\"alarmconsole-background\">");
    out.w("<table height='100%' width='100%' cellspacing='0' cellpadding='0' >");
    out.w("<tr><td>");
    out.w("<div id=\"" + op.scope("tableTitle") + "\"class=\"ux-table ux-table-head\">");
    writeTableTitle(false, op);
    out.w("</div>");
    out.w("</td></tr>");
    out.w("<tr><td valign='top' height='100%' >");
    out.w("<div id=\"" + op.scope("tableRecords") + "\"");
    out.w(" style=\"overflow:auto; width:100%;\"");
    out.w(">");
    out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + op.scope("records") + "\">");
    writeTableHeader(op, false);
    // Nine columns, matching the header: checkbox, icon column, six sortable property columns and
    // Message.
    out.w("<tr><td colspan=\"9\">Loading...</td></tr>");
    out.w("</table></div>");
    out.w("</td></tr>");
    out.w("<tr class=\"ux-table-row\"><td>");
    out.w("<div style=\"padding:10px; align:center; text-align:center;\" id=\"" + op.scope("commands") + "\">");
    out.w("</div>");
    out.w("</td></tr>");
    out.w("</table>");
    // hiddenNotes is read as the notes text by the Acknowledge and ForceClear handlers.
    out.w("<input type=\"hidden\" id=\"hiddenNotes\" name=\"hiddenNotes\" \\>");

    out.w("</div>");

    // Holds the handle of the first secured dashboard configuration found, or an empty string when
    // there is none.
    out.w("<input type=\"hidden\" id=\"hiddenEsignHandle\" value=\"" + getDashboardHandle() + "\">");

    // Fires the sort command once the page has loaded. With no sortBy form value, that event uses
    // the default timestamp column in descending order.
    op.addOnload(this.sort.getInvokeCode(op));
  }

  public void update(HxOp op)
      throws Exception {
    super.update(op);
  }


  /**
   * Narrows the query to the recipient's default time range. Nothing is appended when that range
   * equals BDynamicTimeRange.DEFAULT or the filter gives a null or empty predicate. Otherwise "
   * and " plus a predicate on the timestamp column is appended, so the base query must accept one
   * more and-condition at its end.
   */
  private String addTimeRangeFilter(BProtectedConsoleRecipient recip, String query) {
    BDynamicTimeRange timeRange = recip.getDefaultTimeRange();
    if (!timeRange.equals(BDynamicTimeRange.DEFAULT)) {
      BAbsTimeFilter timeFilter = new BAbsTimeFilter();
      timeFilter.initFromDynamicTimeRange(timeRange);

      String predicate = timeFilter.getPredicate(BAlarmRecord.timestamp.getName());
      if ((predicate != null) && (!predicate.isEmpty())) {
        return query + " and " + predicate;
      }
    }
    return query;
  }

  /**
   * Writes the header and one row per alarm source. The recipient builds the base query for the
   * current user, and the time range filter is appended. Every record in the result is then folded
   * into a SourceAlarm keyed by its source ord list. Each row shows the newest record of its
   * source together with its acked, unacked and pending counts.
   */
  public void showAll(HxOp op)
    throws Exception
  {
    BProtectedConsoleRecipient recip = (BProtectedConsoleRecipient) op.get();
    String query = recip.getInitialAlarmQuery(op.getUser());
     query = addTimeRangeFilter(recip, query);

    BOrd ord = BOrd.make(query);
    BITable<BAlarmRecord> result = (BITable<BAlarmRecord>) ord.resolve(recip)
      .get();
    HashMap<BOrdList, SourceAlarm> sources = new HashMap();

    // Group the alarms by source, keeping the newest record and the ack counts
    try (Cursor<BAlarmRecord> cur = result.cursor())
    {
      while (cur.next())
      {
        BAlarmRecord alarm = cur.get();
        BOrdList alarmSource = alarm.getSource();
        SourceAlarm rec = null;
        if (sources.containsKey(alarmSource)) {
          rec = sources.get(alarmSource);
        } else {
          rec = new SourceAlarm();
        }
        // update keeps this copy only if it is newer than the record already held, but it counts
        // the copy's ack state in every case.
        rec.update((BAlarmRecord) alarm.newCopy());

        sources.put(alarm.getSource(), rec);
      }
    }

    List<SourceAlarm> alarms = new ArrayList(sources.values());
    String sortCol =  "timestamp";
    boolean sortAscending = false;

    // Sort settings come only from a posted form; without a body, timestamp descending applies.
    // parseBoolean returns false for a missing value or any text other than "true" (ignoring
    // case). So "TRUE" sorts ascending, and an absent field sorts descending.
    if (op.getUnsafePostBody() != null) {
      if (op.getFormValue("sortBy") != null) {
        sortCol = op.getFormValue("sortBy");
      }

        try {
          sortAscending = Boolean.parseBoolean(op.getFormValue("sortAscending"));
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }

    }

    // The sortBy name is looked up through SourceAlarm.get, so it must match a BAlarmRecord
    // property name. The ackState column sorts on its counts text instead.
    if (sortAscending) {
      sortSourceAlarms(alarms , sortCol, SortUtil.ASCENDING);
    } else {
      sortSourceAlarms(alarms , sortCol, SortUtil.DESCENDING);
    }

    writeTableHeader(op, true);
    for (int i = 0; i < alarms.size(); i++)
    {
      SourceAlarm rec = alarms.get(i);
      BAlarmRecord alarm = rec.alarm;
      // Passing rec makes the ack column show the counts. The row's checkbox carries the uuid of
      // the source's newest alarm.
      writeAlarmRow(op, alarm, rec);
    }

  }

  /**
   * Writes one clickable span per command, then a hidden hiddenButton input. An icon is drawn only
   * when getIcon is non-null. AlarmCommand's default returns null, and each concrete command
   * supplies its icon from the lexicon.
   */
  public void writeCommands(AlarmCommand[] cmds, HxOp op)
    throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    for (int i = 0; i < cmds.length; i++)
    {
      // Acknowledge and force clear run through the authentication script before the event fires
      if ((cmds[i] instanceof Acknowledge)||(cmds[i] instanceof ForceClear)) {

        // For these two commands, onclick calls processAuthenticatedAlarms, and the command's own
        // fire code is kept in data-onclick instead of being run directly.
        out.w("<span class=\"ux-btn\"")
            .w(" onclick=\"").w("processAuthenticatedAlarms(this)\"").w(" data-onclick=\"").w(cmds[i].getInvokeCode(op)).w("\">");
      } else {
        out.w("<span class=\"ux-btn\"")
                .w(" onclick=\"").w(cmds[i].getInvokeCode(op)).w("\">");
      }
      if (cmds[i].getIcon(op) != null)
      {

        HxUtil.makeImage(cmds[i].getIcon(op), (String)null, (String)null, "\"", op);
        out.w("&nbsp;");
      }

      out.safe(cmds[i].getDisplayName(op));
      out.w("</span>&nbsp;");
    }
    out.w("<input type=\"hidden\" id=\"hiddenButton\" \\>");
  }


  /**
   * Acknowledges every open alarm whose uuid matches; a null uuid does nothing. uuidLiteral
   * normalizes the uuid before it enters the BQL text, so malformed input raises
   * IllegalArgumentException. Matching records are copied into a list, and the cursor is closed
   * before ackAlarm runs on each copy.
   */
  public void ackAlarmByUuid(String uuid, String notes, HxOp op)
    throws Exception
  {
    if (uuid == null) {
      return;
    }

    BOrd ord = BOrd.make("alarm:|bql:select * from openAlarms where uuid = Uuid '" + uuidLiteral(uuid) + "'");
    BITable<BAlarmRecord> result = (BITable<BAlarmRecord>) ord.resolve(op.get())
      .get();
    List<BAlarmRecord> arr = new ArrayList();

    try (Cursor<BAlarmRecord> cur = result.cursor())
    {
      while (cur.next())
      {
        arr.add((BAlarmRecord) cur.get().newCopy());
      }
    }

    for (int j = 0; j < arr.size(); j++) {
      ackAlarm(arr.get(j), notes, op);
    }
  }



  /**
   * Appends notes to the open alarms with the given uuid without changing their ack state. One
   * database connection serves all records and is closed in finally. operatorWrite is checked on
   * each alarm's class before that record is updated. A PermissionException therefore stops the
   * loop, and records updated before it stay updated.
   */
  public void addAlarmNoteByUuid(String uuid, String notes, HxOp op)
      throws AlarmException, IOException {
    if (uuid == null) {
      return;
    }

    BOrd ord = BOrd.make("alarm:|bql:select * from openAlarms where uuid = Uuid '" + uuidLiteral(uuid) + "'");
    BITable<BAlarmRecord> result = (BITable<BAlarmRecord>) ord.resolve(op.get()).get();
    List<BAlarmRecord> arr = new ArrayList();

    try (Cursor<BAlarmRecord> cur = result.cursor()) {
      while (cur.next()) {
        arr.add((BAlarmRecord) cur.get().newCopy());
      }
    }

    AlarmDbConnection conn = this.getAlarmService().getAlarmDb().getDbConnection((Context) null);
    try {
      for (int j = 0; j < arr.size(); j++) {
        BAlarmRecord alarm = arr.get(j);
        // Alarm records name their class by string. A name the service cannot find falls back to
        // the service's default class for the permission check.
        BAlarmClass alarmClass = this.getAlarmService().lookupAlarmClass(alarm.getAlarmClass());
        if (alarmClass == null) {
          alarmClass = this.getAlarmService().getDefaultAlarmClass();
        }
        op.getUser().check(alarmClass, BPermissions.operatorWrite);
        addNotes(alarm, notes, op);
        conn.update(alarm);
      }
    } finally {
      if (conn != null) {
        conn.close();
      }
    }
  }

  /**
   * Acknowledges every open alarm of the given source ord list, which is the text posted as a row
   * checkbox's value; null does nothing. The text is normalized by sourceLiteral before the query
   * is built.
   */
  public void ackAlarmBySource(String src, String notes, HxOp op)
    throws Exception
  {
    if (src == null) {
      return;
    }

    BOrd ord = BOrd.make("alarm:|bql:select * from openAlarms where source = OrdList '" + sourceLiteral(src) + "'");
    BITable<BAlarmRecord> result = (BITable<BAlarmRecord>) ord.resolve(op.get())
      .get();
    List<BAlarmRecord> arr = new ArrayList();

    try (Cursor<BAlarmRecord> cur = result.cursor())
    {
      while (cur.next())
      {
        arr.add((BAlarmRecord) cur.get().newCopy());
      }
    }
    for (int j = 0; j < arr.size(); j++) {
      ackAlarm(arr.get(j), notes, op);
    }
  }

  /**
   * Same steps as addAlarmNoteByUuid, but it matches every open alarm of one source.
   */
  public void addAlarmNoteBySource(String src, String notes, HxOp op)
          throws AlarmException, IOException {
    if (src == null) {
      return;
    }

    BOrd ord = BOrd.make("alarm:|bql:select * from openAlarms where source = OrdList '" + sourceLiteral(src) + "'");
    BITable<BAlarmRecord> result = (BITable<BAlarmRecord>) ord.resolve(op.get()).get();
    List<BAlarmRecord> arr = new ArrayList();

    try (Cursor<BAlarmRecord> cur = result.cursor()) {
      while (cur.next()) {
        arr.add((BAlarmRecord) cur.get().newCopy());
      }
    }

    AlarmDbConnection conn = this.getAlarmService().getAlarmDb().getDbConnection((Context) null);
    try {
      for (int j = 0; j < arr.size(); j++) {
        BAlarmRecord alarm = arr.get(j);
        BAlarmClass alarmClass = this.getAlarmService().lookupAlarmClass(alarm.getAlarmClass());
        if (alarmClass == null) {
          alarmClass = this.getAlarmService().getDefaultAlarmClass();
        }
        op.getUser().check(alarmClass, BPermissions.operatorWrite);
        addNotes(alarm, notes, op);
        conn.update(alarm);
      }
    } finally {
      if (conn != null) {
        conn.close();
      }
    }
  }

  /**
   * Checks operatorWrite on the alarm's class, then stamps the user and the ack time, marks the
   * copy ackPending and adds the notes. A PermissionException from the check leaves the record
   * untouched. Otherwise the record is written to the database and then passed to the alarm
   * service's ackAlarm.
   */
  public void ackAlarm(BAlarmRecord alarm, String notes, HxOp op)
    throws Exception
  {
    BAlarmClass alarmClass = this.getAlarmService().lookupAlarmClass(alarm.getAlarmClass());
    if (alarmClass == null) {
      alarmClass = this.getAlarmService().getDefaultAlarmClass();
    }

    op.getUser().check(alarmClass, BPermissions.operatorWrite);
    alarm.setUser(op.getUser().getUsername());
    alarm.setAckTime(BAbsTime.now());

    alarm.setAckState(BAckState.ackPending);


    addNotes(alarm, notes, op);

    AlarmDbConnection conn = this.getAlarmService().getAlarmDb().getDbConnection((Context) null);
    try {
      BAlarmRecord rec = conn.getRecord(alarm.getUuid());
      // Skips the database write when the stored record is already ackPending, but the service
      // ackAlarm call below still runs. A missing stored record is written.
      if ((rec == null) || (rec.getAckState() != BAckState.ackPending)) {
        conn.update(alarm);
      }

    }
    finally
    {
      if (conn != null) {
        conn.close();
      }
    }

    this.getAlarmService().ackAlarm(alarm);
  }

  /**
   * Puts a header line and the new text above any existing notes in the alarm data; null notes
   * leave the record unchanged. Example: old notes "A" and new notes "B" from user u give "##
   * <now> - u ##\nB\n\nA". The merged facets replace the notes key and keep every other key.
   */
  protected void addNotes(BAlarmRecord rec, String newNotes, HxOp op)
  {
    if (newNotes != null)
    {
      BFacets alarmData = rec.getAlarmData();
      String oldNotes = "";
      if (alarmData.get("notes") != null) {
        oldNotes = alarmData.get("notes").toString();
      }

      // New notes go on top, headed by time and user
      StringBuffer notes = new StringBuffer();
      notes.append("## " + BAbsTime.now() + " - " + op.getUser().getUsername() + " ##\n");
      notes.append(newNotes);
      notes.append("\n\n");
      notes.append(oldNotes);

      BFacets f = BFacets.make(alarmData, BFacets.make("notes", BString.make(notes.toString())));
      rec.setAlarmData(f);
    }
  }

  /**
   * Force-clears each open alarm of a source. It marks the alarm acked and normal, tags it with a
   * forceCleared facet holding the username and adds the notes. It then writes the alarm through
   * its own connection and invokes the service's auditForceClear action. A failure is printed and
   * rethrown, and alarms handled before it stay cleared.
   */
  public void forceClearBySource(String src, String alarmNotes, HxOp op)
    throws Exception
  {
    BOrd ord = BOrd.make("alarm:|bql:select * from openAlarms where source = OrdList '" + sourceLiteral(src) + "'");
    BITable<BAlarmRecord> result = (BITable<BAlarmRecord>) ord.resolve(op.get())
      .get();
    List<BAlarmRecord> arr = new ArrayList();

    try (Cursor<BAlarmRecord> cur = result.cursor())
    {
      while (cur.next())
      {
        arr.add((BAlarmRecord) cur.get().newCopy());
      }

    }
    try
    {
      for (int j = 0; j < arr.size(); j++) {
        BAlarmRecord alarm = arr.get(j);

        BAlarmClass alarmClass = this.getAlarmService().lookupAlarmClass(alarm.getAlarmClass());
        if (alarmClass == null) {
          alarmClass = this.getAlarmService().getDefaultAlarmClass();
        }

        // Each record needs adminWrite on its alarm class. A missing class falls back to the
        // default class, as in ackAlarm.
        op.getUser().check(alarmClass, BPermissions.adminWrite);
        alarm.setUser(op.getUser().getUsername());
        alarm.setAckTime(BAbsTime.now());
        alarm.setAckState(BAckState.acked);
        alarm.setSourceState(BSourceState.normal);
        alarm.addAlarmFacet("forceCleared", BString.make(op.getUser().getUsername()));
        addNotes(alarm, alarmNotes, op);
        AlarmDbConnection conn = this.getAlarmService().getAlarmDb().getDbConnection((Context) null);
        try
        {
          conn.update(alarm);
        }
        finally
        {
          if (conn != null) {
            conn.close();
          }
        }
        this.getAlarmService().invoke(BAlarmService.auditForceClear, alarm, op);
      }
    }
    catch (PermissionException e) {
      System.out.println("Invalid Permissions");
      throw e;
    }
    catch (Exception e)
    {
      System.out.println("Cannot find: " + src);
      throw e;
    }
  }

  /**
   * Same steps as forceClearBySource, applied to the open alarms with one uuid. The uuid is
   * normalized first, so a malformed value fails before any query runs.
   */
  public void forceClearByUuid(String uuid, String alarmNotes, HxOp op)
    throws Exception
  {
    BOrd ord = BOrd.make("alarm:|bql:select * from openAlarms where uuid = Uuid '" + uuidLiteral(uuid) + "'");
    BITable<BAlarmRecord> result = (BITable<BAlarmRecord>) ord.resolve(op.get())
      .get();
    List<BAlarmRecord> arr = new ArrayList();

    try (Cursor<BAlarmRecord> cur = result.cursor())
    {
      while (cur.next())
      {
        arr.add((BAlarmRecord) cur.get().newCopy());
      }

    }
    try
    {
      for (int j = 0; j < arr.size(); j++) {
        BAlarmRecord alarm = arr.get(j);

        BAlarmClass alarmClass = this.getAlarmService().lookupAlarmClass(alarm.getAlarmClass());
        if (alarmClass == null) {
          alarmClass = this.getAlarmService().getDefaultAlarmClass();
        }

        op.getUser().check(alarmClass, BPermissions.adminWrite);
        alarm.setUser(op.getUser().getUsername());
        alarm.setAckTime(BAbsTime.now());
        alarm.setAckState(BAckState.acked);
        alarm.setSourceState(BSourceState.normal);
        alarm.addAlarmFacet("forceCleared", BString.make(op.getUser().getUsername()));
        addNotes(alarm, alarmNotes, op);
        AlarmDbConnection conn = this.getAlarmService().getAlarmDb().getDbConnection((Context) null);
        try
        {
          conn.update(alarm);
        }
        finally
        {
          if (conn != null) {
            conn.close();
          }
        }
        this.getAlarmService().invoke(BAlarmService.auditForceClear, alarm, op);
      }
    }
    catch (PermissionException e) {
      System.out.println("Invalid Permissions");
      throw e;
    }
    catch (Exception e)
    {
      System.out.println("Cannot find: " + uuid);
      throw e;
    }
  }

  /**
   * Writes the console title. The recurring form adds an arrow and the recurring-alarms label
   * after it.
   */
  protected void writeTableTitle(boolean recurring, HxOp op)
    throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    out.w("<span class=\"alarmConsole-title\">").safe(lexicon.getText("HxAlarmConsole.displayName"))
      .w("</span>");
    if (recurring) {
      out.w("<span class=\"alarmConsole-title\">&nbsp;");
      HxUtil.makeImage(arrow, (String)null, (String)null, "\"", op);
      out.w("&nbsp;").safe(lexicon.getText("hx.recurringAlarms"))
        .w("</span>");
    }
  }

  /**
   * Writes the hidden mode fields, the header and one row per alarm of the given source, with no
   * grouping, so each row shows its own ack state. The source text is normalized through
   * sourceLiteral and compared with source in the recipient's base query, then the time range
   * filter is appended. Rows are sorted from the posted sortBy and sortAscending, as in showAll.
   */
  public void showRecurringAlarms(String src, HxOp op)
    throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    BProtectedConsoleRecipient recip = (BProtectedConsoleRecipient) op.get();

    String query = recip.getInitialAlarmQuery(op.getUser());
    src = sourceLiteral(src);
    query = query + " and " + "source" + "=" + "'" + src + "'";
    query = addTimeRangeFilter(recip, query);

    BOrd ord = BOrd.make(query);
    BITable<BAlarmRecord> result = (BITable<BAlarmRecord>) ord.resolve(recip).get();
    List<BAlarmRecord> alarmArray = new ArrayList();

    try (Cursor<BAlarmRecord> cur = result.cursor())
    {
      while (cur.next())
      {
        BAlarmRecord alarm = (BAlarmRecord) cur.get().newCopy();
        alarmArray.add(alarm);
      }

    }

    String sortCol =  "timestamp";
    boolean sortAscending = false;

    if (op.getUnsafePostBody() != null) {
      if (op.getFormValue("sortBy") != null) {
        sortCol = op.getFormValue("sortBy");
      }
      try {
        sortAscending = Boolean.parseBoolean(op.getFormValue("sortAscending"));
      } catch (Exception e) {
      }
    }

    if (sortAscending) {
      sortAlarms(alarmArray , sortCol, SortUtil.ASCENDING);
    } else {
      sortAlarms(alarmArray, sortCol, SortUtil.DESCENDING);
    }

    // These hidden fields send later events down the recurring branch and let them find the source
    // again. The source value written is the normalized text.
    out.w("<input type=\"hidden\" " + "name" + "=\"" + op.scope("recurringAlarms") + "\" " + "value" + "=\"" + "true" + "\" />");

    out.w("<input type=\"hidden\" " + "name" + "=\"" + op.scope("source") + "\" " + "value" + "=\"" + src + "\" />");
    writeTableHeader(op, true);

    for (int i = 0; i < alarmArray.size(); i++)
    {
      BAlarmRecord alarm = alarmArray.get(i);

      BString source = (BString)alarm.getAlarmData().get("sourceName");
      if (source == null) {
        source = BString.make(alarm.getSource().toString());
      }
      BString msg = (BString)alarm.getAlarmData().get("msgText");
      if (msg == null) {
        msg = BString.make("");
      }
      writeAlarmRow(op, alarm, null);
    }
  }

  /**
   * Header row: a select-all checkbox, an unlabeled icon column, six sortable property columns in
   * the same order as the cells of writeAlarmRow, and a fixed Message column. With showJs false,
   * as on the first page, the headers get no click handlers.
   */
  protected void writeTableHeader(HxOp op, boolean showJs)
    throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    out.w("<thead class=\"ux-table-head\">");
    out.w("<tr>");
    out.w("<th>");
    out.w("<input type=\"checkbox\" onclick=\"ac.selectAll(event);\"/>");

    out.w("</th>");
    out.w("<th>&nbsp;</th>");
    writeColumnHeader(op, BAlarmRecord.timestamp, showJs);
    writeColumnHeader(op, BAlarmRecord.source, showJs);
    writeColumnHeader(op, BAlarmRecord.sourceState, showJs);
    writeColumnHeader(op, BAlarmRecord.ackState, showJs);
    writeColumnHeader(op, BAlarmRecord.priority, showJs);
    writeColumnHeader(op, BAlarmRecord.alarmClass, showJs);
    out.w("<th>Message</th>");
    out.w("</tr>");
    out.w("</thead>");
  }

  /**
   * Reads the current sort state from the posted form the same way showAll does, so the header
   * arrows match the order of the rows.
   */
  protected void writeColumnHeader(HxOp op, Property p, boolean showJs)
    throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    String sortCol =  "timestamp";
    boolean sortAscending = false;

    if (op.getUnsafePostBody() != null) {
      if (op.getFormValue("sortBy") != null) {
        sortCol = op.getFormValue("sortBy");
      }
      try {
        sortAscending = Boolean.parseBoolean(op.getFormValue("sortAscending"));
      } catch (Exception e) {
      }
    }

    out.w("<th>");
    // Clicking the current sort column toggles its direction
    boolean writeSort = false;
    // Example: with the table sorted by timestamp descending, clicking timestamp posts
    // sortAscending=true, while clicking priority posts false. A newly chosen column therefore
    // starts in descending order.
    if (p.getName().equals(sortCol)) {
      writeSort = !sortAscending;
    }

    out.w("<span style=\"cursor: pointer; cursor: hand;\" ");
    if (showJs) {
      // The click stores sortBy and sortAscending in scoped form fields and fires the sort event.
      // &quot; keeps the JavaScript quotes inside the double-quoted onclick attribute.
      out.w("onclick=\"hx.setFormValue(&quot;" + op.scope("sortBy") + "&quot;,&quot;" + p.getName() + "&quot;);hx.setFormValue(&quot;" + op.scope("sortAscending") + "&quot;,&quot;" + writeSort + "&quot;);hx.fireEvent(&quot;" + op.getPath() + "&quot;,&quot;" + this.sort.getId() + "&quot;);\"");
    }
    out.w(">");
    out.safe(p.getDefaultDisplayName(op));
    // Only the current sort column gets an arrow: up for ascending, down for descending.
    if (p.getName().equals(sortCol)) {
      if (sortAscending) {
        HxUtil.makeImage(sortAsc, (String)null, (String)null, "\"", op);
      } else {
        HxUtil.makeImage(sortDesc, (String)null, (String)null, "\"", op);
      }
    }
    out.w("</span>");
    out.w("</th>");
  }

  /**
   * Writes one table row for an alarm. A non-null rec means grouped mode, and its counts replace
   * the ack state cell; with null, the alarm's own ack state is shown.
   */
  protected void writeAlarmRow(HxOp op, BAlarmRecord alarm, SourceAlarm rec)
    throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    // sourceName from the alarm data is used when present, otherwise the source ord list text.
    // msgText is treated as a BFormat pattern and evaluated against the alarm.
    BString source = (BString)alarm.getAlarmData().get("sourceName");
    if (source == null) {
      source = BString.make(alarm.getSource().toString());
    }
    BString msg = (BString)alarm.getAlarmData().get("msgText");
    if (msg == null) {
      msg = BString.make("");
    }
    BFormat msgFormat = BFormat.make(msg.toString());
    String msgText = msgFormat.format(alarm);

    // An alert source state gives orange whatever the ack state. Otherwise a non-normal alarm is
    // yellow when acknowledged and red when not, and normal alarms keep green. Example: an
    // unacknowledged offnormal alarm gets red.
    BImage img = greenAlarmImg;
    if (alarm.getSourceState() == BSourceState.alert) {
      img = orangeAlarmImg;
    } else if ((alarm.isAcknowledged()) && (!alarm.isNormal())) {
      img = yellowAlarmImg;
    } else if ((!alarm.isAcknowledged()) && (!alarm.isNormal())) {
      img = redAlarmImg;
    }

    String rowClass = "ux-table-row";
    out.w("<tr class=\"" + rowClass + "\">");
    out.w("<td align=\"center\" valign=\"middle\" style=\"padding:0;\">");

    // The checkbox name "_" plus the uuid is what getSelection finds. Its value, the slot-escaped
    // source ord list, is what the handlers read when they act by source.
    out.w("<input type=checkbox ");
    out.w("id=\"" + op.scope(alarm.getUuid().toString()) + "\" ");
    out.w("name=\"" + op.scope("_" + alarm.getUuid().toString()) + "\" ");

    out.w("value=\"" + SlotPath.escape(alarm.getSource().encodeToString()) + "\">");

    out.w("</td>");

    out.w("<td align=\"right\">");
    if (alarm.getAlarmData().get("icon") != null)
    {
      // The icon facet is resolved as an ord relative to the nav ord of the component being
      // viewed.
      BImage alarmIcon = BImage.make(BOrd.make(((BComponent) op.get()).getNavOrd(), alarm.getAlarmData().get("icon").toString()));
      HxUtil.makeImage(alarmIcon, (String)null, (String)null, "\"", op);

    }

    if (alarm.getAlarmData().get("hyperlinkOrd") != null) {
      makeAlarmHyperlink(alarm.getAlarmData().get("hyperlinkOrd").toString(), op);
    }
    else {
      // Without a hyperlink, a blank image keeps the icon column the same width.
      HxUtil.makeImage(blankImg, (String)null, (String)null, "\"", op);
    }

    // A camera image is drawn only when getVideoImage returns one; as written, it returns null.
    BImage cameraIcon = getVideoImage(alarm);
    if (cameraIcon != null) {
      HxUtil.makeImage(cameraIcon, (String)null, (String)null, "\"", op);
    }

    HxUtil.makeImage(img, (String)null, (String)null, "\"", op);
    out.w("</td>");

    out.w("<td>");
    BasicContext timestampContext = new BasicContext(op, HX_TIMESTAMP_FACETS);
    safe(out, alarm.getTimestamp().toString(timestampContext));
    out.w("</td>");

    out.w("<td>");
    safe(out, source.toString());
    out.w("</td>");

    out.w("<td >");
    safe(out, alarm.getSourceState().toString(op));
    out.w("</td>");

    if (rec != null) {
      // Example: 2 acked, 1 unacked and 0 pending give "2 Acked / 1 Unacked". With 1 pending, " /
      // 1 Ack Pending" is added.
      if (rec.pendingCount == 0) {
        out.w("<td >");
        safe(out, rec.ackedCount + " Acked / " + rec.unackedCount + " Unacked");
        out.w("</td>");
      } else {
        out.w("<td >");
        safe(out, rec.ackedCount + " Acked / " + rec.unackedCount + " Unacked / " + rec.pendingCount + " Ack Pending");
        out.w("</td>");
      }
    } else {
      out.w("<td >");
      safe(out, alarm.getAckState().toString(op));
      out.w("</td>");
    }

    out.w("<td >");
    safe(out, "" + alarm.getPriority());
    out.w("</td>");

    out.w("<td >");
    // The class name is turned into the service's display name, then slot-unescaped before
    // escaping.
    safe(out,
      SlotPath.unescape(getAlarmService().getAlarmClassDisplayName(BString.make(alarm.getAlarmClass()), op).toString()));
    out.w("</td>");

    out.w("<td >");
    safe(out, msgText);
    out.w("</td>");
    out.w("</tr>");
  }

  /**
   * Writes a non-breaking space for null, empty text, a single space or a literal "&nbsp;", so
   * cells never collapse. Any other text is HTML-escaped by out.safe.
   */
  public static void safe(HtmlWriter out, Object object)
  {
    if (object == null) {
      out.w("&nbsp;");
    }
    else {
      String s = object.toString();
      if (s == null) {
        out.w("&nbsp;");
      }
      if ((s.equals("")) || (s.equals(" ")) || (s.equals("&nbsp;"))) {
        out.w("&nbsp;");
      } else {
        out.safe(s);
      }
    }
  }


  public BImage getVideoImage(BAlarmRecord alarm)
    {

      return null;

    }

  /**
   * Wraps the link image in an anchor whose href is the hyperlinkOrd text exactly as stored.
   */
  protected void makeAlarmHyperlink(String ord, HxOp op)
    throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    out.w("<a href=\"" + ord + "\">");
    HxUtil.makeImage(linkImg, "class=\"hx-AlarmConsole-sortImg\"", (String)null, "\"", op);
    out.w("</a>");
  }

  /**
   * Looks up the alarm service on the first call and caches it in alarmService.
   */
  public BAlarmService getAlarmService()
  {
    if (this.alarmService == null)
    {
      this.alarmService = ((BAlarmService) Sys.getService(BAlarmService.TYPE));
    }
    return this.alarmService;
  }


  /**
   * Acknowledge and details always appear. Show recurring appears in grouped mode and show all in
   * recurring mode. Add notes needs operatorWrite, and force clear needs adminWrite or adminInvoke
   * on the target.
   */
  public  AlarmCommand[] getCommands(boolean recurring, HxOp op)
  {
    List<AlarmCommand> arr = new ArrayList();
    arr.add(this.acknowledge);
    if (!recurring) {
      arr.add(this.showRecurring);
    } else {
      arr.add(this.showAll);
    }
    BPermissions permissions = op.getPermissionsForTarget();

    if (permissions.hasOperatorWrite()) {
      arr.add(this.addNotes);
    }

    arr.add(this.showDetails);

    if ((permissions.hasAdminWrite()) || (permissions.hasAdminInvoke())) {
      arr.add(this.forceClear);
    }
    return arr.toArray(new AlarmCommand[arr.size()]);
  }

  // Shell sort on the given column; equal keys are ordered by timestamp
  private void sortSourceAlarms(List<SourceAlarm> entries, String p, Comparator<? super Object> comparator) {
    // Shell sort: the gap halves from n/2 down to 1, and each pass insertion-sorts the entries
    // that gap apart. An entry moves ahead while the comparator puts its key at or before the
    // earlier key. Lists of zero or one entry are left as they are.
    int n = entries.size();

    for (int incr = n / 2; incr >= 1; incr /= 2) {
      for (int i = incr; i < n; i++) {
        SourceAlarm tempValue = entries.get(i);
        Object tempKey = tempValue.get(p);
        int j = i;
        while ((j >= incr) && (comparator.compare(tempKey, entries.get(j - incr).get(p)) <= 0))
        {
          // On a tie, the entry moves ahead only if the earlier one is strictly older. Newer
          // timestamps therefore come first among equal keys, whichever direction is chosen.
          // Example: equal priorities at 10:00 and then 10:05, so the 10:05 entry moves in front.
          if (comparator.compare(tempKey, entries.get(j - incr).get(p)) == 0) {
            // Read through SourceAlarm.get, so these are the timestamps of each source's newest
            // record.
            BAbsTime ts1 = (BAbsTime) tempValue.get(BAlarmRecord.timestamp.getName());
            BAbsTime ts2 = (BAbsTime) entries.get(j - incr).get(BAlarmRecord.timestamp.getName());
            if (!ts2.isBefore(ts1)) {
              break;
            }
            entries.set(j, entries.get(j - incr));
          }
          else {
            entries.set(j, entries.get(j - incr));
          }
          j -= incr;
        }
        entries.set(j, tempValue);
      }
    }
  }

  // Shell sort on the given column; equal keys are ordered by timestamp
  private void sortAlarms(List<BAlarmRecord> entries, String p, Comparator<? super Object> comparator) {
    // Same Shell sort and tie rule as sortSourceAlarms, reading keys with BAlarmRecord.get and tie
    // timestamps with getTimestamp.
    int n = entries.size();

    for (int incr = n / 2; incr >= 1; incr /= 2) {
      for (int i = incr; i < n; i++) {
        BAlarmRecord tempValue = entries.get(i);
        Object tempKey = tempValue.get(p);
        int j = i;
        while ((j >= incr) && (comparator.compare(tempKey, entries.get(j - incr).get(p)) <= 0))
        {
          if (comparator.compare(tempKey, entries.get(j - incr).get(p)) == 0) {
            BAbsTime ts1 = tempValue.getTimestamp();
            BAbsTime ts2 = entries.get(j - incr).getTimestamp();
            if (!ts2.isBefore(ts1)) {
              break;
            }
            entries.set(j, entries.get(j - incr));
          }
          else {
            entries.set(j, entries.get(j - incr));
          }
          j -= incr;
        }
        entries.set(j, tempValue);
      }
    }
  }

  // Selected rows are the form keys starting with "_", returned without the prefix
  public String[] getSelection(HxOp op)
  {
    // Example: form keys "_abc" and "sortBy" give ["abc"]. The order follows getFormKeys, and the
    // first id is what ShowRecurring and the details dialog use.
    List<String> list = new ArrayList();
    String[] keys = op.getFormKeys();
    for (int i = 0; i < keys.length; i++)
    {if (keys[i].startsWith("_")) {
      list.add(keys[i]);
    }
    }
    String[] ids = new String[list.size()];
    for (int i = 0; i < ids.length; i++)
    {
      ids[i] = list.get(i).substring(1);
    }

    return ids;
  }

  /**
   * Builds a session attribute key from the session-relative ord with any view part cut off, the
   * op path and the name. ShowRecurring, ShowAll and SortCommand all build the key this way, so
   * they read and write the same attributes.
   */
  private String sessionScope(String name, HxOp op)
  {
    String ord = op.getOrd().relativizeToSession().toString();

    int index = ord.indexOf("|view:");
    if (index > -1) {
      ord = ord.substring(0, index);
    }
    return ord + "|" + op.getPath() + "|" + name;
  }

  // Source values are slot-escaped ord lists; re-escaping keeps them to slot name characters
  private static String sourceLiteral(String src)
  {
    if (src == null) {
      return null;
    }
    return SlotPath.escape(SlotPath.unescape(src));
  }

  /**
   * Decodes and re-encodes the uuid, so only well-formed uuid text goes into BQL. A decode failure
   * becomes IllegalArgumentException.
   */
  private static String uuidLiteral(String uuid)
  {
    if (uuid == null) {
      return null;
    }
    try {
      return ((BUuid) BUuid.DEFAULT.decodeFromString(uuid)).encodeToString();
    } catch (IOException e) {
      throw new IllegalArgumentException("Invalid uuid: " + uuid, e);
    }
  }

  /**
   * Acknowledge button, listed in both modes and routed through the authentication script by
   * writeCommands.
   */
  public class Acknowledge extends AlarmCommand
  {
    public Acknowledge(BHxView view)
    {
      super(view);
    }

    public String getDisplayName(HxOp op)
    {
      return BProtectedHxAlarmConsoleView.lexicon.getText("hx.acknowledge.label");
    }

    public BImage getIcon(HxOp op)
    {
      return BImage.make(BIcon.make(BProtectedHxAlarmConsoleView.lexicon.getText("hx.acknowledge.icon")));
    }

    /**
     * With recurringAlarms posted, the selected keys are alarm uuids, and each one is acknowledged
     * on its own. Otherwise each selected row's checkbox value gives its source, and every open
     * alarm of that source is acknowledged. The response then replaces the records element with a
     * freshly rendered table in the same mode, inside a single-quoted JavaScript string.
     */
    public void handle(HxOp op)
      throws Exception
    {
      // The same notes text is added to every alarm in the batch.
      String alarmNotes = op.getFormValue("hiddenNotes");
      if ((op.getUnsafePostBody() != null) && (op.getFormValue("recurringAlarms") != null)) {
        String[] uuids = BProtectedHxAlarmConsoleView.this.getSelection(op);
        for (int i = 0; i < uuids.length; i++) {
          BProtectedHxAlarmConsoleView.this.ackAlarmByUuid(uuids[i], alarmNotes, op);
        }
      }
      else {
        String[] uuids = BProtectedHxAlarmConsoleView.this.getSelection(op);
        for (int i = 0; i < uuids.length; i++) {
          BProtectedHxAlarmConsoleView.this.ackAlarmBySource(op.getFormValue("_" + uuids[i]), alarmNotes, op);
        }
      }
      HtmlWriter out = op.getHtmlWriter();
      out.w("document.getElementById('" + op.scope("tableRecords") + "').innerHTML='");
      out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + op.scope("records") + "\">");
      if (op.getFormValue("recurringAlarms") == null) {
        BProtectedHxAlarmConsoleView.this.showAll(op);
      } else {
        BProtectedHxAlarmConsoleView.this.showRecurringAlarms(op.getUnsafeFormValue("source"), op);
      }

      out.w("';");
    }
  }

  public class AddNotes
    extends AlarmCommand
  {
    /**
     * One dialog per command instance; its submit returns into this command's handle.
     */
    Dialog dlg = new AlarmNotesDialog(this);

    public AddNotes(BHxView view) {
      super(view);
    }

    public String getDisplayName(HxOp op) {
      return BProtectedHxAlarmConsoleView.lexicon.getText("hx.addNotes.label");
    }

    public BImage getIcon(HxOp op)
    {
      return BImage.make(BIcon.make(BProtectedHxAlarmConsoleView.lexicon.getText("hx.notes.icon")));
    }

    /**
     * The first event opens the dialog. On submit, the text from the notes textarea is applied to
     * the selection in the same two modes as Acknowledge, and the records are rendered again.
     */
    public void handle(HxOp op)
      throws Exception
    {
      if (!this.dlg.isSubmit(op)) {
        this.dlg.open(op);
      }
      else {
        String notes = op.getFormValue("notes");

        String[] uuids = BProtectedHxAlarmConsoleView.this.getSelection(op);
        if ((op.getUnsafePostBody() != null) && (op.getFormValue("recurringAlarms") != null)) {
          for (int i = 0; i < uuids.length; i++) {
            BProtectedHxAlarmConsoleView.this.addAlarmNoteByUuid(uuids[i], notes, op);
          }
        } else {
          for (int i = 0; i < uuids.length; i++) {
            String source = op.getFormValue("_" + uuids[i]);
            BProtectedHxAlarmConsoleView.this.addAlarmNoteBySource(source, notes, op);
          }
        }
        HtmlWriter out = op.getHtmlWriter();
        out.w("document.getElementById('" + op.scope("tableRecords") + "').innerHTML='");
        out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + op.scope("records") + "\">");
        if (op.getFormValue("recurringAlarms") == null) {
          BProtectedHxAlarmConsoleView.this.showAll(op);
        } else {
          BProtectedHxAlarmConsoleView.this.showRecurringAlarms(op.getUnsafeFormValue("source"), op);
        }
        out.w("';");
      }
    }
  }
  /**
   * Dialog showing the selected rows' existing notes read-only, plus an empty textarea named notes
   * for the new text, with Submit and Cancel buttons.
   */
  public class AlarmNotesDialog extends Dialog {
    public AlarmNotesDialog(Command handler) {
      super("Alarm Notes", handler);
    }
    public Command[] getCommands() {
      return new Command[] { new Dialog.Submit(this), new Dialog.Cancel(this) };
    }
    public void writeContent(HxOp op) throws Exception {
      String alarmNotes = getAlarmNotes(op);

      HtmlWriter out = op.getHtmlWriter();
      out.w("<div style='display:block;' >");

      out.w("<textarea rows='4' cols='40' readonly='yes' wrap='hard'>");
      out.safe(alarmNotes);
      out.w("</textarea><br />");

      out.w("</div>");
      out.w("<textarea rows='4' cols='40' name='" + op.scope("notes") + "' >");
      out.w("</textarea>");
    }
    /**
     * Joins the notes of every selected row, looked up by uuid in recurring mode or by the row's
     * source in grouped mode.
     */
    private String getAlarmNotes(HxOp op) {
      String[] uuids = BProtectedHxAlarmConsoleView.this.getSelection(op);
      String notes = "";
      if ((op.getUnsafePostBody() != null) && (op.getFormValue("recurringAlarms") != null)) {
        for (int i = 0; i < uuids.length; i++) {
          notes += getAlarmNotesByUUID(op, uuids[i]);
        }
      }
      else {
        for (int i = 0; i < uuids.length; i++) {
          String source = op.getFormValue("_" + uuids[i]);
          notes += getAlarmNotesBySource(op, source);
        }

      }
      return notes;
    }
    /**
     * When a source has more than one open alarm, the multiple-alarms label comes first. Each
     * alarm's notes are then appended exactly as stored, with no separator.
     */
    private String getAlarmNotesBySource(HxOp op, String src) {
      if (src == null) {
        return "";
      }
      BOrd ord = BOrd.make("alarm:|bql:select * from openAlarms where source = OrdList '" + sourceLiteral(src) + "'");
      BITable<BAlarmRecord> result = (BITable<BAlarmRecord>)ord.resolve(op.get()).get();
      List<BAlarmRecord> arr = new ArrayList();
      try (Cursor<BAlarmRecord> cur = result.cursor()) {
        while (cur.next()) {
          arr.add((BAlarmRecord)cur.get().newCopy());
        }
      }
      StringBuffer buffer = new StringBuffer();

      if (arr.size() > 1) {
        buffer.append(BProtectedHxAlarmConsoleView.lexicon.getText("hx.notes.multiple") + "\n");
      }
      for (int j = 0; j < arr.size(); j++) {

        BAlarmRecord alarm = arr.get(j);
        BObject value = alarm.getAlarmData().get("notes");
        if (null != value) {
          buffer.append(value.toString());
        }
      }
      return buffer.toString();
    }
    /**
     * Same as getAlarmNotesBySource, matching by normalized uuid; null returns an empty string.
     */
    private String getAlarmNotesByUUID(HxOp op, String uuid) {
      if (uuid == null) return "";
      StringBuffer buffer = new StringBuffer();

      BOrd ord = BOrd.make("alarm:|bql:select * from openAlarms where uuid = Uuid '" + uuidLiteral(uuid) + "'");
      BITable<BAlarmRecord> result = (BITable<BAlarmRecord>)ord.resolve(op.get()).get();
      List<BAlarmRecord> arr = new ArrayList();
      try (Cursor<BAlarmRecord> cur = result.cursor()) {
        while (cur.next()) {
          arr.add((BAlarmRecord)cur.get().newCopy());
        }
      }

      if (arr.size() > 1) {
        buffer.append(BProtectedHxAlarmConsoleView.lexicon.getText("hx.notes.multiple") + "\n");
      }
      for (int j = 0; j < arr.size(); j++) {
        BAlarmRecord alarm = arr.get(j);
        BObject value = alarm.getAlarmData().get("notes");
        if (null != value) {
          buffer.append(value.toString());
        }
      }
      return buffer.toString();
    }
  }
  public class ForceClear
    extends AlarmCommand
  {
    public ForceClear(BHxView view)
    {
      super(view);
    }

    public String getDisplayName(HxOp op)
    {
      return BProtectedHxAlarmConsoleView.lexicon.getText("hx.forceClear.label");
    }

    public BImage getIcon(HxOp op)
    {
      return BImage.make(BIcon.make(BProtectedHxAlarmConsoleView.lexicon.getText("hx.forceClear.icon")));
    }

    /**
     * Nothing is cleared or rendered unless the target grants adminInvoke or adminWrite.
     * forceClearBySource and forceClearByUuid then check adminWrite on each alarm's class as well.
     */
    public void handle(HxOp op)
      throws Exception
    {
      if ((op.getPermissionsForTarget().hasAdminInvoke()) || (op.getPermissionsForTarget().hasAdminWrite()))
      {
        String alarmNotes = op.getFormValue("hiddenNotes");
        if ((op.getUnsafePostBody() != null) && (op.getFormValue("recurringAlarms") != null)) {
          String[] uuids = BProtectedHxAlarmConsoleView.this.getSelection(op);
          for (int i = 0; i < uuids.length; i++) {
            BProtectedHxAlarmConsoleView.this.forceClearByUuid(uuids[i], alarmNotes, op);
          }
        } else {
          String[] uuids = BProtectedHxAlarmConsoleView.this.getSelection(op);
          for (int i = 0; i < uuids.length; i++) {
            BProtectedHxAlarmConsoleView.this.forceClearBySource(op.getFormValue("_" + uuids[i]), alarmNotes, op);
          }
        }
        HtmlWriter out = op.getHtmlWriter();
        out.w("document.getElementById('" + op.scope("tableRecords") + "').innerHTML='");
        out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + op.scope("records") + "\">");
        if (op.getFormValue("recurringAlarms") == null) {
          BProtectedHxAlarmConsoleView.this.showAll(op);
        } else {
          BProtectedHxAlarmConsoleView.this.showRecurringAlarms(op.getUnsafeFormValue("source"), op);
        }

        out.w("';");
      }
    }
  }

  public class ShowRecurring
    extends AlarmCommand
  {
    public ShowRecurring(BHxView view)
    {
      super(view);
    }

    public String getDisplayName(HxOp op)
    {
      return BProtectedHxAlarmConsoleView.lexicon.getText("hx.showRecurring.label");
    }

    public BImage getIcon(HxOp op)
    {
      return BImage.make(BIcon.make(BProtectedHxAlarmConsoleView.lexicon.getText("hx.showRecurring.icon")));
    }

    /**
     * Needs at least one selected row and uses only the first one's source. The flag and source
     * stored in the session keep a later sort event in the recurring view for that source. The
     * title, records and buttons are then rewritten.
     */
    public void handle(HxOp op)
      throws Exception
    {
      if (BProtectedHxAlarmConsoleView.this.getSelection(op).length == 0) {
        return;
      }

      op.getRequest().getSession().setAttribute(BProtectedHxAlarmConsoleView.this.sessionScope("recurring", op), "true");
      op.getRequest().getSession().setAttribute(BProtectedHxAlarmConsoleView.this.sessionScope("source", op), op.getFormValue("_" + BProtectedHxAlarmConsoleView.this.getSelection(op)[0]));
      HtmlWriter out = op.getHtmlWriter();

      out.w("document.getElementById('" + op.scope("tableTitle") + "').innerHTML='");
      BProtectedHxAlarmConsoleView.this.writeTableTitle(true, op);
      out.w("';");

      out.w("document.getElementById('" + op.scope("tableRecords") + "').innerHTML='");
      out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + op.scope("records") + "\">");
      BProtectedHxAlarmConsoleView.this.showRecurringAlarms(op.getFormValue("_" + BProtectedHxAlarmConsoleView.this.getSelection(op)[0]), op);
      out.w("';");

      out.w("document.getElementById('" + op.scope("commands") + "').innerHTML='");
      BProtectedHxAlarmConsoleView.this.writeCommands(BProtectedHxAlarmConsoleView.this.getCommands(true, op), op);
      out.w("';");
    }
  }

  public class ShowAll
    extends AlarmCommand
  {
    public ShowAll(BHxView view)
    {
      super(view);
    }

    public String getDisplayName(HxOp op)
    {
      return BProtectedHxAlarmConsoleView.lexicon.getText("hx.showAll.label");
    }

    public BImage getIcon(HxOp op)
    {
      return BImage.make(BIcon.make(BProtectedHxAlarmConsoleView.lexicon.getText("hx.showAll.icon")));
    }

    /**
     * Clearing both session values sends later sort events back to grouped mode, and then the
     * title, records and buttons are rewritten.
     */
    public void handle(HxOp op)
      throws Exception
    {
      op.getRequest().getSession().setAttribute(BProtectedHxAlarmConsoleView.this.sessionScope("recurring", op), null);
      op.getRequest().getSession().setAttribute(BProtectedHxAlarmConsoleView.this.sessionScope("source", op), null);

      HtmlWriter out = op.getHtmlWriter();
      out.w("document.getElementById('" + op.scope("tableTitle") + "').innerHTML='");
      BProtectedHxAlarmConsoleView.this.writeTableTitle(false, op);
      out.w("';");
      out.w("document.getElementById('" + op.scope("tableRecords") + "').innerHTML='");
      out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + op.scope("records") + "\">");
      BProtectedHxAlarmConsoleView.this.showAll(op);
      out.w("';");

      out.w("document.getElementById('" + op.scope("commands") + "').innerHTML='");
      BProtectedHxAlarmConsoleView.this.writeCommands(BProtectedHxAlarmConsoleView.this.getCommands(false, op), op);
      out.w("';");
    }
  }

  public class ShowDetails
    extends AlarmCommand
  {
    DetailsDialog dlg = new DetailsDialog(this);

    public ShowDetails(BHxView view) {
      super(view);
    }

    public String getDisplayName(HxOp op) {
      return BProtectedHxAlarmConsoleView.lexicon.getText("hx.showDetails.label");
    }

    public BImage getIcon(HxOp op) {
      return BImage.make(BIcon.make(BProtectedHxAlarmConsoleView.lexicon.getText("hx.showDetails.icon")));
    }

    /**
     * Opens the details dialog only when a row is selected and the dialog has not been submitted.
     */
    public void handle(HxOp op) throws Exception {
      String[] selection = BProtectedHxAlarmConsoleView.this.getSelection(op);

      if (selection.length >= 1) {
        if (!this.dlg.isSubmit(op)) {
          this.dlg.open(op);
        }
      }
    }
  }
  public class DetailsDialog extends Dialog {
    public DetailsDialog(Command handler) {
      super("Alarm Details", handler);
    }
    public Command[] getCommands() {
      return new Command[] { new Dialog.Submit(this) };
    }
    /**
     * Shows the properties of the first selected row's alarm, looked up by uuid among open alarms.
     * Nothing is written when no open alarm matches, and properties flagged hidden are skipped.
     */
    public void writeContent(HxOp op) throws Exception {
      HtmlWriter out = op.getHtmlWriter();
      String[] selection = BProtectedHxAlarmConsoleView.this.getSelection(op);

      String uuidStr = selection[0];
      String bqlQuery = "alarm:|bql:SELECT * FROM openAlarms WHERE uuid='" + uuidLiteral(uuidStr) + "'";

      BOrd ord = BOrd.make(bqlQuery);
      BITable<BAlarmRecord> result = ((BITable<BAlarmRecord>)ord.resolve(op.get()).get());

      try (Cursor<BAlarmRecord> cur = result.cursor()) {
        if (cur.next()) {
          BAlarmRecord alarm = cur.get();
          Property[] props = alarm.loadSlots().getPropertiesArray();
          out.w("<div ");
          out.w(" class='hx-AlarmConsole-detailsRow' style='overflow:auto; width:100%;'");
          out.w(">");
          String detailsRowClass = "hx-AlarmConsole-detailsRow window-bg control-border hx-PropertySheet-row";
          out.w("<table width='100%' cellpadding='3' cellspacing='0' style='padding:5px'>");
          for (int i = 0; i < props.length; i++) {
            if (!Flags.isHidden(alarm, props[i]))
            {
              out.w("<tr>");
              out.w("<td nowrap width='1%' class='" + detailsRowClass + "'><b>");
              safe(out, props[i].getDefaultDisplayName(op));
              out.w("</b></td>");

              if (props[i].equals(BAlarmRecord.alarmData)) {
                BFacets facets = alarm.getAlarmData();
                String[] keys = facets.list();
                // Facet keys are listed in case-insensitive alphabetical order.
                SortUtil.sort(keys, keys, (s1, s2) -> s1.compareToIgnoreCase(s2));

                out.w("<td class='" + detailsRowClass + "'>");
                out.w("<table cellpadding='3' cellspacing='0'>");
                for (int k = 0; k < keys.length; k++) {
                  // notes and instructions go to the else branch below, which keeps their line
                  // breaks. Every other key is written on its own row.
                  if (!keys[k].equals("notes") && !keys[k].equals("instructions")) {
                    if (props[i].getName().equals("alarmClass")) {
                      String alarmClassName = alarm.get(props[i]).toString(op);
                      alarmClassName = getAlarmService()
                            .getAlarmClassDisplayName(BString.make(alarmClassName), op).toString();
                      out.w("<td class='" + detailsRowClass + "'>");
                      safe(out, alarmClassName);
                      out.w("</td>");
                    }
                  else {
                      out.w("<tr>");
                      out.w("<td nowrap><b>" + keys[k] + "</b></td>");
                      out.w("<td>");
                      // Values are slot-unescaped and evaluated as BFormat patterns against the
                      // alarm before being escaped.
                      safe(out, BFormat.format(SlotPath.unescape(facets.get(keys[k]).toString(op)), alarm));
                      out.w("</td>");
                      out.w("</tr>");
                    }
                  }
                else {
                    // Multi-line text: escape each line, then keep the line breaks as <br/>
                    String notes = SlotPath.unescape(facets.get(keys[k]).toString(op));
                    String[] split = TextUtil.split(notes, '\n');
                    for (int j = 0; j < split.length; j++) {
                      split[j] = XWriter.safeToString(split[j], true);
                    }
                    notes = TextUtil.join(split, '\n');
                    notes = TextUtil.replace(notes, "\n", "<br/>");

                    out.w("<tr>");
                    out.w("<td nowrap><b>");
                    safe(out, keys[k]);
                    out.w("</b></td>");
                    out.w("<td>");
                    out.w(notes);
                    out.w("</td>");
                    out.w("</tr>");
                  }
                }
                out.w("</table></div>");
                out.w("</td>");
              }
            else if (props[i].getType().equals(BAbsTime.TYPE))
            {
              out.w("<td class='" + detailsRowClass + "'>");
              // Time properties use the op's facets merged with the HX timestamp facets, so
              // seconds show and milliseconds do not.
              safe(out, SlotPath.unescape(alarm.get(props[i]).toString(BFacets.make(op.getFacets(), HX_TIMESTAMP_FACETS))));
              out.w("</td>");
            }
            else
            {
              out.w("<td class='" + detailsRowClass + "'>");
              safe(out, SlotPath.unescape(alarm.get(props[i]).toString(op)));
              out.w("</td>");
            }
              out.w("</tr>");
            }
           }
          out.w("</table>");
          out.w("</div>");
        }
      }
    }
  }

  public class SortCommand
    extends Command
  {
    public SortCommand(BHxView view)
    {
      super(view);
    }

    public String getDisplayName(HxOp op)
    {
      return "sortCommand";
    }

    /**
     * Recurring mode applies if the session holds the flag or the form posts recurringAlarms;
     * otherwise grouped mode. In recurring mode, the source comes from the session first, then
     * from the posted source field. The records and buttons are rendered for that mode, in the
     * posted sort order.
     */
    public void handle(HxOp op)
      throws Exception
    {
      HtmlWriter out = op.getHtmlWriter();
      boolean showAll = true;
      Object sessionRecurring = op.getRequest().getSession().getAttribute(BProtectedHxAlarmConsoleView.this.sessionScope("recurring", op));
      Object sessionSource = op.getRequest().getSession().getAttribute(BProtectedHxAlarmConsoleView.this.sessionScope("source", op));
      if (sessionRecurring != null) {
        showAll = false;
      }

      Object formRecurring = op.getFormValue("recurringAlarms");
      if (formRecurring != null) {
        showAll = false;
      }
      if (showAll) {
        out.w("document.getElementById('" + op.scope("tableRecords") + "').innerHTML='");
        out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + op.scope("records") + "\">");
        BProtectedHxAlarmConsoleView.this.showAll(op);
        out.w("';");

        out.w("document.getElementById('" + op.scope("commands") + "').innerHTML='");
        BProtectedHxAlarmConsoleView.this.writeCommands(BProtectedHxAlarmConsoleView.this.getCommands(false, op), op);
        out.w("';");
      }
      else {
        out.w("document.getElementById('" + op.scope("tableRecords") + "').innerHTML='");
        out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + op.scope("records") + "\">");

        String source = "";
        if (sessionSource != null) {
          source = sessionSource.toString();
        } else {
          source = op.getUnsafeFormValue("source");
        }
        BProtectedHxAlarmConsoleView.this.showRecurringAlarms(source, op);
        out.w("';");

        out.w("document.getElementById('" + op.scope("commands") + "').innerHTML='");
        BProtectedHxAlarmConsoleView.this.writeCommands(BProtectedHxAlarmConsoleView.this.getCommands(true, op), op);
        out.w("';");
      }
    }
  }

  public class AlarmCommand
    extends Command
  {
    public AlarmCommand(BHxView view)
    {
      super(view);
    }

    public BImage getIcon(HxOp op) { return null; }


    /**
     * Builds hx.fireEvent(path, id). Quotes are plain for GET requests and &quot; for others,
     * because event responses place this code inside a double-quoted onclick attribute.
     */
    public String getInvokeCode(HxOp op)
    {
      String method = op.getRequest().getMethod().toLowerCase();
      String quote = method.equals("get") ? "\"" : "&quot;";
      StringBuffer buf = new StringBuffer();
      buf.append("hx.fireEvent(");
      buf.append(quote).append(op.getPath()).append(quote);
      buf.append(",");
      buf.append(quote).append(getId()).append(quote);
      buf.append(");");
      return buf.toString();
    }
  }

  protected class LoadThread extends Thread
  {
    public HxOp op;

    public LoadThread(HxOp op)
    {
      this.op = op;
    }

    public void run()
    {
      try
      {
        HtmlWriter out = this.op.getHtmlWriter();
        out.w("document.getElementById('" + this.op.scope("tableRecords") + "').innerHTML='");
        out.w("<table width=\"100%\" cellspacing=\"0\" class=\"ux-table\" id=\"" + this.op.scope("records") + "\">");
        BProtectedHxAlarmConsoleView.this.showAll(this.op);
        out.w("\";");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Collects one source's alarms for grouped mode: its newest record and a count for each ack
   * state.
   */
  protected class SourceAlarm
  {
    public BAlarmRecord alarm;
    public int ackedCount;
    public int unackedCount;
    public int pendingCount;

    public SourceAlarm()
    {
      // A placeholder record with a NULL timestamp. update replaces it with the first record whose
      // timestamp is later.
      this.alarm = new BAlarmRecord(BUuid.DEFAULT);
      this.ackedCount = 0;
      this.unackedCount = 0;
      this.pendingCount = 0;
      this.alarm.setTimestamp(BAbsTime.NULL);
    }

    /**
     * The ackState key returns counts text "acked/unacked/pending", for example "2/1/0". Every
     * other key is read from the newest record.
     */
    public Object get(String s) {
      if (s.equals(BAlarmRecord.ackState.getName())) {
        return this.ackedCount + "/" + this.unackedCount + "/" + this.pendingCount;
      }
      return this.alarm.get(s);
    }

    /**
     * The record is replaced only by a strictly newer one; on equal timestamps, the earlier one
     * stays. Every record is counted once: as acked, else as pending, else as unacked. Example:
     * acked, unacked, unacked give 1/2/0.
     */
    public void update(BAlarmRecord rec)
    {
      if (this.alarm.getTimestamp().isBefore(rec.getTimestamp())) {
        this.alarm = rec;
      }

      if (rec.isAcknowledged()) {
        this.ackedCount += 1;
      } else if (rec.isAckPending()) {
        this.pendingCount += 1;
      }
      else {
        this.unackedCount += 1;
      }
    }
  }

  /**
   * Logger used by getObjects and getDashboardHandle for query failures.
   */
  protected static final Logger log = Logger.getLogger("electronicSignature:ProtectedHxAlarmConsoleView");
}
