// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.job;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This stub extends BSimple, while Niagara's BJobState is a BFrozenEnum.
 */
public final class BJobState extends BSimple {
  private static final String[] TAGS = {"unknown", "running", "canceling", "canceled", "success", "failed"};
  private static final BJobState[] ALL = new BJobState[TAGS.length];
  static { for (int i = 0; i < TAGS.length; i++) ALL[i] = new BJobState(i); }
  public static final BJobState unknown = ALL[0], running = ALL[1], canceling = ALL[2], canceled = ALL[3], success = ALL[4], failed = ALL[5];
  private final int ordinal;

  private BJobState(int o) { ordinal = o; }

  public static BJobState make(int o) { return ALL[o]; }
  public int getOrdinal() { return ordinal; }
  public boolean isRunning() { return this == running || this == canceling; }
  public String toString() { return TAGS[ordinal]; }
  public String encodeToString() { return TAGS[ordinal]; }
  public BObject decodeFromString(String s) { return make(java.util.Arrays.asList(TAGS).indexOf(s)); }

  public static final Type TYPE = Sys.loadType(BJobState.class);
  public Type getType() { return TYPE; }
}
