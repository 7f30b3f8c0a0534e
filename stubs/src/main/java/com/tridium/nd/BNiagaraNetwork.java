// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.nd;

import javax.baja.driver.BDeviceNetwork;

public class BNiagaraNetwork extends BDeviceNetwork {}
