// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.fox.util;

import com.tridium.fox.sys.BFoxSession;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Optional;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;

/** In-process "RPC": calls the target's public method of that name with the args (plus a Context carrying the session user, if it takes one). */
public final class FoxRpcUtil {
  private FoxRpcUtil() {}

  public static Optional<?> doRpc(BComponent target, String method, Object[] args) throws Exception {
    Object[] a = args == null ? new Object[0] : args;
    for (Method m : target.getClass().getMethods()) {
      Class<?>[] p = m.getParameterTypes();
      if (!m.getName().equals(method) || (p.length != a.length && !(p.length == a.length + 1 && p[a.length] == Context.class))) continue;
      Object[] call = Arrays.copyOf(a, p.length);
      if (p.length > a.length)
        call[a.length] = target.getSession() instanceof BFoxSession ? new BasicContext(((BFoxSession) target.getSession()).getUser(), BFacets.NULL) : null;
      boolean fits = true;
      for (int i = 0; i < a.length; i++) fits &= a[i] == null || p[i].isPrimitive() || p[i].isInstance(a[i]);
      if (!fits) continue;
      try { return Optional.ofNullable(m.invoke(target, call)); }
      catch (InvocationTargetException e) { throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e; }
    }
    throw new NoSuchMethodException(target.getClass().getName() + "." + method);
  }
}
