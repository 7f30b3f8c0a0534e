// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.user;

import javax.baja.security.BPassword;
import javax.baja.security.BPermissions;
import javax.baja.security.PermissionException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A station user: its slot name is the user name. It may do everywhere what "permissions" grants, narrowed on a
 * component that carries a BPermissions slot named "perm_<user>".
 */
public class BUser extends BComponent {
  public static final Property password = newProperty(0, BPassword.DEFAULT, null);
  public static final Property roles = newProperty(0, "", null);
  public static final Property permissions = newProperty(0, BPermissions.all, null);
  public static final Property enabled = newProperty(0, true, null);

  public String getUsername() { return getName(); }
  public BPassword getPassword() { return (BPassword) get(password); }
  public void setPassword(BPassword v) { set(password, v, null); }
  public String getRoles() { return getString(roles); }
  public void setRoles(String v) { setString(roles, v, null); }
  public BPermissions getPermissions() { return (BPermissions) get(permissions); }
  public void setPermissions(BPermissions v) { set(permissions, v, null); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public boolean checkPassword(String p) { return getEnabled() && getPassword().validate(p); }

  public BPermissions getPermissionsFor(BComponent c) {
    BValue narrowed = c == null ? null : c.get("perm_" + getName());
    return narrowed instanceof BPermissions ? getPermissions().and((BPermissions) narrowed) : getPermissions();
  }

  public void check(BComponent target, BPermissions needed) {
    if (!getPermissionsFor(target).has(needed)) throw new PermissionException(getName() + " lacks " + needed);
  }

  public static final Type TYPE = Sys.loadType(BUser.class);
  public Type getType() { return TYPE; }
}
