// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.fieldeditors.facets;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.*;
import javax.baja.ui.*;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/** Facets as encoded text plus an edit button that calls doEditPressed(). */
@NiagaraType(agent = @AgentOn(types = "baja:Facets"))
public class BFacetsFE extends BWbFieldEditor {
  final BTextField field = new BTextField("", 30);
  final BButton edit = new BButton(new Command(this, "...") {
    public CommandArtifact doInvoke() { doEditPressed(); return null; }
  });

  public BFacetsFE() { linkTo(field, BTextField.textModified, setModified); }

  public BWidget getEditButton() { return edit; }

  protected void doLoadValue(BObject v, Context cx) throws Exception {
    if (getContent() == null) {
      BGridPane p = new BGridPane(2);
      p.add(null, field);
      p.add(null, edit);
      setContent(p);
    }
    field.setText(((BFacets) v).encodeToString());
  }

  protected BObject doSaveValue(BObject v, Context cx) throws Exception { return BFacets.make(field.getText()); }

  protected void doSetReadonly(boolean r) { field.setEditable(!r); edit.setEnabled(!r); }

  /** Opens a BFacetsEditor on the current text; OK puts the result in the field and marks the editor modified. */
  public void doEditPressed() {
    try {
      BFacets f = BFacetsEditor.open(this, BFacets.make(field.getText()), isReadonly());
      if (f != null) { field.setText(f.encodeToString()); setModified(); }
    } catch (Exception e) {
      BDialog.error(this, e);
    }
  }
}
