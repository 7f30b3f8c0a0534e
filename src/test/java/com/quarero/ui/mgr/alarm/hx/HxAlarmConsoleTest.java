/*
 * Tests the browser alarm console that the registry gives for the protected console recipient,
 * driving it the way its page would. A plain write renders the page, and fire replays named events
 * with form fields as a chosen user, returning the reply HTML. rows extracts each alarm checkbox,
 * whose name is "_" plus the alarm uuid and whose value is the source ord; record turns that name
 * back into the stored alarm. The signing script is executed by node against a fake page. The one
 * station call it makes is relayed through stdout and stdin to the real configuration action, and
 * its final line (ALERT or FIRE) is returned.
 */
package com.quarero.ui.mgr.alarm.hx;

import static org.junit.Assert.*;

import example.Start;
import java.io.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;
import javax.baja.alarm.*;
import javax.baja.hx.*;
import javax.baja.naming.*;
import javax.baja.security.BPermissions;
import javax.baja.sys.*;
import javax.baja.user.*;
import javax.baja.util.BUuid;
import org.junit.*;

/** The browser alarm console as the registry gives it for the protected console recipient, and its signing script. */
public class HxAlarmConsoleTest {
  BComponent rec;
  BHxView view;
  BAlarmService alarms;
  BUser admin;

  @Before public void open() {
    Start.build("admin");
    rec = (BComponent) Start.station.get("ProtectedConsoleRecipient");
    view = Start.hxView(rec);
    alarms = (BAlarmService) Sys.getService(BAlarmService.TYPE);
    admin = user("admin");
    // This adds a second NumWritable alarm that carries a msgText facet, which the details test
    // then looks for.
    BAlarmRecord again = new BAlarmRecord(); // NumWritable alarms again: its row counts both
    again.setSource(BOrdList.make(new BOrd[] {BOrd.make("station:|slot:/Points/NumWritable")}));
    again.setAlarmData(BFacets.make("msgText", BString.make("NumWritable offnormal")));
    alarms.addAlarm(again);
  }

  static BUser user(String n) { return ((BUserService) Sys.getService(BUserService.TYPE)).getUser(n); }

  /** The reply of the page's event id, form = name, value, ... (a POST), as user. */
  String fire(String id, BUser u, String... form) throws Exception {
    // Form pairs are read two at a time, so an odd count throws. The LinkedHashMap keeps field
    // order, and a repeated name keeps its last value.
    Map<String, String> f = new LinkedHashMap<>();
    for (int i = 0; i < form.length; i += 2) f.put(form[i], form[i + 1]);
    // The op is built with the recipient, the acting user and the form, and its content after fire
    // is the reply.
    HxOp op = new HxOp(rec, u, f);
    view.fire(id, op);
    return op.getContent();
  }

  /** Rows of a reply: {checkbox name (_uuid), value (source)}, in page order. */
  static List<String[]> rows(String html) {
    List<String[]> l = new ArrayList<>();
    // Only checkboxes whose name starts with an underscore are taken, so other inputs such as
    // hiddenNotes or recurringAlarms are not counted as rows.
    for (Matcher m = Pattern.compile("name=\"(_[^\"]+)\" value=\"([^\"]+)\"").matcher(html); m.find();) l.add(new String[] {m.group(1), m.group(2)});
    return l;
  }

  BAlarmRecord record(String checkboxName) throws IOException {
    // Strips the leading underscore, decodes the rest as a BUuid, and fetches that alarm from the
    // database.
    return alarms.getDbConnection(null).getRecord((BUuid) BUuid.DEFAULT.decodeFromString(checkboxName.substring(1)));
  }

  String[] row(String html, String point) {
    // Source values may be slot-escaped, so they are unescaped before comparing the ending.
    for (String[] r : rows(html)) if (SlotPath.unescape(r[1]).endsWith("/" + point)) return r;
    throw new AssertionError(point + " not in " + html);
  }

