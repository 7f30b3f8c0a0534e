// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.bql;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.baja.alarm.BAlarmService;
import javax.baja.collection.BInMemoryTable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.naming.SlotPath;
import javax.baja.naming.SyntaxException;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.*;

/**
 * The BQL the module sends: select (* | col, ...) from (typeSpec | openAlarms) [where f op [Type] 'lit' (and ...)*].
 * Rows: the base component and its descendant components of that type, or the alarm service's open alarms.
 */
public final class Bql {
  private static final Pattern TOKEN = Pattern.compile("'[^']*'|!=|>=|<=|[=<>,*]|[^\\s'=<>!,*]+");

  private Bql() {}

  public static BInMemoryTable query(BObject base, String text) {
    List<String> tk = new ArrayList<>();
    Matcher m = TOKEN.matcher(text);
    while (m.find()) tk.add(m.group());
    int i = 0;
    if (tk.isEmpty() || !tk.get(i++).equalsIgnoreCase("select")) throw new SyntaxException("Expected select: " + text);
    List<String> cols = new ArrayList<>();
    while (i < tk.size() && !tk.get(i).equalsIgnoreCase("from")) { if (!tk.get(i).equals(",")) cols.add(tk.get(i)); i++; }
    if (++i >= tk.size() || cols.isEmpty()) throw new SyntaxException("Expected columns and from: " + text);
    String from = tk.get(i++);
    List<String[]> conds = new ArrayList<>();
    if (i < tk.size() && tk.get(i).equalsIgnoreCase("where")) {
      do {
        if (i + 3 >= tk.size()) throw new SyntaxException("Incomplete condition: " + text);
        String f = tk.get(++i), op = tk.get(++i), lit = tk.get(++i);
        if (!lit.startsWith("'") && i + 1 < tk.size() && tk.get(i + 1).startsWith("'")) lit = tk.get(++i);
        conds.add(new String[] { f, op, lit.startsWith("'") ? lit.substring(1, lit.length() - 1) : lit });
      } while (++i < tk.size() && tk.get(i).equalsIgnoreCase("and"));
    }
    // Conditions can only be joined by "and". An "or", which Niagara's BQL accepts, or any other
    // clause left after them reaches this line and throws a SyntaxException.
    if (i < tk.size()) throw new SyntaxException("Unexpected \"" + tk.get(i) + "\" in " + text);

    List<BObject> rows = new ArrayList<>();
    if (from.equalsIgnoreCase("openAlarms")) {
      BComponent svc = base instanceof BAlarmService ? (BComponent) base : Sys.getService(BAlarmService.TYPE);
      rows.addAll(((BAlarmService) svc).getOpenAlarms());
    } else {
      Type t = null;
      try { t = Sys.getType(from); } catch (RuntimeException e) { /* unknown type: no rows */ }
      BObject start = base instanceof BComponentSpace ? ((BComponentSpace) base).getRootComponent() : base;
      if (t != null && start instanceof BComponent) collect((BComponent) start, t, rows);
    }
    rows.removeIf(r -> { for (String[] c : conds) if (!test(value(r, c[0]), c[1], c[2])) return true; return false; });

    if (cols.size() == 1 && cols.get(0).equals("*")) {
      cols.clear();
      if (!rows.isEmpty() && rows.get(0) instanceof BComplex)
        for (Property p : ((BComplex) rows.get(0)).getPropertiesArray()) cols.add(p.getName());
    }
    Column[] cs = new Column[cols.size()];
    for (int k = 0; k < cs.length; k++) cs[k] = new Column(cols.get(k));
    BInMemoryTable table = new BInMemoryTable(new ColumnList(cs));
    for (BObject r : rows) {
      BIObject[] cells = new BIObject[cs.length];
      for (int k = 0; k < cs.length; k++) cells[k] = value(r, cols.get(k));
      table.add(r, cells);
    }
    return table;
  }

  private static void collect(BComponent c, Type t, List<BObject> rows) {
    if (c.getType().is(t)) rows.add(c);
    for (BComponent k : c.getChildComponents()) collect(k, t, rows);
  }

  private static BObject value(BObject row, String f) {
    if (row instanceof BComponent) {
      BComponent c = (BComponent) row;
      switch (f) {
        case "handle": return BString.make(String.valueOf(c.getHandle()));
        case "slotPath": return BString.make(c.getSlotPath().toString());
        case "toPathString": return BString.make(c.getSlotPath().getBody());
        case "displayName": return BString.make(c.getDisplayName(null));
        case "name": return BString.make(c.getName());
        case "navOrd": return c.getNavOrd();
      }
    }
    return row instanceof BComplex ? ((BComplex) row).get(f) : null;
  }

  private static String text(BObject v) {
    try { return v instanceof BSimple ? ((BSimple) v).encodeToString() : v.toString(); }
    catch (IOException e) { return v.toString(); }
  }

  private static boolean test(BObject v, String op, String lit) {
    if (v == null) return op.equals("!=");
    int c;
    if (v instanceof BAbsTime) {
      BAbsTime l;
      try { l = (BAbsTime) BAbsTime.DEFAULT.decodeFromString(lit); }
      catch (Exception e) { throw new SyntaxException("Bad AbsTime '" + lit + "'"); }
      c = ((BAbsTime) v).isBefore(l) ? -1 : ((BAbsTime) v).isAfter(l) ? 1 : 0;
    } else {
      String s = text(v);
      c = s.equals(lit) || s.equals(SlotPath.unescape(lit)) ? 0 : s.compareTo(lit);
      try { c = c == 0 ? 0 : Double.compare(Double.parseDouble(s), Double.parseDouble(lit)); }
      catch (NumberFormatException e) { /* not numbers: text order */ }
    }
    switch (op) {
      case "=": return c == 0;
      case "!=": return c != 0;
      case ">": return c > 0;
      case "<": return c < 0;
      case ">=": return c >= 0;
      case "<=": return c <= 0;
      default: throw new SyntaxException("Unknown operator " + op);
    }
  }
}
