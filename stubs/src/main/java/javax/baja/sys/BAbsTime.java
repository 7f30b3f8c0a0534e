// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import javax.baja.timezone.BTimeZone;

public final class BAbsTime extends BSimple implements Comparable<BAbsTime> {
  private final long ms;

  private BAbsTime(long ms) { this.ms = ms; }

  public static final BAbsTime NULL = new BAbsTime(0), DEFAULT = NULL;

  public static BAbsTime make(long ms) { return ms == 0 ? NULL : new BAbsTime(ms); }
  /**
   * The time zone argument is ignored here, and the fields read back through cal() come from the
   * JVM's default zone, while a Niagara BAbsTime keeps the zone it was made with and reports its
   * fields in that zone.
   */
  public static BAbsTime make(long ms, BTimeZone tz) { return make(ms); }
  public static BAbsTime now() { return make(System.currentTimeMillis()); }

  /** month is 0-based, as returned by getMonth(). */
  public static BAbsTime make(int year, int month, int day) {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(year, month, day);
    return make(c.getTimeInMillis());
  }

  /** month is 0-based, as returned by getMonth(). */
  public static int getDaysInMonth(int year, int month) {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(year, month, 1);
    return c.getActualMaximum(Calendar.DAY_OF_MONTH);
  }

  private Calendar cal() { Calendar c = Calendar.getInstance(); c.setTimeInMillis(ms); return c; }
  public long getMillis() { return ms; }
  public int getYear() { return cal().get(Calendar.YEAR); }
  /**
   * This returns an int from 0 to 11, taken from Calendar, whereas Niagara's getMonth returns a
   * BMonth; this stub's make(year, month, day) and getDaysInMonth also take this int where
   * Niagara's take a BMonth.
   */
  public int getMonth() { return cal().get(Calendar.MONTH); }
  public int getDay() { return cal().get(Calendar.DAY_OF_MONTH); }
  public int compareTo(BAbsTime t) { return Long.compare(ms, t.ms); }
  public boolean isNull() { return ms == 0; }
  public boolean isBefore(BAbsTime t) { return ms < t.ms; }
  public boolean isAfter(BAbsTime t) { return ms > t.ms; }
  public BAbsTime add(BRelTime r) { return make(ms + r.getMillis()); }
  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime) o).ms == ms; }
  public int hashCode() { return Long.hashCode(ms); }

  public String toString() { return ms == 0 ? "null" : fmt("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"); }

  public String toString(Context cx) {
    if (ms == 0) return "null";
    boolean sec = cx == null || cx.getFacets() == null || cx.getFacets().getb("showSeconds", true);
    boolean milli = cx != null && cx.getFacets() != null && cx.getFacets().getb("showMilliseconds", false);
    return fmt("dd-MMM-yy hh:mm" + (sec ? ":ss" : "") + (milli ? ".SSS" : "") + " a");
  }

  private String fmt(String p) { return new SimpleDateFormat(p).format(new Date(ms)); }

  public String encodeToString() { return toString(); }

  public BObject decodeFromString(String s) {
    if (s == null || s.equals("null") || s.isEmpty()) return NULL;
    try { return make(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse(s).getTime()); }
    catch (java.text.ParseException e) { throw new IllegalArgumentException(s); }
  }

  public static final Type TYPE = Sys.loadType(BAbsTime.class);
  public Type getType() { return TYPE; }
}
