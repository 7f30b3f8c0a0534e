// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.util;

import java.io.IOException;
import java.util.UUID;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BUuid extends BSimple {
  private final UUID uuid;

  private BUuid(UUID u) { uuid = u; }

  public static BUuid make() { return make(UUID.randomUUID()); }
  public static BUuid make(UUID u) { return new BUuid(u); }
  public static final BUuid DEFAULT = new BUuid(new UUID(0, 0));
  public boolean equals(Object o) { return o instanceof BUuid && ((BUuid) o).uuid.equals(uuid); }
  public int hashCode() { return uuid.hashCode(); }
  public String toString() { return uuid.toString(); }
  public String encodeToString() throws IOException { return uuid.toString(); }

  public BObject decodeFromString(String s) throws IOException {
    try { return new BUuid(UUID.fromString(s.trim())); } catch (IllegalArgumentException e) { throw new IOException(e); }
  }

  public static final Type TYPE = Sys.loadType(BUuid.class);
  public Type getType() { return TYPE; }
}
