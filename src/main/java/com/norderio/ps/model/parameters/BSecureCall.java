/*
 * Serves two roles. As a call action's default argument, Helper.fillParameter fills
 * secureSlotFacets, the point's ord, name and login, and puts the point's name into oldValue. As
 * an audit entry, Helper.audit creates a fresh one, copies every same-named String slot of the
 * signed parameter into it, and sets the value, point and action slots before handing it to
 * updateHistory. Every slot except secureSlotFacets is a String, which is what lets audit copy by
 * name.
 */
package com.norderio.ps.model.parameters;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Default argument of a secured component's call action and one audit entry for the configuration's updateHistory. */
@NiagaraType
@NiagaraProperty(name = "secureSlotFacets", type = "BFacets", defaultValue = "BFacets.NULL")
@NiagaraProperty(name = "actionName", type = "String", defaultValue = "")
@NiagaraProperty(name = "userName", type = "String", defaultValue = "")
@NiagaraProperty(name = "pointOrd", type = "String", defaultValue = "")
@NiagaraProperty(name = "pointName", type = "String", defaultValue = "")
@NiagaraProperty(name = "oldValue", type = "String", defaultValue = "")
@NiagaraProperty(name = "newValue", type = "String", defaultValue = "")
@NiagaraProperty(name = "reasonForChange", type = "String", defaultValue = "")
@NiagaraProperty(name = "primaryComments", type = "String", defaultValue = "")
@NiagaraProperty(name = "secondaryComments", type = "String", defaultValue = "")
@NiagaraProperty(name = "manager", type = "String", defaultValue = "")
public class BSecureCall extends BComponent {
  public static final Property secureSlotFacets = newProperty(0, BFacets.NULL, null);
  public static final Property actionName = newProperty(0, "", null);
  public static final Property userName = newProperty(0, "", null);
  public static final Property pointOrd = newProperty(0, "", null);
  public static final Property pointName = newProperty(0, "", null);
  /**
   * Holds the point's name in a call default. In an audit entry it holds the old value, or the old
   * facets as text.
   */
  public static final Property oldValue = newProperty(0, "", null);
  public static final Property newValue = newProperty(0, "", null);
  public static final Property reasonForChange = newProperty(0, "", null);
  public static final Property primaryComments = newProperty(0, "", null);
  public static final Property secondaryComments = newProperty(0, "", null);
  /**
   * In an audit entry, the second signer is copied from the parameter's manager slot, or from
   * secondaryUser for a facets change.
   */
  public static final Property manager = newProperty(0, "", null);

  public BFacets getSecureSlotFacets() { return (BFacets) get(secureSlotFacets); }
  public void setActionName(String v) { setString(actionName, v, null); }
  public void setNewValue(String v) { setString(newValue, v, null); }
  public void setPrimaryComments(String v) { setString(primaryComments, v, null); }
  public void setSecondaryComments(String v) { setString(secondaryComments, v, null); }
  public void setManager(String v) { setString(manager, v, null); }

  public static final Type TYPE = Sys.loadType(BSecureCall.class);
  public Type getType() { return TYPE; }
}
