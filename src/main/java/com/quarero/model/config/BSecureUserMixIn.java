/*
 * Holds one string property on a user, the comma list of roles whose holders may give the second
 * signature for that user's changes; the getter reads it straight from the slot.
 */
package com.quarero.model.config;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIMixIn;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Mix-in on a user: the roles (comma list) whose holders may second-sign this user's changes. */
@NiagaraType
@NiagaraProperty(name = "level2AuthenticatorRole", type = "String", defaultValue = "")
public class BSecureUserMixIn extends BComponent implements BIMixIn {
  /**
   * Defaults to an empty string; in the dialog tests, clearing it on the first signer makes a
   * two-level point show a "no level 2 authenticator role" message instead of the form.
   */
  public static final Property level2AuthenticatorRole = newProperty(0, "", null);
  public String getLevel2AuthenticatorRole() { return getString(level2AuthenticatorRole); }

  public static final Type TYPE = Sys.loadType(BSecureUserMixIn.class);
  public Type getType() { return TYPE; }
}
