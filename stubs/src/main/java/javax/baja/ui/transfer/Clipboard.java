// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.transfer;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

/** The Workbench clipboard: copies of components with their names. */
public class Clipboard {
  public static BValue[] values;
  public static String[] names;

  /** Puts copies of the components on the clipboard. */
  public static void put(BComponent[] s) {
    BValue[] v = new BValue[s.length];
    String[] n = new String[s.length];
    for (int i = 0; i < s.length; i++) { v[i] = s[i].newCopy(); n[i] = s[i].getName(); }
    values = v;
    names = n;
  }
  /** Adds copies of v to parent named n[i] (made unique). */
  public static void addTo(BComponent parent, BValue[] v, String[] n) {
    for (int i = 0; i < v.length; i++) parent.add(n[i] + "?", v[i].newCopy());
  }
}
