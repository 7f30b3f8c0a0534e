// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.fox;

import javax.baja.naming.BISession;
import javax.baja.sys.BObject;

/** A Workbench-side fox session to a station; the stand-in's only one is com.tridium.fox.sys.BFoxSession. */
public abstract class BFoxProxySession extends BObject implements BISession {
  public abstract String getUsername();
}
