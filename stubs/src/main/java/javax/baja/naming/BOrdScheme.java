// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.naming;

import java.util.Arrays;
import javax.baja.sys.BObject;

/** The ord schemes the stand-in resolves (see BOrd.resolve). */
public class BOrdScheme extends BObject {
  private static final String[] IDS = { "local", "ip", "fox", "foxs", "station", "slot", "h", "bql", "history", "alarm", "view" };
  private final String id;

  private BOrdScheme(String id) { this.id = id; }

  public static BOrdScheme lookup(String scheme) { return Arrays.asList(IDS).contains(scheme) ? new BOrdScheme(scheme) : null; }
  public String toString() { return id; }
}
