/*
 * Tests the facets editor chosen through the "fieldEditor" facet. A label shows the facets, with
 * the precision value cut to "...". The edit button opens the facets editor dialog, which
 * playFacetsDialog scripts through BDialog.setPlayer. A history button recalls encoded facet
 * strings. last finds widgets for this test and for the other editor tests.
 */
package com.norderio.ps.util;

import static org.junit.Assert.*;

import com.tridium.ui.BOptionDialog;
import com.tridium.workbench.fieldeditors.facets.BFacetsEditor;
import com.tridium.workbench.fieldeditors.facets.BFacetsFE;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.options.BMruButton;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import org.junit.Test;

/** The facets editor a property names by its "fieldEditor" facet: text, the facets editor dialog, the history button. */
public class CustomFacetsFETest {
  /** The last widget of that class, depth first. */
  static <T> T last(BWidget w, Class<T> c) {
    // w itself counts as a candidate. Any match found later among its children replaces it, so the
    // result is the last match in pre-order, or null if there is none.
    T r = c.isInstance(w) ? c.cast(w) : null;
    for (BWidget k : w.getChildWidgets()) if (last(k, c) != null) r = last(k, c);
    return r;
  }

  /** The user replaces the text in the facets editor dialog and presses OK, or just closes it. */
  static void playFacetsDialog(String text, boolean ok) {
    // The player runs in place of the real dialog. It replaces the text, and presses OK only when
    // ok is true. It returns CANCEL in both cases, so whether the editor changes depends on the OK
    // press.
    BDialog.setPlayer(d -> {
      BTextField t = (BTextField) ((BFacetsEditor) d.getContent()).get("text");
      t.getSelection().selectAll();
      t.type(text);
      if (ok) ((BOptionDialog) d).getOkButton().press();
      return BDialog.CANCEL;
    });
  }

  @Test public void facetsAreShownCutEditedInTheFacetsEditorAndRecalledFromHistory() throws Exception {
    BFacets old = BFacets.make("units", BString.make("degrees Celsius in the cleanroom"), "precision", BInteger.make(2));
    BFacetsFE fe = (BFacetsFE) BWbFieldEditor.makeFor(old, BFacets.make("fieldEditor", BString.make("electronicSignature:CustomFacetsFE")));
    BLabel shown = last(fe, BLabel.class);
    assertEquals("units=degrees Celsius in the cleanroom, precision=...", shown.getText());

    // Closing without OK must leave the editor unmodified, and saving must return the loaded
    // facets.
    playFacetsDialog("precision=i:1", false);
    ((BButton) fe.getEditButton()).press();
    assertFalse(fe.isModified());
    assertEquals(old, fe.saveValue());

    playFacetsDialog("precision=i:1", true);
    ((BButton) fe.getEditButton()).press();
    // After OK the label shows the decoded facets, without the "i:" type prefix that was typed.
    assertEquals("precision=1", shown.getText());
    assertTrue(fe.isModified());
    assertEquals(BFacets.make("precision", BInteger.make(1)), fe.saveValue());

    BMruButton history = last(fe, BMruButton.class);
    // The text entered in the dialog becomes the first history entry, still in its encoded form.
    assertEquals("precision=i:1", history.getMruOptions().getOptions()[0]);
    // Recalling an encoded string restores those facets and marks the editor modified, even though
    // they equal the loaded ones.
    history.select(old.encodeToString());
    assertTrue(fe.isModified());
    assertEquals(old, fe.saveValue());
    assertEquals("units=degrees Celsius in the cleanroom, precision=...", shown.getText());
  }
}
