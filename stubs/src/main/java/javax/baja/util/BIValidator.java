// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public interface BIValidator {
  void validate(BObject value, Context cx) throws CannotValidateException;
}
