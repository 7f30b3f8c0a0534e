/*
 * Gives an EnumWritable signed twins for set, override, emergency override, auto and emergency
 * auto, plus a facets change and a generic call. Each handler turns its parameter into the
 * argument the plain BEnumWritable action expects. It then passes this point, the parameter, that
 * action and the argument to Helper.run. The constructor has Helper hide the plain actions. Action
 * facets and parameter defaults are computed by Helper from this point and the slot.
 */
package com.norderio.ps.model;

import com.norderio.ps.model.parameters.BSecureAuto;
import com.norderio.ps.model.parameters.BSecureCall;
import com.norderio.ps.model.parameters.BSecureEnum;
import com.norderio.ps.model.parameters.BSecureEnumOverride;
import com.norderio.ps.model.parameters.BSecureFacet;
import javax.baja.control.BEnumWritable;
import javax.baja.control.util.BEnumOverride;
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

/** EnumWritable whose changes need an electronic signature: one signed action per plain action, which stays hidden. */
@NiagaraType
@NiagaraProperty(name = "secureLinkDisplayName", type = "String", defaultValue = "")
@NiagaraProperty(name = "loginUserName", type = "String", defaultValue = "")
@NiagaraProperty(name = "secondaryManagerRoles", type = "String", defaultValue = "")
@NiagaraAction(name = "call", parameterType = "BValue", defaultValue = "new BSecureCall()", returnType = "BComponent")
@NiagaraAction(name = "changeFacetsWithAuthentication", parameterType = "BSecureFacet", defaultValue = "new BSecureFacet()", flags = 256)
@NiagaraAction(name = "setWithAuthentication", parameterType = "BSecureEnum", defaultValue = "new BSecureEnum()", flags = 256)
@NiagaraAction(name = "emergencyOverrideWithAuthentication", parameterType = "BSecureEnum", defaultValue = "new BSecureEnum()", flags = 256)
@NiagaraAction(name = "overrideWithAuthentication", parameterType = "BSecureEnumOverride", defaultValue = "new BSecureEnumOverride()", flags = 256)
@NiagaraAction(name = "autoWithAuthentication", parameterType = "BSecureAuto", defaultValue = "new BSecureAuto()", flags = 256)
@NiagaraAction(name = "emergencyAutoWithAuthentication", parameterType = "BSecureAuto", defaultValue = "new BSecureAuto()", flags = 256)
public class BSecuredEnumWritable extends BEnumWritable {
  public static final Property secureLinkDisplayName = newProperty(0, "", null);
  public static final Property loginUserName = newProperty(0, "", null);
  public static final Property secondaryManagerRoles = newProperty(0, "", null);
  public static final Action call = newAction(0, new BSecureCall(), null);
  /**
   * Every signed action carries the flag value 256, while call and the properties use 0.
   */
  public static final Action changeFacetsWithAuthentication = newAction(256, new BSecureFacet(), null);
  public static final Action setWithAuthentication = newAction(256, new BSecureEnum(), null);
  /**
   * Emergency override reuses BSecureEnum, the same parameter type as set.
   */
  public static final Action emergencyOverrideWithAuthentication = newAction(256, new BSecureEnum(), null);
  public static final Action overrideWithAuthentication = newAction(256, new BSecureEnumOverride(), null);
  public static final Action autoWithAuthentication = newAction(256, new BSecureAuto(), null);
  public static final Action emergencyAutoWithAuthentication = newAction(256, new BSecureAuto(), null);

  /**
   * Runs for each new instance, before any handler can be reached.
   */
  public BSecuredEnumWritable() { Helper.hidePlainActions(this); }

  public void setSecureLinkDisplayName(String v) { setString(secureLinkDisplayName, v, null); }
  public String getLoginUserName() { return getString(loginUserName); }

  public BFacets getSlotFacetsForAction(Slot action) { return Helper.facets(this, action); }
  /**
   * The inherited default is handed on so Helper.fillParameter can start from it.
   */
  public BValue getActionParameterDefault(Action a) { return Helper.fillParameter(this, a, super.getActionParameterDefault(a)); }
  public BComponent doCall(BValue arg) { return Helper.answer(this, arg); }
  public void doChangeFacetsWithAuthentication(BSecureFacet p) { Helper.run(this, p, null, p.getNewFacets()); }
  /**
   * The chosen enum is read from the parameter's control choice and passed through Helper.dyn to
   * become the argument of set. Emergency override below builds its argument the same way.
   */
  public void doSetWithAuthentication(BSecureEnum p) { Helper.run(this, p, set, Helper.dyn(p.getControlChoice().getEnum())); }
  public void doEmergencyOverrideWithAuthentication(BSecureEnum p) { Helper.run(this, p, emergencyOverride, Helper.dyn(p.getControlChoice().getEnum())); }
  public void doOverrideWithAuthentication(BSecureEnumOverride p) {
    // The override is copied with newCopy, so setting the value leaves the parameter's own
    // override untouched. Its other fields come from p.getOverride(), and only the value is
    // replaced with p.getValue().
    BEnumOverride o = (BEnumOverride) p.getOverride().newCopy();
    o.setValue(p.getValue());
    Helper.run(this, p, override, o);
  }
  /**
   * Auto and emergency auto carry nothing to set, so the argument is null.
   */
  public void doAutoWithAuthentication(BSecureAuto p) { Helper.run(this, p, auto, null); }
  public void doEmergencyAutoWithAuthentication(BSecureAuto p) { Helper.run(this, p, emergencyAuto, null); }

  public static final Type TYPE = Sys.loadType(BSecuredEnumWritable.class);
  public Type getType() { return TYPE; }
}
