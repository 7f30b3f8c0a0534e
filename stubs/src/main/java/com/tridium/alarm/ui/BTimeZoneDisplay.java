// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.alarm.ui;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** How the console shows timestamps: in the station's time zone (the stand-in's only choice). */
public class BTimeZoneDisplay extends BObject {
  public static final Type TYPE = Sys.loadType(BTimeZoneDisplay.class);
  public Type getType() { return TYPE; }
}