  @Test public void pageListsOpenAlarmsGroupedBySourceAndSorts() throws Exception {
    // A null form gives a plain page request with no event.
    HxOp get = new HxOp(rec, admin, null);
    view.write(get);
    String page = get.getContent();
    // The page must embed the configuration's handle in hiddenEsignHandle. The signing script
    // reads that handle to find the configuration.
    String handle = String.valueOf(((BComponent) Start.station.get("SecuredDashboardConfiguration")).getHandle());
    assertTrue(page.contains("id=\"hiddenEsignHandle\" value=\"" + handle + "\"") && page.contains("id=\"hiddenNotes\" name=\"hiddenNotes\""));
    assertTrue(Arrays.asList(get.getJavaScripts()).contains("module://electronicSignature/com/quarero/ui/mgr/alarm/hx/authentication.js"));

    String load = fire("sortCommand", admin); // the page's onload
    assertEquals(2, rows(load).size());
    assertTrue(load.contains("<td>station:|slot:/Points/NumWritable</td><td >Offnormal</td><td >0 Acked / 2 Unacked</td>"));
    // Acknowledge and force clear go through processAuthenticatedAlarms, which holds the real
    // event in data-onclick. Adding notes fires its event directly.
    for (String signed : new String[] {"acknowledge", "forceClear"})
      assertTrue(load.contains("onclick=\"processAuthenticatedAlarms(this)\" data-onclick=\"hx.fireEvent(&quot;&quot;,&quot;" + signed + "&quot;);\""));
    assertTrue(load.contains("onclick=\"hx.fireEvent(&quot;&quot;,&quot;addNotes&quot;);\""));

    String[] order = {"BoolWritable", "NumWritable"};
    // Sorting by source ascending puts BoolWritable first, and descending puts NumWritable first.
    for (String asc : new String[] {"true", "false"}) {
      List<String[]> r = rows(fire("sortCommand", admin, "sortBy", "source", "sortAscending", asc));
      assertTrue(SlotPath.unescape(r.get(0)[1]).endsWith(order[asc.equals("true") ? 0 : 1]));
    }
  }

  @Test public void acknowledgeNotesDetailsAndForceClear() throws Exception {
    String[] num = row(fire("sortCommand", admin), "NumWritable");
    // The checkbox name and source select the row, and hiddenNotes carries the signed text written
    // into the notes.
    String reply = fire("acknowledge", admin, num[0], num[1], "hiddenNotes", "Signed by admin");
    assertTrue(reply.contains("<td >2 Acked / 0 Unacked</td>"));
    for (BAlarmRecord r : alarms.getOpenAlarms())
      if (r.getSource().toString().endsWith("NumWritable")) {
        assertEquals(BAckState.acked, r.getAckState());
        assertTrue(r.getAlarmData().get("notes").toString().matches("(?s)## .* - admin ##\nSigned by admin\n\n"));
      }

    String dialog = fire("addNotes", admin, num[0], num[1]);
    assertTrue(dialog.contains("Alarm Notes") && dialog.contains("readonly='yes' wrap='hard'>Notes of several alarms:\n## "));
    // The submitted notes are stored exactly as typed, angle brackets included. They go above the
    // earlier "## " header.
    fire("addNotes", admin, num[0], num[1], "hxDialogSubmit", "true", "notes", "<checked>");
    assertTrue(record(num[0]).getAlarmData().get("notes").toString().contains(" - admin ##\n<checked>\n\n## "));
    alarms.getDefaultAlarmClass().add("perm_operator", BPermissions.make(BPermissions.OPERATOR_READ)); // no operator write on the alarms' class
    assertThrows(javax.baja.security.PermissionException.class, () -> fire("addNotes", user("operator"), num[0], num[1], "hxDialogSubmit", "true", "notes", "mine"));
    assertFalse(record(num[0]).getAlarmData().get("notes").toString().contains("mine"));
    String details = fire("showDetails", admin, num[0], num[1]);
    assertTrue(details.contains("Alarm Details") && details.contains("<b>msgText</b></td><td>NumWritable offnormal</td>"));

    String[] bool = row(fire("sortCommand", admin), "BoolWritable");
    rec.add("perm_operator", BPermissions.make(7)); // operator read/write/invoke only: no force clear
    // A user lacking the permission gets an empty reply, and the alarm stays open.
    assertEquals("", fire("forceClear", user("operator"), bool[0], bool[1], "hiddenNotes", "x"));
    assertTrue(alarms.getOpenAlarms().stream().anyMatch(r -> r.getSource().toString().endsWith("BoolWritable")));
    reply = fire("forceClear", admin, bool[0], bool[1], "hiddenNotes", "Signed by admin");
    assertEquals(1, rows(reply).size());
    BAlarmRecord cleared = record(bool[0]);
    assertTrue(cleared.isNormal() && cleared.isAcknowledged());
    assertEquals("admin", cleared.getAlarmData().get("forceCleared").toString());
  }

  @Test public void recurringAlarmsOfOneSource() throws Exception {
    String[] num = row(fire("sortCommand", admin), "NumWritable");
    String reply = fire("showRecurring", admin, num[0], num[1]);
    assertTrue(reply.contains("Recurring Alarms") && reply.contains("&quot;showAll&quot;"));
    List<String[]> each = rows(reply);
    assertEquals(2, each.size());
    // The recurringAlarms flag acknowledges only the checked alarm, so the second alarm of the
    // source stays unacked.
    fire("acknowledge", admin, each.get(0)[0], each.get(0)[1], "recurringAlarms", "true", "hiddenNotes", "one");
    assertEquals(BAckState.acked, record(each.get(0)[0]).getAckState());
    assertEquals(BAckState.unacked, record(each.get(1)[0]).getAckState());
    assertTrue(fire("sortCommand", admin).contains("name=\"recurringAlarms\"")); // the session keeps the recurring list
    fire("showAll", admin);
    assertFalse(fire("sortCommand", admin).contains("name=\"recurringAlarms\""));
  }

