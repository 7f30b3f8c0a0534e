/*
 * Adds one text slot, newValue, to the shared BSecureValue slots. Both accessors go through
 * getString and setString, and the slot starts as the empty string.
 */
package com.norderio.ps.model.parameters;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Signed new text for a string point (set, emergency override). */
@NiagaraType
@NiagaraProperty(name = "newValue", type = "String", defaultValue = "")
public class BSecureString extends BSecureValue {
  /**
   * Flags 0 and no facets, like the slots of the base type.
   */
  public static final Property newValue = newProperty(0, "", null);
  public String getNewValue() { return getString(newValue); }
  public void setNewValue(String v) { setString(newValue, v, null); }

  public static final Type TYPE = Sys.loadType(BSecureString.class);
  public Type getType() { return TYPE; }
}
