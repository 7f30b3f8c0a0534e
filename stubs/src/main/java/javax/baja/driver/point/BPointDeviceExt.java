// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.driver.point;

import javax.baja.sys.BComponent;

public class BPointDeviceExt extends BComponent {}
