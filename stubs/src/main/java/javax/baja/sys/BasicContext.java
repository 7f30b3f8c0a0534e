// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import javax.baja.user.BUser;

public class BasicContext implements Context {
  private final BUser user;
  private final BFacets facets;

  public BasicContext(BUser user, BFacets facets) { this.user = user; this.facets = facets == null ? BFacets.NULL : facets; }
  public BasicContext(Context base, BFacets facets) {
    this(base == null ? null : base.getUser(), base == null || base.getFacets() == null ? facets : BFacets.make(base.getFacets(), facets));
  }

  public BFacets getFacets() { return facets; }
  public BUser getUser() { return user; }
}
