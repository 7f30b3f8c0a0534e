// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.fieldeditors.facets;

import javax.baja.sys.BFacets;
import javax.baja.ui.BDialog;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;

/** Edits facets as their encoded text (child "text"); save() decodes it. */
public class BFacetsEditor extends BWidget {
  final BTextField text;

  public BFacetsEditor(BFacets facets, boolean readonly) {
    text = new BTextField(facets == null ? "" : facets.encodeToString(), 40);
    text.setEditable(!readonly);
    add("text", text);
  }

  public BFacets save() throws Exception { return BFacets.make(text.getText()); }

  /** Modal dialog; the edited facets on OK, null on cancel. */
  public static BFacets open(BWidget owner, BFacets facets, boolean readonly) throws Exception {
    BFacetsEditor e = new BFacetsEditor(facets, readonly);
    return BDialog.open(owner, "Facets", e, 3) == 1 ? e.save() : null;
  }
}
