// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.bql.filter;

import com.tridium.bql.util.BDynamicTimeRange;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;

/** A time window turned into a BQL predicate on a timestamp field. */
public class BAbsTimeFilter extends BObject {
  private BAbsTime start = BAbsTime.NULL, end = BAbsTime.NULL;

  public void initFromDynamicTimeRange(BDynamicTimeRange r) {
    BAbsTime now = BAbsTime.now();
    start = r.getStartTime(now);
    end = r.getEndTime(now);
  }

  /** e.g. "timestamp >= AbsTime '...' and timestamp <= AbsTime '...'"; "" when both ends are open. */
  public String getPredicate(String field) {
    try {
      String s = start == BAbsTime.NULL ? "" : field + " >= AbsTime '" + start.encodeToString() + "'";
      String e = end == BAbsTime.NULL ? "" : field + " <= AbsTime '" + end.encodeToString() + "'";
      return s.isEmpty() || e.isEmpty() ? s + e : s + " and " + e;
    } catch (Exception x) { throw new IllegalStateException(x); }
  }
}
