// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.user;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The station's users, as child BUser components (slot Services/UserService). */
public class BUserService extends BComponent {
  public BUser getUser(String name) {
    BValue u = name == null ? null : get(name);
    return u instanceof BUser ? (BUser) u : null;
  }

  public static final Type TYPE = Sys.loadType(BUserService.class);
  public Type getType() { return TYPE; }
}
