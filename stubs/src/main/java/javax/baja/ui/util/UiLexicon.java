// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.util;

import javax.baja.util.Lexicon;

/** Lexicon of module bajaui. */
public class UiLexicon {
  public static final Lexicon bajaui = Lexicon.make("bajaui");
  public static Lexicon bajaui() { return bajaui; }
}
