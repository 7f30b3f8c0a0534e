// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

public class BStation extends BComponent {
  public static final Property stationName = newProperty(0, "station", null);
  public String getStationName() { return getString(stationName); }
  public void setStationName(String v) { setString(stationName, v, null); }
  public static final Type TYPE = Sys.loadType(BStation.class);
  public Type getType() { return TYPE; }
}
