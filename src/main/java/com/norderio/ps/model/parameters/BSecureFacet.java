/*
 * Carries a signed edit of facets, as the parameter of actions such as BCustomer's
 * changeFacetsWithAuthentication. oldFacets and newFacets hold the before and after. The other
 * slots hold the primary and secondary user names, passwords and comments, the reason, and the
 * secondary-approval flags. It extends BComponent directly, so it repeats some BSecureValue slot
 * names without being of that type, and code taking a BSecureValue does not accept it. Where
 * BSecureValue has userName and isValidUser, it has primaryUser, secondaryUser and
 * isAuthenticated.
 */
package com.norderio.ps.model.parameters;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Signed change of a component's facets (edited by BSecureFacetsFE). */
@NiagaraType
@NiagaraProperty(name = "secureSlotFacets", type = "BFacets", defaultValue = "BFacets.NULL")
@NiagaraProperty(name = "oldFacets", type = "BFacets", defaultValue = "BFacets.NULL")
@NiagaraProperty(name = "newFacets", type = "BFacets", defaultValue = "BFacets.NULL")
@NiagaraProperty(name = "isProxyCall", type = "boolean", defaultValue = "false")
@NiagaraProperty(name = "primaryUser", type = "String", defaultValue = "")
@NiagaraProperty(name = "primaryPassword", type = "String", defaultValue = "")
@NiagaraProperty(name = "secondaryUser", type = "String", defaultValue = "")
@NiagaraProperty(name = "secondaryPassword", type = "String", defaultValue = "")
@NiagaraProperty(name = "isAuthenticated", type = "boolean", defaultValue = "false")
@NiagaraProperty(name = "reasonForChange", type = "String", defaultValue = "")
@NiagaraProperty(name = "isSecondaryRemote", type = "boolean", defaultValue = "false")
@NiagaraProperty(name = "isSecondaryApproved", type = "boolean", defaultValue = "false")
@NiagaraProperty(name = "processSecondary", type = "boolean", defaultValue = "false")
@NiagaraProperty(name = "actionName", type = "String", defaultValue = "")
@NiagaraProperty(name = "requestTime", type = "BAbsTime", defaultValue = "BAbsTime.NULL")
@NiagaraProperty(name = "primaryComments", type = "String", defaultValue = "")
@NiagaraProperty(name = "secondaryComments", type = "String", defaultValue = "")
public class BSecureFacet extends BComponent {
  /**
   * Every slot here is made with flags 0 and no facets. secureSlotFacets, isProxyCall and the two
   * comment slots have no accessors, so they are read and written through get and set with the
   * Property.
   */
  public static final Property secureSlotFacets = newProperty(0, BFacets.NULL, null);
  /**
   * Compare oldFacets with newFacets to see what the edit changes. Both start as BFacets.NULL, an
   * empty facets value rather than a null reference.
   */
  public static final Property oldFacets = newProperty(0, BFacets.NULL, null);
  public static final Property newFacets = newProperty(0, BFacets.NULL, null);
  public static final Property isProxyCall = newProperty(0, false, null);
  public static final Property primaryUser = newProperty(0, "", null);
  public static final Property primaryPassword = newProperty(0, "", null);
  public static final Property secondaryUser = newProperty(0, "", null);
  public static final Property secondaryPassword = newProperty(0, "", null);
  public static final Property isAuthenticated = newProperty(0, false, null);
  public static final Property reasonForChange = newProperty(0, "", null);
  public static final Property isSecondaryRemote = newProperty(0, false, null);
  /**
   * The three secondary flags start false. They have setters but no getters, so getBoolean with
   * the Property reads them.
   */
  public static final Property isSecondaryApproved = newProperty(0, false, null);
  public static final Property processSecondary = newProperty(0, false, null);
  public static final Property actionName = newProperty(0, "", null);
  /**
   * BAbsTime.NULL marks a request time that was never set; setRequestTime replaces it.
   */
  public static final Property requestTime = newProperty(0, BAbsTime.NULL, null);
  public static final Property primaryComments = newProperty(0, "", null);
  public static final Property secondaryComments = newProperty(0, "", null);

  public BFacets getOldFacets() { return (BFacets) get(oldFacets); }
  public void setOldFacets(BFacets v) { set(oldFacets, v, null); }
  public BFacets getNewFacets() { return (BFacets) get(newFacets); }
  public void setNewFacets(BFacets v) { set(newFacets, v, null); }
  public void setPrimaryUser(String v) { setString(primaryUser, v, null); }
  public void setPrimaryPassword(String v) { setString(primaryPassword, v, null); }
  public void setSecondaryUser(String v) { setString(secondaryUser, v, null); }
  public void setSecondaryPassword(String v) { setString(secondaryPassword, v, null); }
  public void setIsAuthenticated(boolean v) { setBoolean(isAuthenticated, v, null); }
  public void setReasonForChange(String v) { setString(reasonForChange, v, null); }
  public void setIsSecondaryRemote(boolean v) { setBoolean(isSecondaryRemote, v, null); }
  public void setIsSecondaryApproved(boolean v) { setBoolean(isSecondaryApproved, v, null); }
  public void setProcessSecondary(boolean v) { setBoolean(processSecondary, v, null); }
  public void setActionName(String v) { setString(actionName, v, null); }
  public void setRequestTime(BAbsTime v) { set(requestTime, v, null); }

  /**
   * Sys.loadType registers the class with the Niagara type system. getType returns it, so each
   * instance reports BSecureFacet rather than BComponent.
   */
  public static final Type TYPE = Sys.loadType(BSecureFacet.class);
  public Type getType() { return TYPE; }
}
