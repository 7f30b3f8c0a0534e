/*
 * Tests the override editor chosen through the "fieldEditor" facet. open builds a BBooleanOverride
 * with a maximum and a loaded duration, makes the editor for it and stores it in fe, so mode,
 * field, shown and saved all work on the editor opened last. shown renders the duration
 * drop-down's items, its selected item and the duration text as one string. saved reads the
 * duration, in milliseconds, of the override the editor saves. The tests drive the drop-down and
 * the field, then compare what is shown and saved.
 */
package com.norderio.ps.util;

import static org.junit.Assert.*;

import javax.baja.control.util.BBooleanOverride;
import javax.baja.control.util.BOverride;
import javax.baja.control.util.BStringOverride;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import org.junit.Test;

/** The duration-only override editor, as a property naming it by its "fieldEditor" facet gets it. */
public class CustomBooleanOverrideFETest {
  /**
   * Written by every open call; the helpers search this editor, so opening another one redirects
   * them.
   */
  BWbFieldEditor fe;

  /**
   * A maxMillis of 0 means no maximum: the second test shows that every preset plus "Permanent" is
   * then offered.
   */
  BWbFieldEditor open(long maxMillis, long durationMillis) {
    BBooleanOverride o = new BBooleanOverride();
    o.setMaxOverrideDuration(BRelTime.make(maxMillis));
    o.setDuration(BRelTime.make(durationMillis));
    return fe = BWbFieldEditor.makeFor(o, BFacets.make("fieldEditor", BString.make("electronicSignature:CustomBooleanOverrideFE")));
  }

  /**
   * Each call searches the tree again with the depth-first last match, so these helpers always
   * follow the current fe.
   */
  BListDropDown mode() { return CustomFacetsFETest.last(fe, BListDropDown.class); }
  BTextField field() { return CustomFacetsFETest.last(fe, BTextField.class); }

  /** The offered durations, the chosen one, and the duration field. */
  String shown() {
    StringBuilder b = new StringBuilder();
    // Every item is followed by ", ", including the last one before "chosen", and the expected
    // strings depend on that.
    for (int i = 0; i < mode().getList().getItemCount(); i++) b.append(mode().getList().getItem(i)).append(", ");
    return b + "chosen " + mode().getSelectedItem() + ": " + field().getText() + (field().isEditable() ? " editable" : "");
  }

  /**
   * saveValue builds a new override from the editor's state, and the cast exposes its duration.
   */
  long saved() throws Exception { return ((BOverride) fe.saveValue()).getDuration().getMillis(); }

  @Test public void durationIsAPresetUpToTheMaximumOrTypedWithin() throws Exception {
    // With a 3600000 ms maximum the presets stop at "1 Hour" and there is no "Permanent". The
    // loaded duration of 0 is not kept: "1 Hour" is chosen instead.
    open(3600000, 0);
    assertEquals("1 Minute, 15 Minutes, 30 Minutes, 1 Hour, Custom, chosen 1 Hour: 3600000", shown());
    // Index 1 is "15 Minutes", which is 15 × 60000 = 900000 ms.
    mode().select(1);
    assertTrue(fe.isModified());
    assertEquals(900000, saved());
    // Index 4 is "Custom". selectAll makes the typed digits replace the field's text instead of
    // adding to it.
    mode().select(4);
    field().getSelection().selectAll();
    field().type("2400000");
    assertEquals(2400000, saved());
    field().getSelection().selectAll();
    // 9000000 ms is larger than the 3600000 maximum, so the saved value is 3600000.
    field().type("9000000");
    assertEquals(3600000, saved()); // kept within the maximum
  }

  @Test public void withoutMaximumEveryPresetIsOfferedAndTheLoadedOneChosen() throws Exception {
    // 1800000 ms equals the "30 Minutes" preset, so that preset is chosen and the field is not
    // editable.
    open(0, 1800000);
    assertEquals("Permanent, 1 Minute, 15 Minutes, 30 Minutes, 1 Hour, 2 Hours, 3 Hours, Custom, chosen 30 Minutes: 1800000", shown());
    open(3600000, 2400000); // no preset: custom, and the field stays editable
    assertEquals("1 Minute, 15 Minutes, 30 Minutes, 1 Hour, Custom, chosen Custom: 2400000 editable", shown());
    assertEquals(2400000, saved());
  }

  /**
   * The extra facets are merged with the "fieldEditor" facet. fe is not changed, so the duration
   * helpers above do not see these editors.
   */
  static BWbFieldEditor valueEditor(String value, BFacets facets) {
    BStringOverride o = new BStringOverride();
    o.setValue(value);
    return BWbFieldEditor.makeFor(o, BFacets.make(facets, "fieldEditor", BString.make("electronicSignature:CustomOverrideFE")));
  }

  @Test public void editorsOpenAtOnceEachSaveTheirOwnOverride() throws Exception {
    // The second editor loads 1800000, yet the first one must still save its own 900000.
    BWbFieldEditor first = open(0, 900000);
    open(0, 1800000);
    assertEquals(900000, ((BOverride) first.saveValue()).getDuration().getMillis());
    first = valueEditor("a", BFacets.NULL);
    valueEditor("b", BFacets.NULL);
    assertEquals("a", ((BOverride) first.saveValue()).get("value").toString());
    fe = valueEditor("a", BFacets.make("isMultiline", BBoolean.TRUE)); // the value is typed in a text pane
    // Nothing is selected before typing, so the text is added to the loaded "a" and the result is
    // "atyped".
    CustomFacetsFETest.last(fe, BTextEditorPane.class).getEditor().type("typed");
    assertEquals("atyped", ((BOverride) fe.saveValue()).get("value").toString());
  }
}
