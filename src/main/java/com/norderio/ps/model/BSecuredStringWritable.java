/*
 * Gives a string writable a signed twin of each way to change it: set, emergency override,
 * override, auto, emergency auto and facets. The constructor hides the unsigned actions, and the
 * Workbench builds its signing dialogs from the facets and filled-in defaults that Helper
 * provides. Each signed handler unpacks its parameter into the argument of the matching plain
 * action. Helper.run then decides whether that action runs now, waits for a remote approver or is
 * refused, and audits the outcome.
 */
package com.norderio.ps.model;

import com.norderio.ps.model.parameters.BSecureAuto;
import com.norderio.ps.model.parameters.BSecureCall;
import com.norderio.ps.model.parameters.BSecureFacet;
import com.norderio.ps.model.parameters.BSecureString;
import com.norderio.ps.model.parameters.BSecureStringOverride;
import javax.baja.control.BStringWritable;
import javax.baja.control.util.BStringOverride;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** StringWritable whose changes need an electronic signature: one signed action per plain action, which stays hidden. */
@NiagaraType
@NiagaraProperty(name = "secureLinkDisplayName", type = "String", defaultValue = "")
@NiagaraProperty(name = "loginUserName", type = "String", defaultValue = "")
@NiagaraProperty(name = "secondaryManagerRoles", type = "String", defaultValue = "")
@NiagaraAction(name = "call", parameterType = "BValue", defaultValue = "new BSecureCall()", returnType = "BComponent")
@NiagaraAction(name = "changeFacetsWithAuthentication", parameterType = "BSecureFacet", defaultValue = "new BSecureFacet()", flags = 256)
@NiagaraAction(name = "setWithAuthentication", parameterType = "BSecureString", defaultValue = "new BSecureString()", flags = 256)
@NiagaraAction(name = "emergencyOverrideWithAuthentication", parameterType = "BSecureString", defaultValue = "new BSecureString()", flags = 256)
@NiagaraAction(name = "overrideWithAuthentication", parameterType = "BSecureStringOverride", defaultValue = "new BSecureStringOverride()", flags = 256)
@NiagaraAction(name = "autoWithAuthentication", parameterType = "BSecureAuto", defaultValue = "new BSecureAuto()", flags = 256)
@NiagaraAction(name = "emergencyAutoWithAuthentication", parameterType = "BSecureAuto", defaultValue = "new BSecureAuto()", flags = 256)
public class BSecuredStringWritable extends BStringWritable {
  public static final Property secureLinkDisplayName = newProperty(0, "", null);
  public static final Property loginUserName = newProperty(0, "", null);
  public static final Property secondaryManagerRoles = newProperty(0, "", null);
  public static final Action call = newAction(0, new BSecureCall(), null);
  public static final Action changeFacetsWithAuthentication = newAction(256, new BSecureFacet(), null);
  public static final Action setWithAuthentication = newAction(256, new BSecureString(), null);
  public static final Action emergencyOverrideWithAuthentication = newAction(256, new BSecureString(), null);
  public static final Action overrideWithAuthentication = newAction(256, new BSecureStringOverride(), null);
  public static final Action autoWithAuthentication = newAction(256, new BSecureAuto(), null);
  public static final Action emergencyAutoWithAuthentication = newAction(256, new BSecureAuto(), null);

  /**
   * Runs for every instance and hides every action except call and those ending in
   * WithAuthentication, so a signed action must keep such a name or it is hidden too.
   */
  public BSecuredStringWritable() { Helper.hidePlainActions(this); }

  public void setSecureLinkDisplayName(String v) { setString(secureLinkDisplayName, v, null); }
  public String getLoginUserName() { return getString(loginUserName); }

  public BFacets getSlotFacetsForAction(Slot action) { return Helper.facets(this, action); }
  /**
   * Only component defaults are completed, with this point's facets, names, login and current
   * output; other defaults come back unchanged.
   */
  public BValue getActionParameterDefault(Action a) { return Helper.fillParameter(this, a, super.getActionParameterDefault(a)); }
  public BComponent doCall(BValue arg) { return Helper.answer(this, arg); }
  public void doChangeFacetsWithAuthentication(BSecureFacet p) { Helper.run(this, p, null, p.getNewFacets()); }
  /**
   * The typed text becomes the argument of the inherited set action. Helper.run decides, from the
   * parameter's remote flags, whether set runs at once, is stored for an approver, or runs after
   * approval.
   */
  public void doSetWithAuthentication(BSecureString p) { Helper.run(this, p, set, BString.make(p.getNewValue())); }
  public void doEmergencyOverrideWithAuthentication(BSecureString p) { Helper.run(this, p, emergencyOverride, BString.make(p.getNewValue())); }
  public void doOverrideWithAuthentication(BSecureStringOverride p) {
    // The parameter's override is copied before its value is filled in, so the parameter keeps its
    // own override untouched. The copy carries the dialog's other settings and the signed text as
    // value.
    BStringOverride o = (BStringOverride) p.getOverride().newCopy();
    o.setValue(p.getValue());
    Helper.run(this, p, override, o);
  }
  /**
   * Auto takes no argument, so null is passed. The audit then records the parameter's newValue
   * slot as the new value when it has one, and an empty string otherwise.
   */
  public void doAutoWithAuthentication(BSecureAuto p) { Helper.run(this, p, auto, null); }
  public void doEmergencyAutoWithAuthentication(BSecureAuto p) { Helper.run(this, p, emergencyAuto, null); }

  public static final Type TYPE = Sys.loadType(BSecuredStringWritable.class);
  public Type getType() { return TYPE; }
}
