/*
 * Adds nothing to BSecureValue; Helper.run passes null to the auto actions it authorises.
 */
package com.norderio.ps.model.parameters;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Signed release of an override (auto, emergency auto): no new value. */
@NiagaraType
public class BSecureAuto extends BSecureValue {
  public static final Type TYPE = Sys.loadType(BSecureAuto.class);
  public Type getType() { return TYPE; }
}
