// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.license;

public final class Feature {
  private final String vendor, name;

  Feature(String vendor, String name) { this.vendor = vendor; this.name = name; }

  /**
   * Always throws in this stub, even for a licensed feature, while Niagara's check passes when the
   * feature is licensed.
   */
  public void check() throws FeatureNotLicensedException { throw new FeatureNotLicensedException(vendor + ":" + name); }
}
