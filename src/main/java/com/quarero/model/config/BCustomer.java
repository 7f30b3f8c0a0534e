/*
 * A customer record with five contact text slots, each shown through BCustomFieldEditor by the
 * facets that fe builds, and two actions. call hands its argument to Helper.answer, and its
 * default parameter is prepared by Helper.fillParameter. changeFacetsWithAuthentication always
 * fails. Validate checks the contact data only when it is called; setting the slots does not run
 * it.
 */
package com.quarero.model.config;

import com.norderio.ps.model.Helper;
import com.norderio.ps.model.parameters.BSecureCall;
import com.norderio.ps.model.parameters.BSecureFacet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The customer of the secured dashboard configuration (its parent); its children are the zones. */
@NiagaraType
@NiagaraProperty(name = "customerName", type = "String", defaultValue = "")
@NiagaraProperty(name = "customerPhoneNumber", type = "String", defaultValue = "")
@NiagaraProperty(name = "address", type = "String", defaultValue = "")
@NiagaraProperty(name = "contactPersonName", type = "String", defaultValue = "")
@NiagaraProperty(name = "contactPersonPhoneNumber", type = "String", defaultValue = "")
@NiagaraAction(name = "call", parameterType = "BValue", defaultValue = "new BSecureCall()", returnType = "BComponent")
@NiagaraAction(name = "changeFacetsWithAuthentication", parameterType = "BSecureFacet", defaultValue = "new BSecureFacet()")
public class BCustomer extends BComponent {
  /**
   * Each slot's facets carry "Customer" and the slot's own name as objectType and fieldName.
   */
  public static final Property customerName = newProperty(0, "", fe("Customer", "customerName"));
  public static final Property customerPhoneNumber = newProperty(0, "", fe("Customer", "customerPhoneNumber"));
  public static final Property address = newProperty(0, "", fe("Customer", "address"));
  public static final Property contactPersonName = newProperty(0, "", fe("Customer", "contactPersonName"));
  public static final Property contactPersonPhoneNumber = newProperty(0, "", fe("Customer", "contactPersonPhoneNumber"));
  /** Signing protocol, so that deleting or renaming a customer can be signed like a secured point. */
  public static final Action call = newAction(0, new BSecureCall(), null);
  /**
   * Declared with a BSecureFacet default, but doChangeFacetsWithAuthentication throws
   * ActionInvokeException on every call.
   */
  public static final Action changeFacetsWithAuthentication = newAction(0, new BSecureFacet(), null);

  public String getCustomerName() { return getString(customerName); }
  public void setCustomerName(String v) { setString(customerName, v, null); }

  /**
   * Returns the first BZone child, or null when there is none; other zones are not returned.
   */
  public BZone getZone() {
    BZone[] z = getChildren(BZone.class);
    return z.length == 0 ? null : z[0];
  }

  /** Refuses malformed contact data: names up to 100 characters, phone numbers empty or 10 to 18 digits. */
  public void Validate() {
    // Lengths count the chars of the stored text: 100 pass and 101 throw.
    if (getCustomerName().length() > 100 || getString(contactPersonName).length() > 100) throw new IllegalArgumentException("Name too long");
    for (Property p : new Property[] {customerPhoneNumber, contactPersonPhoneNumber}) {
      // Whitespace, '+', '(', ')' and '-' are removed before the digit check. For example, "+1
      // (555) 123-4567" becomes "15551234567", which has 11 digits and passes, while "12345"
      // fails. An empty number is allowed. The exception message names the failing property.
      String d = getString(p).replaceAll("[\\s+()-]", "");
      if (!d.isEmpty() && !d.matches("\\d{10,18}")) throw new IllegalArgumentException("Invalid " + p.getName());
    }
  }

  /**
   * Starts from the superclass default and lets Helper.fillParameter adjust it for the action.
   */
  public BValue getActionParameterDefault(Action a) { return Helper.fillParameter(this, a, super.getActionParameterDefault(a)); }
  public BComponent doCall(BValue arg) { return Helper.answer(this, arg); }
  public void doChangeFacetsWithAuthentication(BSecureFacet f) { throw new ActionInvokeException("A customer has no facets"); }

  /** Slot facets choosing BCustomFieldEditor, which reads objectType and fieldName from them. */
  static BFacets fe(String objectType, String field) {
    return BFacets.make("fieldEditor", BString.make("electronicSignature:CustomFieldEditor"), "objectType", BString.make(objectType), "fieldName", BString.make(field));
  }

  public static final Type TYPE = Sys.loadType(BCustomer.class);
  public Type getType() { return TYPE; }
}
