// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.pane;

import javax.baja.gx.BInsets;
import javax.baja.ui.BBorder;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;

/** One content widget (child "content") with border, margin, padding and an optional label. */
public class BBorderPane extends BPane {
  BBorder border = BBorder.none;
  BInsets margin, padding;
  String title;
  BLabel label;

  public BBorderPane() {}
  public BBorderPane(BWidget content) { setContent(content); }
  public BBorderPane(BWidget content, BBorder border) { this(content); this.border = border; }
  public BBorderPane(BWidget content, BBorder border, BInsets padding) { this(content, border); this.padding = padding; }
  public BBorderPane(BWidget content, double top, double right, double bottom, double left) { this(content, BBorder.none, BInsets.make(top, right, bottom, left)); }
  public BBorderPane(BWidget content, String title) { this(content, BBorder.inset); this.title = title; }

  public BWidget getContent() { return child("content"); }
  public void setContent(BWidget w) { child("content", w); }
  public void setBorder(BBorder b) { border = b; }
  public void setMargin(BInsets m) { margin = m; }
  public void setPadding(BInsets p) { padding = p; }
  public String getTitle() { return title; }
  public BLabel getLabel() { return label; }
  public void setLabel(BLabel l) { label = l; }
}
