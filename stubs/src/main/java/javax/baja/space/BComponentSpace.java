// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.space;

import java.util.HashMap;
import java.util.Map;
import javax.baja.naming.BISession;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A tree of components with handles, rooted at one component. */
public class BComponentSpace extends BObject {
  private final BComponent root;
  private final Map<Object, BComponent> handles = new HashMap<>();
  private int next = 1;
  private boolean running;
  private BISession session;

  public BComponentSpace(String name, BComponent root) {
    this.root = root;
    mount(root);
  }

  public BComponent getRootComponent() { return root; }
  public BComponent findByHandle(Object h) { return handles.get(String.valueOf(h)); }
  public boolean isSpaceReadonly() { return false; }
  public BISession getSession() { return session; }
  public void setSession(BISession s) { session = s; }
  public boolean isRunning() { return running; }

  /** "station:" within the session, e.g. local:|foxs:4911|station: */
  public String getOrdInSession() { return "station:"; }
  public String getNavOrdText() { return (session == null ? "local:" : session.getNavOrd().toString()) + "|station:"; }

  public void mount(BComponent c) {
    Object h = c.getHandle() == null ? null : String.valueOf(c.getHandle());
    if (h == null || (handles.containsKey(h) && handles.get(h) != c)) h = Integer.toHexString(next++);
    handles.put(h, c);
    c.mounted(this, h);
    for (BComponent k : c.getChildComponents()) mount(k);
    if (running) start(c, false);
  }

  public void unmount(BComponent c) {
    if (handles.get(c.getHandle()) == c) handles.remove(c.getHandle());
    c.unmountedFrom();
  }

  public void rehandle(BComponent c, Object h) {
    if (handles.get(c.getHandle()) == c) handles.remove(c.getHandle());
    h = String.valueOf(h);
    handles.put(h, c);
    c.mounted(this, h);
  }

  /** Stand-in: runs the space; started() is called on every component, parents first. */
  public void start() { running = true; start(root, true); }

  private void start(BComponent c, boolean deep) {
    try { c.started(); } catch (Exception e) { throw new IllegalStateException(e); }
    if (deep) for (BComponent k : c.getChildComponents()) start(k, true);
  }

  public static final Type TYPE = Sys.loadType(BComponentSpace.class);
  public Type getType() { return TYPE; }
}
