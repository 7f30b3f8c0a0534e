// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.driver;

import javax.baja.sys.BComponent;

/**
 * Empty here, while Niagara networks carry status and health slots.
 */
public class BDeviceNetwork extends BComponent {}
