/*
 * Describes one zone as a component with an id, a name, a location and a comma-separated list of
 * point ords, each ending in a suffix that marks single or dual signature. autogenerateZoneID
 * gives a new zone its id and, when the name is still empty, uses the id as the name.
 * getDisplayNames turns the point list into the names shown to users, resolving each point in the
 * station and falling back to its slot name.
 */
package com.quarero.model.config;

import java.util.StringJoiner;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A zone of the customer: the secured points in pointList ("slot:/..._P" single, "_S" dual signature). */
@NiagaraType
@NiagaraProperty(name = "zoneID", type = "String", defaultValue = "", flags = 1)
@NiagaraProperty(name = "zoneName", type = "String", defaultValue = "")
@NiagaraProperty(name = "pointList", type = "String", defaultValue = "")
@NiagaraProperty(name = "zoneLocation", type = "String", defaultValue = "")
public class BZone extends BComponent {
  public static final Property zoneID = newProperty(1, "", null);
  public static final Property zoneName = newProperty(0, "", BCustomer.fe("Zone", "zoneName"));
  public static final Property pointList = newProperty(0, "", BFacets.make("fieldEditor", BString.make("electronicSignature:CustomPointSelectorFieldEditor")));
  public static final Property zoneLocation = newProperty(0, "", BCustomer.fe("Zone", "zoneLocation"));

  public String getZoneName() { return getString(zoneName); }
  public void setZoneName(String v) { setString(zoneName, v, null); }
  public String getPointList() { return getString(pointList); }

  /** Gives a new zone a unique id, also used as its name until one is typed. */
  public void autogenerateZoneID() {
    // The suffix is the current time in milliseconds written in base 36 and upper-cased.
    String id = "Zone" + Long.toString(System.currentTimeMillis(), 36).toUpperCase();
    setString(zoneID, id, null);
    if (getZoneName().isEmpty()) setZoneName(id);
  }

  /** Display names of the pointList entries, same order, comma separated. */
  public String getDisplayNames() {
    StringJoiner b = new StringJoiner(",");
    for (String e : getPointList().split(",")) {
      // Skips empty pieces, so an empty list or a trailing comma adds no name.
      if (e.isEmpty()) continue;
      // Strips the two-character signature suffix, so "slot:/Points/A_S" becomes "slot:/Points/A";
      // entries without a suffix are used as they stand.
      String p = e.endsWith("_P") || e.endsWith("_S") ? e.substring(0, e.length() - 2) : e;
      // Fallback name: the last path segment with slot-path escapes undone. It is kept when the
      // lookup below fails.
      String n = SlotPath.unescape(p.substring(p.lastIndexOf('/') + 1));
      // Resolves the point in the station relative to this zone and prefers its display name; any
      // exception, such as a missing point, keeps the fallback.
      try { n = ((BComponent) BOrd.make("station:|" + p).get(this)).getDisplayName(null); } catch (Exception ex) { }
      b.add(n);
    }
    return b.toString();
  }

  public static final Type TYPE = Sys.loadType(BZone.class);
  public Type getType() { return TYPE; }
}
