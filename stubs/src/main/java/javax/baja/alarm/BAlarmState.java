// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.alarm;

import java.io.IOException;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;

/** Frozen tag values of the alarm states (compared with ==), ordered by ordinal. */
public abstract class BAlarmState extends BSimple implements Comparable<Object> {
  private final int ordinal;
  private final String tag;

  BAlarmState(int ordinal, String tag) { this.ordinal = ordinal; this.tag = tag; }

  abstract BAlarmState[] range();
  public boolean equals(Object o) { return o == this; }
  public int hashCode() { return tag.hashCode(); }
  public int compareTo(Object o) { return o instanceof BAlarmState ? ordinal - ((BAlarmState) o).ordinal : -1; }
  public String encodeToString() { return tag; }

  public BObject decodeFromString(String s) throws IOException {
    for (BAlarmState t : range()) if (t.tag.equals(s)) return t;
    throw new IOException("Bad tag " + s);
  }

  public String toString() { return tag; }

  /**
   * Display text comes from the tag alone here, so ackPending gives Ack Pending, with no lexicon
   * lookup as Niagara enums use.
   */
  public String toString(Context cx) {
    StringBuilder b = new StringBuilder().append(Character.toUpperCase(tag.charAt(0)));
    for (char c : tag.substring(1).toCharArray()) b.append(Character.isUpperCase(c) ? " " + c : String.valueOf(c));
    return b.toString();
  }
}
