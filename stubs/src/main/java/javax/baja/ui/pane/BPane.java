// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

/** Layout container; children are added with add(name, widget). */
public class BPane extends BWidget {}
