// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.file;

import javax.baja.sys.BComponent;

public interface BITemplate {
  BComponent getBaseComponent();
}
