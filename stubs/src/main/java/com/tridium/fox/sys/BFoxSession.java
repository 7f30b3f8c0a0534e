// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.fox.sys;

import javax.baja.fox.BFoxProxySession;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComplex;
import javax.baja.sys.BStation;
import javax.baja.sys.BValue;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

/** The Workbench's secure fox connection to an in-process station on this machine (foxs port 4911 for the first). */
public class BFoxSession extends BFoxProxySession {
  private final BStation station;
  private final String username;
  private final int port;
  private boolean connected = true;

  private BFoxSession(BStation station, String username, int port) { this.station = station; this.username = username; this.port = port; }

  /** The station must be mounted (Sys.setStation) first; the session becomes its component space's session. */
  public static BFoxSession make(BStation station, String userName) { return make(station, userName, 4911); }

  /** As make, for a station of this machine listening at another foxs port (one added with Sys.addStation). */
  public static BFoxSession make(BStation station, String userName, int port) {
    BFoxSession s = new BFoxSession(station, userName, port);
    station.getComponentSpace().setSession(s);
    return s;
  }

  public BStation getStation() { return station; }
  /**
   * Fixed in this stub; a real fox session gives the host it connected to.
   */
  public String getHost() { return "localhost"; }
  public int getPort() { return port; }
  public String getUsername() { return username; }

  public BUser getUser() {
    BValue s = station.get("Services");
    BValue us = s instanceof BComplex ? ((BComplex) s).get("UserService") : null;
    return us instanceof BUserService ? ((BUserService) us).getUser(username) : null;
  }

  public BOrd getAbsoluteOrd() { return BOrd.make("local:|foxs:" + getPort()); }
  public BOrd getNavOrd() { return getAbsoluteOrd(); }
  public boolean isConnected() { return connected; }
  /**
   * Only sets the flag, as does disconnect; a real session opens and closes a network link.
   */
  public void connect() { connected = true; }
  public void disconnect() { connected = false; }
  public String toString() { return getNavOrd().toString(); }
}
