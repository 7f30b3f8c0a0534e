// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

/**
 * Carries no converter, so values pass through as they would on a plain BLink; a real Niagara
 * BConversionLink converts them between types.
 */
public class BConversionLink extends BLink {
  public BConversionLink() { setRelationId("n:conversionLink"); }

  public static final Type TYPE = Sys.loadType(BConversionLink.class);
  public Type getType() { return TYPE; }
}
