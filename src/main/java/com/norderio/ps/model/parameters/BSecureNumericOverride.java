/*
 * Extends the shared BSecureValue slots with a primitive double value, read and written by
 * getDouble and setDouble, and a BNumericOverride struct for the override itself.
 */
package com.norderio.ps.model.parameters;

import javax.baja.control.util.BNumericOverride;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Signed numeric override: value and the override (duration) to apply. */
@NiagaraType
@NiagaraProperty(name = "value", type = "double", defaultValue = "0")
@NiagaraProperty(name = "override", type = "BNumericOverride", defaultValue = "new BNumericOverride()")
public class BSecureNumericOverride extends BSecureValue {
  /**
   * The 0d literal picks the double overload of newProperty, matching getDouble and setDouble
   * below.
   */
  public static final Property value = newProperty(0, 0d, null);
  /**
   * The default BNumericOverride is made once at class load and serves as the slot default for
   * every instance.
   */
  public static final Property override = newProperty(0, new BNumericOverride(), null);
  public double getValue() { return getDouble(value); }
  public void setValue(double v) { setDouble(value, v, null); }
  public BNumericOverride getOverride() { return (BNumericOverride) get(override); }
  public void setOverride(BNumericOverride v) { set(override, v, null); }

  public static final Type TYPE = Sys.loadType(BSecureNumericOverride.class);
  public Type getType() { return TYPE; }
}
