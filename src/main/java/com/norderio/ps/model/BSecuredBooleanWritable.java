/*
 * Gives a BooleanWritable a signed twin for each value-changing action, plus a facets change and a
 * generic call. Each twin takes a parameter object and fixes the value its action implies. It then
 * hands Helper.run this point, the parameter, the matching plain action from BBooleanWritable and
 * that action's argument. The constructor asks Helper to hide the plain actions, so the twins are
 * the ones offered. Helper also computes action facets and parameter defaults from this point and
 * the slot, so every twin's dialog is prepared the same way.
 */
package com.norderio.ps.model;

import com.norderio.ps.model.parameters.BSecureActiveInactive;
import com.norderio.ps.model.parameters.BSecureAuto;
import com.norderio.ps.model.parameters.BSecureBoolean;
import com.norderio.ps.model.parameters.BSecureBooleanOverride;
import com.norderio.ps.model.parameters.BSecureCall;
import com.norderio.ps.model.parameters.BSecureFacet;
import javax.baja.control.BBooleanWritable;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** BooleanWritable whose changes need an electronic signature: one signed action per plain action, which stays hidden. */
@NiagaraType
@NiagaraProperty(name = "secureLinkDisplayName", type = "String", defaultValue = "")
@NiagaraProperty(name = "loginUserName", type = "String", defaultValue = "")
@NiagaraProperty(name = "secondaryManagerRoles", type = "String", defaultValue = "")
@NiagaraAction(name = "call", parameterType = "BValue", defaultValue = "new BSecureCall()", returnType = "BComponent")
@NiagaraAction(name = "changeFacetsWithAuthentication", parameterType = "BSecureFacet", defaultValue = "new BSecureFacet()", flags = 256)
@NiagaraAction(name = "setWithAuthentication", parameterType = "BSecureBoolean", defaultValue = "new BSecureBoolean()", flags = 256)
@NiagaraAction(name = "activeWithAuthentication", parameterType = "BSecureBooleanOverride", defaultValue = "new BSecureBooleanOverride()", flags = 256)
@NiagaraAction(name = "inactiveWithAuthentication", parameterType = "BSecureBooleanOverride", defaultValue = "new BSecureBooleanOverride()", flags = 256)
@NiagaraAction(name = "emergencyActiveWithAuthentication", parameterType = "BSecureActiveInactive", defaultValue = "new BSecureActiveInactive()", flags = 256)
@NiagaraAction(name = "emergencyInactiveWithAuthentication", parameterType = "BSecureActiveInactive", defaultValue = "new BSecureActiveInactive()", flags = 256)
@NiagaraAction(name = "autoWithAuthentication", parameterType = "BSecureAuto", defaultValue = "new BSecureAuto()", flags = 256)
@NiagaraAction(name = "emergencyAutoWithAuthentication", parameterType = "BSecureAuto", defaultValue = "new BSecureAuto()", flags = 256)
public class BSecuredBooleanWritable extends BBooleanWritable {
  public static final Property secureLinkDisplayName = newProperty(0, "", null);
  public static final Property loginUserName = newProperty(0, "", null);
  public static final Property secondaryManagerRoles = newProperty(0, "", null);
  public static final Action call = newAction(0, new BSecureCall(), null);
  public static final Action changeFacetsWithAuthentication = newAction(256, new BSecureFacet(), null);
  // Every signed action shares the flag value 256, while call and the three properties are created
  // with 0.
  public static final Action setWithAuthentication = newAction(256, new BSecureBoolean(), null);
  public static final Action activeWithAuthentication = newAction(256, new BSecureBooleanOverride(), null);
  public static final Action inactiveWithAuthentication = newAction(256, new BSecureBooleanOverride(), null);
  public static final Action emergencyActiveWithAuthentication = newAction(256, new BSecureActiveInactive(), null);
  public static final Action emergencyInactiveWithAuthentication = newAction(256, new BSecureActiveInactive(), null);
  public static final Action autoWithAuthentication = newAction(256, new BSecureAuto(), null);
  public static final Action emergencyAutoWithAuthentication = newAction(256, new BSecureAuto(), null);

  // Runs for every new instance, so the plain actions are handled before any handler below can be
  // invoked.
  public BSecuredBooleanWritable() { Helper.hidePlainActions(this); }

  public void setSecureLinkDisplayName(String v) { setString(secureLinkDisplayName, v, null); }
  public String getLoginUserName() { return getString(loginUserName); }

  public BFacets getSlotFacetsForAction(Slot action) { return Helper.facets(this, action); }
  // The inherited default is passed along so Helper.fillParameter can start from it for both the
  // plain and the signed actions.
  public BValue getActionParameterDefault(Action a) { return Helper.fillParameter(this, a, super.getActionParameterDefault(a)); }
  public BComponent doCall(BValue arg) { return Helper.answer(this, arg); }
  public void doChangeFacetsWithAuthentication(BSecureFacet p) { Helper.run(this, p, null, p.getNewFacets()); }
  // The raw boolean from the parameter is wrapped as a BBoolean, the argument type the plain set
  // action takes.
  public void doSetWithAuthentication(BSecureBoolean p) { Helper.run(this, p, set, BBoolean.make(p.getNewValue())); }
  public void doActiveWithAuthentication(BSecureBooleanOverride p) {
    // Active and inactive share BSecureBooleanOverride, so the handler writes the direction into p
    // before p and its override parent are passed on. Inactive below does the same with false.
    p.setValue(true);
    Helper.run(this, p, active, p.getOverrideParent());
  }
  public void doInactiveWithAuthentication(BSecureBooleanOverride p) {
    p.setValue(false);
    Helper.run(this, p, inactive, p.getOverrideParent());
  }
  public void doEmergencyActiveWithAuthentication(BSecureActiveInactive p) {
    // Emergency active and inactive also share one parameter type. The new value is stored in p,
    // and null is passed because the plain emergency actions take no argument.
    p.setNewValue(true);
    Helper.run(this, p, emergencyActive, null);
  }
  public void doEmergencyInactiveWithAuthentication(BSecureActiveInactive p) {
    p.setNewValue(false);
    Helper.run(this, p, emergencyInactive, null);
  }
  // Auto and emergency auto have nothing to set, so only the parameter and the plain action reach
  // Helper.run.
  public void doAutoWithAuthentication(BSecureAuto p) { Helper.run(this, p, auto, null); }
  public void doEmergencyAutoWithAuthentication(BSecureAuto p) { Helper.run(this, p, emergencyAuto, null); }

  public static final Type TYPE = Sys.loadType(BSecuredBooleanWritable.class);
  public Type getType() { return TYPE; }
}
