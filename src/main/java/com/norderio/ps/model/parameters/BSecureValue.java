/*
 * Base of the signed value requests. It holds the requester and manager names, the point, the
 * reason, the comments, the passwords and the approval state, while each subclass adds the value
 * it proposes. BSecondaryRemoteAuthentication keeps copies of these as pending requests. Its store
 * blanks both passwords and fills componentHandle, pointOrd and requestTime; doGetRemoteRequests
 * filters on requestTime, manager and userName; discard drops entries by pointOrd and isPending.
 * Only statusValue and oldValue have getters here; the other slots are read with get(Property) or
 * by slot name.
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

/** Slots shared by the ten signed value parameters edited by BAuthenticationFE. */
@NiagaraType
@NiagaraProperty(name = "secureSlotFacets", type = "BFacets", defaultValue = "BFacets.NULL")
@NiagaraProperty(name = "isProxyCall", type = "boolean", defaultValue = "false")
@NiagaraProperty(name = "connected", type = "boolean", defaultValue = "true")
@NiagaraProperty(name = "isSecondaryRemote", type = "boolean", defaultValue = "false")
@NiagaraProperty(name = "userName", type = "String", defaultValue = "")
@NiagaraProperty(name = "reasonForChange", type = "String", defaultValue = "")
@NiagaraProperty(name = "actionName", type = "String", defaultValue = "")
@NiagaraProperty(name = "primaryPassword", type = "String", defaultValue = "")
@NiagaraProperty(name = "secondaryPassword", type = "String", defaultValue = "")
@NiagaraProperty(name = "isValidUser", type = "boolean", defaultValue = "false")
@NiagaraProperty(name = "manager", type = "String", defaultValue = "")
@NiagaraProperty(name = "pointName", type = "String", defaultValue = "")
@NiagaraProperty(name = "statusValue", type = "String", defaultValue = "")
@NiagaraProperty(name = "isSecondaryApproved", type = "boolean", defaultValue = "false")
@NiagaraProperty(name = "processSecondary", type = "boolean", defaultValue = "false")
@NiagaraProperty(name = "isPending", type = "boolean", defaultValue = "false")
@NiagaraProperty(name = "requestTime", type = "BAbsTime", defaultValue = "BAbsTime.NULL")
@NiagaraProperty(name = "primaryComments", type = "String", defaultValue = "")
@NiagaraProperty(name = "secondaryComments", type = "String", defaultValue = "")
@NiagaraProperty(name = "rejectedComments", type = "String", defaultValue = "")
@NiagaraProperty(name = "componentHandle", type = "String", defaultValue = "")
@NiagaraProperty(name = "pointOrd", type = "String", defaultValue = "")
@NiagaraProperty(name = "oldValue", type = "String", defaultValue = "")
public abstract class BSecureValue extends BComponent {
  public static final Property secureSlotFacets = newProperty(0, BFacets.NULL, null);
  public static final Property isProxyCall = newProperty(0, false, null);
  // connected is the only flag that starts true; every other boolean starts false.
  public static final Property connected = newProperty(0, true, null);
  public static final Property isSecondaryRemote = newProperty(0, false, null);
  // doGetRemoteRequests compares userName and manager with the viewing user; an empty filter user
  // skips that comparison.
  public static final Property userName = newProperty(0, "", null);
  public static final Property reasonForChange = newProperty(0, "", null);
  public static final Property actionName = newProperty(0, "", null);
  // Stored request copies reset both password slots to BString.DEFAULT before they are kept.
  public static final Property primaryPassword = newProperty(0, "", null);
  public static final Property secondaryPassword = newProperty(0, "", null);
  public static final Property isValidUser = newProperty(0, false, null);
  public static final Property manager = newProperty(0, "", null);
  public static final Property pointName = newProperty(0, "", null);
  public static final Property statusValue = newProperty(0, "", null);
  public static final Property isSecondaryApproved = newProperty(0, false, null);
  public static final Property processSecondary = newProperty(0, false, null);
  // discard removes a stored request only while this is true; other requests of the point stay.
  public static final Property isPending = newProperty(0, false, null);
  // BAbsTime.NULL means no request time yet, and store then stamps the current time. The
  // time-range filter reads this slot.
  public static final Property requestTime = newProperty(0, BAbsTime.NULL, null);
  public static final Property primaryComments = newProperty(0, "", null);
  public static final Property secondaryComments = newProperty(0, "", null);
  public static final Property rejectedComments = newProperty(0, "", null);
  // componentHandle and pointOrd start empty. store fills them from the point, with its handle and
  // its slot path ord, both as text.
  public static final Property componentHandle = newProperty(0, "", null);
  public static final Property pointOrd = newProperty(0, "", null);
  public static final Property oldValue = newProperty(0, "", null);

  public String getStatusValue() { return getString(statusValue); }
  public String getOldValue() { return getString(oldValue); }

  public static final Type TYPE = Sys.loadType(BSecureValue.class);
  public Type getType() { return TYPE; }
}
