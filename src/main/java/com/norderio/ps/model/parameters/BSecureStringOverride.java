/*
 * Extends the shared BSecureValue slots with the text to force and a BStringOverride struct for
 * the override. The layout mirrors BSecureNumericOverride, but with a String value.
 */
package com.norderio.ps.model.parameters;

import javax.baja.control.util.BStringOverride;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Signed string override: value and the override (duration) to apply. */
@NiagaraType
@NiagaraProperty(name = "value", type = "String", defaultValue = "")
@NiagaraProperty(name = "override", type = "BStringOverride", defaultValue = "new BStringOverride()")
public class BSecureStringOverride extends BSecureValue {
  /**
   * Starts as the empty string; read and written with getString and setString.
   */
  public static final Property value = newProperty(0, "", null);
  /**
   * The BStringOverride default is built once at class load. setOverride replaces the whole struct
   * rather than editing it.
   */
  public static final Property override = newProperty(0, new BStringOverride(), null);
  public String getValue() { return getString(value); }
  public void setValue(String v) { setString(value, v, null); }
  public BStringOverride getOverride() { return (BStringOverride) get(override); }
  public void setOverride(BStringOverride v) { set(override, v, null); }

  public static final Type TYPE = Sys.loadType(BSecureStringOverride.class);
  public Type getType() { return TYPE; }
}
