// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.bql.util;

import java.util.Arrays;
import java.util.Calendar;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;

/** A time range relative to "now": today, yesterday, last24Hours, last7Days or allTime (open on both sides, the default). */
public final class BDynamicTimeRange extends BSimple {
  public static final String[] KINDS = { "today", "yesterday", "last24Hours", "last7Days", "allTime" };
  public static final BDynamicTimeRange TODAY = new BDynamicTimeRange("today");
  public static final BDynamicTimeRange DEFAULT = new BDynamicTimeRange("allTime");
  private static final long HOUR = 3600000L, DAY = 24 * HOUR;

  private final String kind;

  private BDynamicTimeRange(String kind) { this.kind = kind; }

  public static BDynamicTimeRange make(String kind) {
    // Any name outside these five throws here. Niagara's own BDynamicTimeRange also offers further
    // ranges, such as month to date.
    if (!Arrays.asList(KINDS).contains(kind)) throw new IllegalArgumentException("Unknown time range " + kind);
    return new BDynamicTimeRange(kind);
  }

  public String getKind() { return kind; }

  private static long midnight(long t) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(t);
    c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis();
  }

  /** BAbsTime.NULL = open. */
  public BAbsTime getStartTime(BAbsTime now) {
    long n = now.getMillis();
    switch (kind) {
      case "today": return BAbsTime.make(midnight(n));
      case "yesterday": return BAbsTime.make(midnight(midnight(n) - HOUR));
      case "last24Hours": return BAbsTime.make(n - DAY);
      case "last7Days": return BAbsTime.make(n - 7 * DAY);
      default: return BAbsTime.NULL;
    }
  }

  public BAbsTime getEndTime(BAbsTime now) {
    long n = now.getMillis();
    switch (kind) {
      case "today": return BAbsTime.make(midnight(midnight(n) + DAY + HOUR));
      case "yesterday": return BAbsTime.make(midnight(n));
      case "allTime": return BAbsTime.NULL;
      default: return now;
    }
  }

  public String encodeToString() { return kind; }
  public BObject decodeFromString(String s) { return make(s); }
  public String toString(Context cx) { return kind; }
  public boolean equals(Object o) { return o instanceof BDynamicTimeRange && ((BDynamicTimeRange) o).kind.equals(kind); }
  public int hashCode() { return kind.hashCode(); }
}
