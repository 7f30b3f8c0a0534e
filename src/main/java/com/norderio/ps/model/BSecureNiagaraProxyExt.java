/*
 * Registers a proxy extension type that adds no slots or behaviour to BAbstractProxyExt; only its
 * Type is loaded here.
 */
package com.norderio.ps.model;

import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Proxy ext of a supervisor point standing for a secured point of a remote station; its signed actions run there. */
@NiagaraType
public class BSecureNiagaraProxyExt extends BAbstractProxyExt {
  public static final Type TYPE = Sys.loadType(BSecureNiagaraProxyExt.class);
  public Type getType() { return TYPE; }
}
