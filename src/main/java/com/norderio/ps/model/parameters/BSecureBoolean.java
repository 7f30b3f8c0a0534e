/*
 * Holds the signed boolean to write. Helper.fillParameter presets newValue from the point's
 * current output, and it starts true only when that output reads as the text true.
 */
package com.norderio.ps.model.parameters;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Signed new value for a boolean point; oldValue is "true", "false" or "Null". */
@NiagaraType
@NiagaraProperty(name = "newValue", type = "boolean", defaultValue = "false")
public class BSecureBoolean extends BSecureValue {
  public static final Property newValue = newProperty(0, false, null);
  public boolean getNewValue() { return getBoolean(newValue); }
  public void setNewValue(boolean v) { setBoolean(newValue, v, null); }

  public static final Type TYPE = Sys.loadType(BSecureBoolean.class);
  public Type getType() { return TYPE; }
}
