// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.web;

import javax.baja.hx.HxOp;
import javax.baja.naming.BOrd;
import javax.servlet.http.HttpServletRequest;

public final class WebUtil {
  private WebUtil() {}

  /** The URI that shows ord in the browser: /ord?ord. */
  public static String toUri(HxOp op, HttpServletRequest req, BOrd ord) { return "/ord?" + ord; }
}
