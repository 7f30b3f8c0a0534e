/*
 * Adds signing to a string point. The Workbench reads signing data from the facets reported for
 * each action, asks the station questions through the call action, and changes facets only through
 * the signed action. The three string properties hold per-user signing state, which Helper.answer
 * writes back when it lists second signers. Every signed change goes through Helper.run, which
 * checks the signature, applies the change and writes an audit entry.
 */
package com.norderio.ps.model;

import com.norderio.ps.model.parameters.BSecureCall;
import com.norderio.ps.model.parameters.BSecureFacet;
import javax.baja.control.BStringPoint;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** StringPoint whose changes need an electronic signature: one signed action per plain action, which stays hidden. */
@NiagaraType
@NiagaraProperty(name = "secureLinkDisplayName", type = "String", defaultValue = "")
@NiagaraProperty(name = "loginUserName", type = "String", defaultValue = "")
@NiagaraProperty(name = "secondaryManagerRoles", type = "String", defaultValue = "")
@NiagaraAction(name = "call", parameterType = "BValue", defaultValue = "new BSecureCall()", returnType = "BComponent")
@NiagaraAction(name = "changeFacetsWithAuthentication", parameterType = "BSecureFacet", defaultValue = "new BSecureFacet()", flags = 256)
public class BSecuredStringPoint extends BStringPoint {
  public static final Property secureLinkDisplayName = newProperty(0, "", null);
  public static final Property loginUserName = newProperty(0, "", null);
  public static final Property secondaryManagerRoles = newProperty(0, "", null);
  public static final Action call = newAction(0, new BSecureCall(), null);
  public static final Action changeFacetsWithAuthentication = newAction(256, new BSecureFacet(), null);

  public void setSecureLinkDisplayName(String v) { setString(secureLinkDisplayName, v, null); }
  public String getLoginUserName() { return getString(loginUserName); }

  public BFacets getSlotFacetsForAction(Slot action) { return Helper.facets(this, action); }
  /**
   * Only component defaults are completed. BSecureCall and BSecureFacet get this point's facets,
   * names and login, and a BSecureFacet also gets the current facets as its old value; other
   * defaults come back unchanged.
   */
  public BValue getActionParameterDefault(Action a) { return Helper.fillParameter(this, a, super.getActionParameterDefault(a)); }
  public BComponent doCall(BValue arg) { return Helper.answer(this, arg); }
  /**
   * A null plain action makes Helper.run write the new facets straight into the facets slot. The
   * parameter must carry isAuthenticated TRUE, or nothing changes and ActionInvokeException is
   * thrown.
   */
  public void doChangeFacetsWithAuthentication(BSecureFacet p) { Helper.run(this, p, null, p.getNewFacets()); }

  public static final Type TYPE = Sys.loadType(BSecuredStringPoint.class);
  public Type getType() { return TYPE; }
}
