// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.alarm;

import javax.baja.util.BUuid;

/** Connection to the alarm service's records; unusable after close(). */
public class AlarmDbConnection {
  private BAlarmService db;

  AlarmDbConnection(BAlarmService db) { this.db = db; }

  private BAlarmService db() {
    if (db == null) throw new IllegalStateException("Alarm database connection closed");
    return db;
  }

  public void update(BAlarmRecord r) { db().store(r); }
  public BAlarmRecord getRecord(BUuid id) { return db().record(id); }
  public void close() { db = null; }
}
