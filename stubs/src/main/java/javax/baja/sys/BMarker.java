// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

public final class BMarker extends BSimple {
  public static final BMarker MARKER = new BMarker(), DEFAULT = MARKER;

  private BMarker() {}

  public String toString() { return "marker"; }
  public String encodeToString() { return "marker"; }
  public BObject decodeFromString(String s) { return MARKER; }

  public static final Type TYPE = Sys.loadType(BMarker.class);
  public Type getType() { return TYPE; }
}
