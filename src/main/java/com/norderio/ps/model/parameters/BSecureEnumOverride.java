/*
 * A signed request to override an enum point for a while. It adds to the BSecureValue slots a
 * BDynamicEnum to apply and a BEnumOverride struct holding the override settings; both have a
 * getter and a setter.
 */
package com.norderio.ps.model.parameters;

import javax.baja.control.util.BEnumOverride;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Signed enum override: value and the override (duration) to apply. */
@NiagaraType
@NiagaraProperty(name = "value", type = "BDynamicEnum", defaultValue = "BDynamicEnum.DEFAULT")
@NiagaraProperty(name = "override", type = "BEnumOverride", defaultValue = "new BEnumOverride()")
public class BSecureEnumOverride extends BSecureValue {
  /**
   * BDynamicEnum.DEFAULT is the starting value until an entry is chosen. The getter casts, so only
   * a BDynamicEnum may be stored here.
   */
  public static final Property value = newProperty(0, BDynamicEnum.DEFAULT, null);
  public static final Property override = newProperty(0, new BEnumOverride(), null);
  public BDynamicEnum getValue() { return (BDynamicEnum) get(value); }
  public void setValue(BDynamicEnum v) { set(value, v, null); }
  public BEnumOverride getOverride() { return (BEnumOverride) get(override); }
  public void setOverride(BEnumOverride v) { set(override, v, null); }

  public static final Type TYPE = Sys.loadType(BSecureEnumOverride.class);
  public Type getType() { return TYPE; }
}
