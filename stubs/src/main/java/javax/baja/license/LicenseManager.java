// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.license;

/** The stand-in licence manager refuses every feature: there is no licence file, key or override. */
public final class LicenseManager {
  public Feature getFeature(String vendor, String name) { return new Feature(vendor, name); }
}
