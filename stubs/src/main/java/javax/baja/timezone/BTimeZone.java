// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.timezone;

import java.util.TimeZone;
import javax.baja.sys.BObject;

public final class BTimeZone extends BObject {
  private final TimeZone tz;

  private BTimeZone(TimeZone tz) { this.tz = tz; }

  public static BTimeZone getLocal() { return new BTimeZone(TimeZone.getDefault()); }
  public static final BTimeZone UTC = new BTimeZone(TimeZone.getTimeZone("UTC"));
  public String toString() { return tz.getID(); }
}
