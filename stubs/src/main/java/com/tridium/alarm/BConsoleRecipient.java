// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.alarm;

import com.tridium.bql.util.BDynamicTimeRange;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;

/** Alarm recipient shown by the alarm consoles: the station's open alarms within its default time range. */
public class BConsoleRecipient extends BComponent {
  public static final Property defaultTimeRange = newProperty(0, BDynamicTimeRange.DEFAULT, null);
  public BDynamicTimeRange getDefaultTimeRange() { return (BDynamicTimeRange) get(defaultTimeRange); }

  /** The open alarms of every priority; callers append " and ..." predicates. */
  public String getInitialAlarmQuery(BUser user) { return "alarm:|bql:select * from openAlarms where priority >= 0"; }

  public static final Type TYPE = Sys.loadType(BConsoleRecipient.class);
  public Type getType() { return TYPE; }
}
