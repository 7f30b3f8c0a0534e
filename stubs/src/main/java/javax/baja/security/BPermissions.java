// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.security;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Permission bits; encoded as letters r w i (operator) and R W I (admin). */
public final class BPermissions extends BSimple {
  public static final int OPERATOR_READ = 1, OPERATOR_WRITE = 2, OPERATOR_INVOKE = 4, ADMIN_READ = 16, ADMIN_WRITE = 32, ADMIN_INVOKE = 64;
  private static final String LETTERS = "rwi?RWI";
  private final int mask;

  private BPermissions(int mask) { this.mask = mask; }

  public static BPermissions make(int mask) { return new BPermissions(mask); }

  public static BPermissions make(String s) {
    int m = 0;
    for (char c : s.toCharArray()) { int i = LETTERS.indexOf(c); if (i >= 0 && c != '?') m |= 1 << i; }
    return make(m);
  }

  public static final BPermissions none = make(0), all = make(0x77), DEFAULT = none;
  public static final BPermissions operatorRead = make(OPERATOR_READ), operatorWrite = make(OPERATOR_WRITE), operatorInvoke = make(OPERATOR_INVOKE);
  public static final BPermissions adminWrite = make(ADMIN_WRITE);

  public boolean has(int m) { return (mask & m) == m; }
  public boolean has(BPermissions p) { return has(p.mask); }
  public BPermissions or(BPermissions p) { return make(mask | p.mask); }
  public BPermissions and(BPermissions p) { return make(mask & p.mask); }
  public boolean hasOperatorRead() { return has(OPERATOR_READ); }
  public boolean hasOperatorWrite() { return has(OPERATOR_WRITE); }
  public boolean hasOperatorInvoke() { return has(OPERATOR_INVOKE); }
  public boolean hasAdminRead() { return has(ADMIN_READ); }
  public boolean hasAdminWrite() { return has(ADMIN_WRITE); }
  public boolean hasAdminInvoke() { return has(ADMIN_INVOKE); }
  public boolean equals(Object o) { return o instanceof BPermissions && ((BPermissions) o).mask == mask; }
  public int hashCode() { return mask; }

  public String toString() {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < LETTERS.length(); i++) if (i != 3 && (mask & (1 << i)) != 0) b.append(LETTERS.charAt(i));
    return b.toString();
  }

  public String encodeToString() { return toString(); }
  public BObject decodeFromString(String s) { return make(s); }

  public static final Type TYPE = Sys.loadType(BPermissions.class);
  public Type getType() { return TYPE; }
}
