/*
 * Carries a signed emergency active or inactive request for a boolean writable. As a default
 * argument, Helper.fillParameter fills oldValueString with the point's current value as text, and
 * sets newValue true only if that text is true. Helper.audit records oldValueString as the old
 * value when nothing else set it.
 */
package com.norderio.ps.model.parameters;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Signed emergency active/inactive of a boolean writable; newValue true = active. */
@NiagaraType
@NiagaraProperty(name = "oldValueString", type = "String", defaultValue = "")
@NiagaraProperty(name = "newValue", type = "boolean", defaultValue = "false")
public class BSecureActiveInactive extends BSecureValue {
  public static final Property oldValueString = newProperty(0, "", null);
  public static final Property newValue = newProperty(0, false, null);
  public boolean getNewValue() { return getBoolean(newValue); }
  public void setNewValue(boolean v) { setBoolean(newValue, v, null); }

  public static final Type TYPE = Sys.loadType(BSecureActiveInactive.class);
  public Type getType() { return TYPE; }
}