  /** authentication.js, as the page loads it, run by node against a fake page; the station answers its call. */
  String[] sign(String... prompts) throws Exception {
    // The \A delimiter makes next() return the whole script in one piece.
    String js = new Scanner(getClass().getResourceAsStream("/com/quarero/ui/mgr/alarm/hx/authentication.js"), "UTF-8").useDelimiter("\\A").next();
    // Elements are created lazily, and only hiddenEsignHandle gets a value, taken from HANDLE.
    // prompt answers come from PROMPTS in order, alert prints "ALERT msg", and fireEvent prints
    // "FIRE id encodedNotes". invoke prints "CALL ord slot value" and then reads all of stdin to
    // decide isValidUser. The script runs inside a function whose require hands baja to its
    // callback immediately.
    String page = "const el={}, document={getElementById:id=>el[id]||(el[id]={value:id=='hiddenEsignHandle'?process.env.HANDLE:''})};"
      + "const answers=process.env.PROMPTS.split('|'); globalThis.window=globalThis; window.prompt=()=>answers.shift(); window.alert=m=>console.log('ALERT '+m);"
      + "globalThis.hx={fireEvent:(p,id)=>console.log('FIRE '+id+' '+encodeURIComponent(el.hiddenNotes.value))};"
      + "const baja={Ord:{make:o=>({get:()=>Promise.resolve({invoke:a=>{console.log('CALL '+o+' '+a.slot+' '+a.value);"
      + "const ok=require('fs').readFileSync(0,'utf8').trim()=='true';return Promise.resolve({get:k=>k=='isValidUser'&&ok});}})})}};"
      + "const button={textContent:'Acknowledge',getAttribute:n=>n=='data-onclick'?process.env.ONCLICK:null};"
      + "(function(require){" + js + "\nprocessAuthenticatedAlarms(button);})((ids,f)=>f(baja));";
    ProcessBuilder pb = new ProcessBuilder("node", "-e", page);
    String load = fire("sortCommand", admin);
    Matcher m = Pattern.compile("data-onclick=\"([^\"]*acknowledge[^\"]*)\"").matcher(load);
    assertTrue(m.find());
    // The onclick comes from the rendered acknowledge button, with &quot; turned back into quotes
    // as a browser would do.
    pb.environment().put("ONCLICK", m.group(1).replace("&quot;", "\""));
    pb.environment().put("HANDLE", String.valueOf(((BComponent) Start.station.get("SecuredDashboardConfiguration")).getHandle()));
    // The prompts are joined with "|", so no answer may itself contain "|".
    pb.environment().put("PROMPTS", String.join("|", prompts));
    Process p = pb.redirectErrorStream(true).start();
    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
    String call = in.readLine();
    String[] c = call.split(" ");
    // The first line must be the script's call to the "call" action. c[1] is the configuration
    // ord, c[2] the action slot and c[3] the value.
    assertEquals("CALL " + c[1] + " call " + c[3], call);
    BComponent cfg = (BComponent) BOrd.make(c[1]).get();
    BComponent answer = (BComponent) cfg.invoke(cfg.getAction(c[2]), BString.make(c[3]));
    // Closing the writer ends stdin, which is what lets readFileSync return the answer to the
    // script.
    try (Writer w = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8)) { w.write(answer.get("isValidUser").toString()); }
    String out = in.readLine();
    p.waitFor();
    // The second line starts with ALERT on a refused signature or FIRE on success. For FIRE, [1]
    // is the event id and [2] the URL-encoded notes.
    return out.split(" ");
  }

  @Test public void signedAcknowledgeGoesThroughTheConfiguration() throws Exception {
    // The test is skipped when node is missing or does not run.
    try { Assume.assumeTrue(new ProcessBuilder("node", "--version").start().waitFor() == 0); }
    catch (IOException e) { Assume.assumeNoException(e); }
    assertEquals("ALERT", sign("admin", "wrong", "checked")[0]);
    String[] fired = sign("admin", "admin", "Valve checked");
    assertEquals("FIRE", fired[0]);
    String notes = URLDecoder.decode(fired[2], "UTF-8");
    // The script puts "Signed by" and the user's name above the typed comment.
    assertEquals("Signed by admin\nValve checked", notes);
    String[] num = row(fire("sortCommand", admin), "NumWritable");
    // The event id the script fired is replayed through the view, as the page would do after
    // signing.
    fire(fired[1], admin, num[0], num[1], "hiddenNotes", notes);
    assertTrue(record(num[0]).isAcknowledged());
    assertTrue(record(num[0]).getAlarmData().get("notes").toString().contains(" - admin ##\nSigned by admin\nValve checked"));
  }
}
