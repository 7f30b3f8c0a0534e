/*
 * Carries a signed override of a boolean writable. Helper.fillParameter presets value and
 * oldValueString from the point's current output. overrideParent keeps its default, since that
 * method fills none of its type. Helper.audit uses oldValueString as the old value when the copied
 * slots left it empty.
 */
package com.norderio.ps.model.parameters;

import javax.baja.control.util.BBooleanOverride;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Signed active/inactive override of a boolean writable: value (true = active) and the override duration. */
@NiagaraType
@NiagaraProperty(name = "oldValueString", type = "String", defaultValue = "")
@NiagaraProperty(name = "value", type = "boolean", defaultValue = "false")
@NiagaraProperty(name = "overrideParent", type = "BBooleanOverride", defaultValue = "new BBooleanOverride()")
public class BSecureBooleanOverride extends BSecureValue {
  public static final Property oldValueString = newProperty(0, "", null);
  public static final Property value = newProperty(0, false, null);
  public static final Property overrideParent = newProperty(0, new BBooleanOverride(), null);
  public boolean getValue() { return getBoolean(value); }
  public void setValue(boolean v) { setBoolean(value, v, null); }
  public BBooleanOverride getOverrideParent() { return (BBooleanOverride) get(overrideParent); }
  public void setOverrideParent(BBooleanOverride v) { set(overrideParent, v, null); }

  public static final Type TYPE = Sys.loadType(BSecureBooleanOverride.class);
  public Type getType() { return TYPE; }
}
