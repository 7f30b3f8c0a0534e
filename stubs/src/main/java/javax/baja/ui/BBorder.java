// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

import javax.baja.gx.BBrush;

/** Border: width, style and brush per side (top, right, bottom, left). */
public final class BBorder {
  public static final int NONE = 0, SOLID = 1, INSET = 2, OUTSET = 3;
  public static final BBorder none = make(0, NONE, BBrush.NULL), solid = make(1, SOLID, BBrush.DEFAULT), inset = make(2, INSET, BBrush.DEFAULT);
  public final double topWidth, rightWidth, bottomWidth, leftWidth;
  public final int topStyle, rightStyle, bottomStyle, leftStyle;
  public final BBrush topColor, rightColor, bottomColor, leftColor;

  BBorder(double tw, int ts, BBrush tc, double rw, int rs, BBrush rc, double bw, int bs, BBrush bc, double lw, int ls, BBrush lc) {
    topWidth = tw; topStyle = ts; topColor = tc;
    rightWidth = rw; rightStyle = rs; rightColor = rc;
    bottomWidth = bw; bottomStyle = bs; bottomColor = bc;
    leftWidth = lw; leftStyle = ls; leftColor = lc;
  }
  public static BBorder make(double w, int style, BBrush c) { return new BBorder(w, style, c, w, style, c, w, style, c, w, style, c); }
  public static BBorder make(double tw, int ts, BBrush tc, double rw, int rs, BBrush rc, double bw, int bs, BBrush bc, double lw, int ls, BBrush lc) {
    return new BBorder(tw, ts, tc, rw, rs, rc, bw, bs, bc, lw, ls, lc);
  }
}
