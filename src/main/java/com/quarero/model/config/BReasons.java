/*
 * One reason entry with three text slots, edited through BCustomFieldEditor as object type
 * "Reasons". Only reasonForChange can be read here; reasonID and reasonSetName have setters only.
 */
package com.quarero.model.config;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** One reason for change (SlotPath-escaped text) of a reason set; its handle goes into a point's es_reasons. */
@NiagaraType
@NiagaraProperty(name = "reasonID", type = "String", defaultValue = "")
@NiagaraProperty(name = "reasonForChange", type = "String", defaultValue = "")
@NiagaraProperty(name = "reasonSetName", type = "String", defaultValue = "")
public class BReasons extends BComponent {
  public static final Property reasonID = newProperty(0, "", BCustomer.fe("Reasons", "reasonID"));
  /**
   * getReasonForChange returns the slot text unchanged, with no unescaping.
   */
  public static final Property reasonForChange = newProperty(0, "", BCustomer.fe("Reasons", "reasonForChange"));
  /**
   * reasonSetName links the entry to its set by text only; nothing here checks that the set
   * exists.
   */
  public static final Property reasonSetName = newProperty(0, "", BCustomer.fe("Reasons", "reasonSetName"));
  public void setReasonID(String v) { setString(reasonID, v, null); }
  public String getReasonForChange() { return getString(reasonForChange); }
  public void setReasonSetName(String v) { setString(reasonSetName, v, null); }

  public static final Type TYPE = Sys.loadType(BReasons.class);
  public Type getType() { return TYPE; }
}
