// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.nd;

import javax.baja.driver.BDevice;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.sys.Property;

/** A remote station under the NiagaraNetwork: its name and its proxy points folder. */
public class BNiagaraStation extends BDevice {
  public static final Property stationName = newProperty(0, "", null);
  public static final Property points = newProperty(0, new BPointDeviceExt(), null);

  public String getStationName() { return getString(stationName); }
  public void setStationName(String v) { setString(stationName, v, null); }
  public BPointDeviceExt getPoints() { return (BPointDeviceExt) get(points); }
}
