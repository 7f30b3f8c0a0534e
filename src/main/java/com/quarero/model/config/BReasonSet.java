/*
 * A reason set with an ID and a collection text, both edited through BCustomFieldEditor with
 * object type "ReasonSet". reasonSetID has a setter only and reasonCollection a getter only.
 */
package com.quarero.model.config;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A named collection of reasons (BReasons children) under the secured dashboard configuration. */
@NiagaraType
@NiagaraProperty(name = "reasonSetID", type = "String", defaultValue = "")
@NiagaraProperty(name = "reasonCollection", type = "String", defaultValue = "")
public class BReasonSet extends BComponent {
  /**
   * BCustomer.fe is package-visible, so classes in this package build their editor facets with it.
   */
  public static final Property reasonSetID = newProperty(0, "", BCustomer.fe("ReasonSet", "reasonSetID"));
  public static final Property reasonCollection = newProperty(0, "", BCustomer.fe("ReasonSet", "reasonCollection"));
  public void setReasonSetID(String v) { setString(reasonSetID, v, null); }
  public String getReasonCollection() { return getString(reasonCollection); }

  public static final Type TYPE = Sys.loadType(BReasonSet.class);
  public Type getType() { return TYPE; }
}
