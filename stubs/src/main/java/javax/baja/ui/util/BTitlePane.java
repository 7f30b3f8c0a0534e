// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.util;

import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BPane;

/** A title over one content widget (child "content"). */
public class BTitlePane extends BPane {
  String title = "";

  public BTitlePane() {}
  public BTitlePane(String title, BWidget content) { this.title = title; setContent(content); }

  public String getTitle() { return title; }
  public BWidget getContent() { return child("content"); }
  public void setContent(BWidget w) { child("content", w); }
}
