/*
 * Helpers shared by the tests: LICENSED facets merged into an action parameter's secureSlotFacets
 * to pass licence checks, audit records read from a local history, every widget of a class
 * collected from a tree, and a bounded wait.
 */
package example;

import javax.baja.sys.*;
import javax.baja.ui.BWidget;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/** The tests' shared fixture, beside the start: what only tests do (a licence in the test's own call, reading the audit, waiting). */
public class Fixture {
  /** The station's licence (held by no stand-in): facets a parameter must already carry to get past the licence gates. */
  public static final BFacets LICENSED = BFacets.make("isLicensed", BBoolean.TRUE, "withinCountRange", BBoolean.TRUE);

  /** As Start.openAction, the parameter's secureSlotFacets first merged with facets (e.g. LICENSED). */
  public static BWbFieldEditor openAction(BComponent target, String action, BFacets facets) {
    BValue arg = target.getActionParameterDefault(target.getAction(action));
    // The given facets are merged with those the parameter already has before the editor is made.
    if (facets != null) ((BComponent) arg).set("secureSlotFacets", BFacets.make((BFacets) ((BComponent) arg).get("secureSlotFacets"), facets));
    // Made with admin in the context, as Start.openAction does.
    return BWbFieldEditor.makeFor(arg, BFacets.make("username", BString.make("admin")));
  }

  /** The audit entries in the station's history of that name, oldest first (its other records left out). */
  public static java.util.List<BComponent> audit(String history) {
    java.util.List<BComponent> l = new java.util.ArrayList<>();
    // A missing history gives an empty list instead of an error.
    BValue h = javax.baja.history.BHistorySpace.getLocal().getRootComponent().get(history);
    // Only component records are kept, so the BDouble records Start.build appends are left out.
    if (h != null) for (BValue v : ((com.tridium.history.BHistory) h).getRecords()) if (v instanceof BComponent) l.add((BComponent) v);
    return l;
  }

  /** Every widget of class k in w's tree, w first. */
  public static <T> java.util.List<T> all(BWidget w, Class<T> k) {
    java.util.List<T> l = new java.util.ArrayList<>();
    // The root is tested first, so the list is in pre-order.
    if (k.isInstance(w)) l.add(k.cast(w));
    for (BWidget x : w.getChildWidgets()) l.addAll(all(x, k));
    return l;
  }

  /** Waits up to 3 s for s, as a user waits for the screen to change. */
  public static void waitFor(java.util.function.BooleanSupplier s) {
    // At most 100 checks, 30 ms apart. When time runs out it returns silently, so callers must
    // assert the condition afterwards.
    for (int i = 0; i < 100 && !s.getAsBoolean(); i++) try { Thread.sleep(30); } catch (InterruptedException e) { throw new IllegalStateException(e); }
  }
}
