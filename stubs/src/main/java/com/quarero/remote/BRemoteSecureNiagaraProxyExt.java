// Stand-in for electronicSignatureRemote, another module of the same product that no registry serves: only what
// electronicSignature reaches (the type, its pointId, and the proxy point's actions running on the remote point).
package com.quarero.remote;

import com.tridium.nd.BNiagaraStation;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.sys.*;

/** Proxy ext of a supervisor point standing for a point of a remote station; pointId = that point's slot ord, escaped. */
public class BRemoteSecureNiagaraProxyExt extends BAbstractProxyExt {
  public static final Property pointId = newProperty(0, "", null);
  public String getPointId() { return getString(pointId); }
  public void setPointId(String v) { setString(pointId, v, null); }

  /** The point pointId names in the station that the NiagaraStation holding this ext stands for (unresolved when down). */
  public BComponent getRemotePoint() {
    BComplex n = getParent();
    while (n != null && !(n instanceof BNiagaraStation)) n = n.getParent();
    return n == null ? null : (BComponent) BOrd.make("station:|" + SlotPath.unescape(getPointId())).get(n);
  }

  public static final Type TYPE = Sys.loadType(BRemoteSecureNiagaraProxyExt.class);
  public Type getType() { return TYPE; }
}
