/*
 * A signed request to set an enum point, built on the shared BSecureValue slots: the chosen value
 * is held twice, as a BStatusEnum in controlChoice and as text in newValue.
 */
package com.norderio.ps.model.parameters;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Signed enum choice: controlChoice carries the ordinal and range, newValue its tag. */
@NiagaraType
@NiagaraProperty(name = "newValue", type = "String", defaultValue = "")
@NiagaraProperty(name = "controlChoice", type = "BStatusEnum", defaultValue = "new BStatusEnum()")
public class BSecureEnum extends BSecureValue {
  public static final Property newValue = newProperty(0, "", null);
  /**
   * The default BStatusEnum is built once when the class loads. newValue has a setter only, so
   * reading it needs getString(newValue).
   */
  public static final Property controlChoice = newProperty(0, new BStatusEnum(), null);
  public void setNewValue(String v) { setString(newValue, v, null); }
  public BStatusEnum getControlChoice() { return (BStatusEnum) get(controlChoice); }
  public void setControlChoice(BStatusEnum v) { set(controlChoice, v, null); }

  public static final Type TYPE = Sys.loadType(BSecureEnum.class);
  public Type getType() { return TYPE; }
}
