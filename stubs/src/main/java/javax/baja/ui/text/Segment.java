// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.text;

/** A run of text drawn with one style. */
public class Segment {
  public String text = "";
}
