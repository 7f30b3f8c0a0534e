// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.alarm;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUuid;

/** One alarm: open while it is not both acknowledged and normal. */
public class BAlarmRecord extends BStruct {
  public static final Property timestamp = newProperty(0, BAbsTime.NULL, null);
  public static final Property uuid = newProperty(0, BUuid.DEFAULT, null);
  public static final Property sourceState = newProperty(0, BSourceState.offnormal, null);
  public static final Property ackState = newProperty(0, BAckState.unacked, null);
  public static final Property source = newProperty(0, BOrdList.make(new BOrd[0]), null);
  public static final Property alarmClass = newProperty(0, "defaultAlarmClass", null);
  public static final Property priority = newProperty(0, 255, null);
  public static final Property normalTime = newProperty(0, BAbsTime.NULL, null);
  public static final Property ackTime = newProperty(0, BAbsTime.NULL, null);
  public static final Property user = newProperty(0, "", null);
  public static final Property alarmData = newProperty(0, BFacets.NULL, null);

  public BAlarmRecord() {}
  public BAlarmRecord(BUuid id) { setUuid(id); }

  public BAbsTime getTimestamp() { return (BAbsTime) get(timestamp); }
  public void setTimestamp(BAbsTime v) { set(timestamp, v, null); }
  public BUuid getUuid() { return (BUuid) get(uuid); }
  public void setUuid(BUuid v) { set(uuid, v, null); }
  public BSourceState getSourceState() { return (BSourceState) get(sourceState); }
  public void setSourceState(BSourceState v) { set(sourceState, v, null); }
  public BAckState getAckState() { return (BAckState) get(ackState); }
  public void setAckState(BAckState v) { set(ackState, v, null); }
  public BOrdList getSource() { return (BOrdList) get(source); }
  public void setSource(BOrdList v) { set(source, v, null); }
  /**
   * In this stub, alarm class and priority have getters only, whereas the real record also has
   * setters for them.
   */
  public String getAlarmClass() { return getString(alarmClass); }
  public int getPriority() { return getInt(priority); }
  public BAbsTime getNormalTime() { return (BAbsTime) get(normalTime); }
  public void setNormalTime(BAbsTime v) { set(normalTime, v, null); }
  public BAbsTime getAckTime() { return (BAbsTime) get(ackTime); }
  public void setAckTime(BAbsTime v) { set(ackTime, v, null); }
  public String getUser() { return getString(user); }
  public void setUser(String v) { setString(user, v, null); }
  public BFacets getAlarmData() { return (BFacets) get(alarmData); }
  public void setAlarmData(BFacets v) { set(alarmData, v, null); }

  public void addAlarmFacet(String name, BValue v) { setAlarmData(BFacets.make(getAlarmData(), name, v)); }
  public boolean isAcknowledged() { return getAckState() == BAckState.acked; }
  public boolean isAckPending() { return getAckState() == BAckState.ackPending; }
  public boolean isNormal() { return getSourceState() == BSourceState.normal; }
  public boolean isOpen() { return !isAcknowledged() || !isNormal(); }

  public static final Type TYPE = Sys.loadType(BAlarmRecord.class);
  public Type getType() { return TYPE; }
}
