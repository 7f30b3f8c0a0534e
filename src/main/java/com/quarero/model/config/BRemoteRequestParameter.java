/*
 * Filter values for BSecondaryRemoteAuthentication.getRemoteRequests, held as a BStruct with a
 * getter and setter for each of its three slots.
 */
package com.quarero.model.config;

import com.tridium.bql.util.BDynamicTimeRange;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Filter of BSecondaryRemoteAuthentication.getRemoteRequests: time range and viewing user. */
@NiagaraType
@NiagaraProperty(name = "searchJaces", type = "boolean", defaultValue = "false")
@NiagaraProperty(name = "timeRange", type = "BDynamicTimeRange", defaultValue = "BDynamicTimeRange.DEFAULT")
@NiagaraProperty(name = "user", type = "String", defaultValue = "")
public class BRemoteRequestParameter extends BStruct {
  /**
   * When true, the store also asks every station of the NiagaraNetwork. It forwards a copy with
   * this set to false, so remote stations search only their own requests.
   */
  public static final Property searchJaces = newProperty(0, false, null);
  /**
   * Resolved against the current time when the filter runs; an open start or end leaves that side
   * unbounded.
   */
  public static final Property timeRange = newProperty(0, BDynamicTimeRange.DEFAULT, null);
  /**
   * Empty matches every request. Otherwise a request matches when this equals its manager or
   * userName.
   */
  public static final Property user = newProperty(0, "", null);
  public boolean getSearchJaces() { return getBoolean(searchJaces); }
  public void setSearchJaces(boolean v) { setBoolean(searchJaces, v, null); }
  public BDynamicTimeRange getTimeRange() { return (BDynamicTimeRange) get(timeRange); }
  public void setTimeRange(BDynamicTimeRange v) { set(timeRange, v, null); }
  public String getUser() { return getString(user); }
  public void setUser(String v) { setString(user, v, null); }

  public static final Type TYPE = Sys.loadType(BRemoteRequestParameter.class);
  public Type getType() { return TYPE; }
}
