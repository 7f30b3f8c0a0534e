// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import javax.baja.user.BUser;

public interface Context {
  Context NULL = new BasicContext((BUser) null, null);

  default BObject getFacet(String name) { BFacets f = getFacets(); return f == null ? null : f.get(name); }
  BFacets getFacets();
  default BUser getUser() { return null; }
  default String getLanguage() { return Sys.getLanguage(); }
}
