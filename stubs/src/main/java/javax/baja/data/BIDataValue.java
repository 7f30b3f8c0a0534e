// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.data;

import javax.baja.sys.BIObject;

public interface BIDataValue extends BIObject {
}
