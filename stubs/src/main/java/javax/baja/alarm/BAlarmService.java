// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.alarm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUuid;

/** Station alarm service (Services/AlarmService): keeps the alarm records in memory, by uuid; alarm classes are children. */
public class BAlarmService extends BComponent {
  public static final Action auditForceClear = newAction(0, new BAlarmRecord(), null);
  private final Map<BUuid, BAlarmRecord> db = new LinkedHashMap<>();

  public BAlarmService() { add("defaultAlarmClass", new BAlarmClass()); }

  public void auditForceClear(BAlarmRecord r) { invoke(auditForceClear, r, null); }
  /** Records that the alarm was force cleared (normal and acked), so it leaves the open alarms. */
  public void doAuditForceClear(BAlarmRecord r) { store(r); }

  /** Stand-in: raises an alarm; gives it a uuid and timestamp when it has none. */
  public synchronized BAlarmRecord addAlarm(BAlarmRecord r) {
    if (r.getUuid().equals(BUuid.DEFAULT)) r.setUuid(BUuid.make());
    if (r.getTimestamp().isNull()) r.setTimestamp(BAbsTime.now());
    store(r);
    return r;
  }

  /** Stand-in: copies of the records not both acknowledged and normal, oldest first. */
  public synchronized List<BAlarmRecord> getOpenAlarms() {
    List<BAlarmRecord> l = new ArrayList<>();
    for (BAlarmRecord r : db.values()) if (r.isOpen()) l.add((BAlarmRecord) r.newCopy());
    l.sort((a, b) -> a.getTimestamp().compareTo(b.getTimestamp()));
    return l;
  }

  public void ackAlarm(BAlarmRecord r) {
    r = (BAlarmRecord) r.newCopy();
    r.setAckState(BAckState.acked);
    if (r.getAckTime().isNull()) r.setAckTime(BAbsTime.now());
    store(r);
  }

  synchronized void store(BAlarmRecord r) { db.put(r.getUuid(), (BAlarmRecord) r.newCopy()); }
  synchronized BAlarmRecord record(BUuid id) { BAlarmRecord r = db.get(id); return r == null ? null : (BAlarmRecord) r.newCopy(); }

  /**
   * Returns the service itself here, while Niagara's getAlarmDb gives a separate BAlarmDatabase
   * that holds the records.
   */
  public BAlarmService getAlarmDb() { return this; }
  public AlarmDbConnection getDbConnection(Context cx) { return new AlarmDbConnection(this); }

  public BAlarmClass lookupAlarmClass(String name) {
    BValue v = name == null ? null : get(name);
    return v instanceof BAlarmClass ? (BAlarmClass) v : null;
  }

  public BAlarmClass getDefaultAlarmClass() { return lookupAlarmClass("defaultAlarmClass"); }

  public BString getAlarmClassDisplayName(BString name, Context cx) {
    BAlarmClass c = lookupAlarmClass(name.getString());
    return BString.make(c == null ? name.getString() : c.getDisplayName(cx));
  }

  public static final Type TYPE = Sys.loadType(BAlarmService.class);
  public Type getType() { return TYPE; }
}
