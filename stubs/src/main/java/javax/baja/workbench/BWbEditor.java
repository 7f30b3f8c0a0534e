// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench;

import javax.baja.sys.*;

public class BWbEditor extends BWbPlugin {
  BObject value;
  Context context;
  boolean readonly;

  public void loadValue(BObject v) { loadValue(v, null); }

  /** Stores value and context, then doLoadValue with the modified state locked; leaves the editor unmodified. */
  public void loadValue(BObject v, Context cx) {
    value = v;
    context = cx;
    lockModifiedState();
    try { doLoadValue(v, cx); }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new BajaRuntimeException(e); }
    finally { unlockModifiedState(); }
    modified = false;
  }

  public BObject saveValue() throws Exception {
    BObject v = doSaveValue(value, context);
    if (v != null) value = v;
    modified = false;
    return v;
  }

  protected void doLoadValue(BObject v, Context cx) throws Exception {}
  protected BObject doSaveValue(BObject v, Context cx) throws Exception { return v; }

  public BObject getCurrentValue() { return value; }
  public Context getCurrentContext() { return context; }

  public void setReadonly(boolean r) { readonly = r; doSetReadonly(r); }
  public boolean isReadonly() { return readonly; }
  protected void doSetReadonly(boolean r) {}
}
