/*
 * Edits an override argument in Workbench, meaning its optional value and how long it lasts. The
 * first load builds a grid with a label and editor for the value, plus a drop-down of preset
 * durations next to a relative-time editor. The presets offered depend on the override's maximum
 * duration. Picking an entry fires the listChanged action, which reloads the time editor and locks
 * it for fixed presets. doLoadValue and doSaveValue share the same BOverride instance, so saving
 * writes the edited duration and value back into the object that was loaded and returns it.
 */
package com.norderio.ps.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.control.util.BBooleanOverride;
import javax.baja.control.util.BOverride;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BCustomOverrideFE is a field editor for overrides.
 * It allows the user to select from an often-used set of override durations
 * or to enter a custom duration for the override.
 */
@NiagaraType
@NiagaraAction(
        name = "listChanged"
)
public class BCustomOverrideFE
        extends BWbFieldEditor
{

  /**
   * Action slot 0. The links made in build fire it whenever the drop-down selection changes, and
   * it is serviced by doListChanged.
   */
  public static final Action listChanged = newAction(0, null);
  public void listChanged()
  {
    invoke(listChanged, null, null);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCustomOverrideFE.class);


  /**
   * Each widget is null-checked because readonly can be set before build has created it. build
   * applies the same settings itself afterwards.
   */
  protected void doSetReadonly(boolean readonly)
  {
    if (valField != null) valField.setReadonly(readonly);
    if (durMode != null) durMode.setEnabled(!readonly);
    if (durField != null) durField.setReadonly(readonly);
  }

  protected void doLoadValue(BObject value, Context cx)
  {
    log.finest("doLoadValue - inside doLoadValue start:");
    // Kept so doSaveValue can mutate and return this same instance.
    override = (BOverride)value;

    // Gives the preset object when the max matches one exactly (3600000 ms gives hour1). Otherwise
    // it gives a new entry with the custom label.
    Duration maxDuration = computeMaxDuration(override.getMaxOverrideDuration());

    // The UI is built only once. Later loads reuse the drop-down, whose entries were filtered by
    // the maximum seen on the first load.
    if (!init)
    {
      init = true;
      build(maxDuration, cx);
    }

    // Default selection. When the duration is 0, nothing below reloads durField, so it keeps its
    // earlier content.
    durMode.setSelectedItem(maxDuration);
    long m = override.getDuration().getMillis();
    if (m != 0L)
    {
      boolean found = false;
      // Looks for an exact preset match. For example, 900000 ms selects min15 and locks the field.
      // perm (0 ms) can never match here because m is nonzero.
      for (int i=0; i < durations.length; i++)
      {
        if (durations[i] == custom) continue;
        if (m == durations[i].millis)
        {
          durMode.setSelectedItem(durations[i]);
          durField.loadValue(override.getDuration(), durationEditorFacets);
          durField.setReadonly(true);
          found = true;
          break;
        }
      }
      // When no preset matches, select custom (or the max entry, which stands in for custom when
      // custom is not listed) and unlock the field so the odd value stays editable.
      if (!found)
      {
        try
        {
          // indexOfItem is negative when build left custom out. That happens when the maximum was
          // not a preset or was permanent.
          durMode.setSelectedItem(durMode.getList().indexOfItem(custom) >= 0 ? custom : maxDuration);
        }
        catch (Exception e)
        {
          durMode.setSelectedItem(custom);
        }
        durField.loadValue(override.getDuration(), durationEditorFacets);
        durField.setReadonly(false);
      }
    }

    // valField is null for boolean overrides or when there is no value, so no value is loaded.
    if (valField != null)
      valField.loadValue(override.get("value"), cx);
    log.finest("doLoadValue - inside doLoadValue end:");
  }

  protected BObject doSaveValue(BObject value, Context cx)
          throws Exception
  {
    try
    {
      // The duration always comes from durField. Its saved value must be a BRelTime or the cast
      // throws. When build showed the multiline pane in place of valField, the value is its text.
      override.setDuration((BRelTime)durField.saveValue());
      // The text pane has a parent only when build added it for a multiline context. That is how
      // this tells which widget is showing.
      if (newValueFieldTopMenu != null && newValueFieldTopMenu.getParent() != null)
        override.set("value", BString.make(newValueFieldTopMenu.getText()));
      else if (valField != null)
        override.set("value", (BValue)valField.saveValue());
    }
    catch(Exception e)
    {
      log.log(Level.SEVERE, "Exception in doSaveValue:", e);
      throw e;
    }
    return override;
  }

  //////////////////////////////////////////////////////////////////
  // Build
  //////////////////////////////////////////////////////////////////

  void build(Duration maxDuration, Context cx)
  {
    log.finest("build - inside build start");
    // Two columns per row, a label and then its editor.
    BGridPane pane = new BGridPane(2);
    pane.setColumnGap(10);

    // value
    BValue value = (BValue)override.get("value");
    log.log(Level.FINEST, "current value is: [" + value + "]");
    valField = null;
    // Boolean overrides and overrides without a value get no value row at all.
    if (value != null && !(override instanceof BBooleanOverride))
    {
      valField = makeFor(value);
      if (override instanceof BBooleanOverride) valField.setEnabled(false);
      pane.add(null, new BLabel(lex.getText("override.value")));
      // with a context whose facets set isMultiline to true, show a multiline text pane instead of the value field
      if(cx != null) {
        // The text pane is created for any non-null context, but it is added to the grid only in
        // the multiline case.
        newValueFieldTopMenu = new BTextEditorPane();
        newValueFieldTopMenu.setVisibleColumns(20);
        newValueFieldTopMenu.setVisibleRows(3);
        newValueFieldTopMenu.setText(value.toString());
        // A missing facet becomes the string "null", which falls through to valField.
        if(String.valueOf(getCurrentContext().getFacets().get("isMultiline")).contentEquals("true")) {
          pane.add(null, newValueFieldTopMenu);
        } else {
          pane.add(null, valField);
        }
      } else {
        // without a context, show the value field
        pane.add(null, valField);
      }
      // Edits in the value editor mark this editor modified, and its actionPerformed is passed on.
      linkTo(null, valField, pluginModified, setModified);
      linkTo(null, valField, actionPerformed, actionPerformed);
    }

    // duration
    long maxMillis = maxDuration.millis;
    boolean maxDurationAdded = false;
    durMode = new BListDropDown();
    for (int i=0; i < durations.length; i++)
    {
      // With a permanent maximum (0 ms), every preset is listed, including perm and custom.
      // Otherwise only positive presets up to the maximum are listed. For example, a 30-minute
      // maximum gives min1, min15 and min30.
      if (maxMillis == 0L || (durations[i].millis > 0L && durations[i].millis <= maxMillis))
      {
        durMode.getList().addItem(durations[i]);
        if (!maxDurationAdded)
          maxDurationAdded = maxDuration == durations[i];
      }
    }
    // add in the maxDuration, if not already added
    if (!maxDurationAdded)
    {
      // A maximum that is not a preset gets its own entry, labelled custom, at the end of the
      // list.
      durMode.getList().addItem(maxDuration);
    }
    else if (maxMillis > 0L)
    {
      // allow "custom" only if its a finite max duration
      durMode.getList().addItem(custom);
    }
    durMode.setSelectedItem(maxDuration);
    linkTo(durMode, BListDropDown.listActionPerformed, setModified);
    linkTo(durMode, BListDropDown.listActionPerformed, listChanged);

    // note: when max permanent duration, use default editor duration facets
    if (maxMillis > 0L)
    {
      // Limits the time editor to between 1 ms and the maximum.
      durationEditorFacets = BFacets.make("min", BRelTime.make(1),
              "max", BRelTime.make(maxMillis),
              "showMilliseconds", BBoolean.TRUE);
    }
    durField = makeFor(BRelTime.DEFAULT, durationEditorFacets);
    // Loads the selected maximum into durField and sets whether it is locked, before the links
    // below are made.
    doListChanged();
    linkTo(null, durField, pluginModified, setModified);
    linkTo(null, durField, actionPerformed, actionPerformed);

    // add to pane
    BGridPane durPane = new BGridPane(2);
    durPane.add(null, durMode);
    durPane.add(null, durField);
    pane.add(null, new BLabel(lex.getText("override.duration")));
    pane.add(null, durPane);

    // set content
    setContent(pane);

    // update readonly
    if (isReadonly())
    {
      // The widgets did not exist when readonly may have been set, so the state is applied here as
      // well.
      if (valField != null) valField.setReadonly(true);
      if (durMode != null) durMode.setEnabled(false);
      if (durField != null) durField.setReadonly(true);
    }
    log.finest("build - inside build end");
  }

  /**
   * Loads the selected entry's millis into durField. It locks the field for presets and unlocks it
   * for custom or a non-preset maximum. For example, picking custom loads 0 ms and leaves the
   * field editable.
   */
  public void doListChanged()
  {
    Duration d = (Duration)durMode.getSelectedItem();
    durField.loadValue(BRelTime.make(d.millis), durationEditorFacets);
    boolean readonly = false;
    for (int i=0; i < durations.length; i++)
    {
      if (durations[i] != custom && d == durations[i])
      {
        readonly = true;
        break;
      }
    }
    durField.setReadonly(readonly);
  }

  ////////////////////////////////////////////////////////////////
  // Duration
  ////////////////////////////////////////////////////////////////

  static Duration computeMaxDuration(BRelTime maxDuration)
  {
    // Returns the shared preset object, so that the identity checks in build and doListChanged
    // work.
    long millis = maxDuration.getMillis();
    for (int i=0; i < durations.length; i++)
    {
      if (millis == durations[i].millis) return durations[i];
    }
    // A separate instance from custom, so it never equals that constant even though the labels
    // match.
    return new Duration("override.custom", millis);
  }

  /**
   * A drop-down entry whose toString gives the lexicon label that is shown.
   */
  static class Duration
  {
    Duration(String key, long millis)
    {
      this.string = lex.getText(key);
      this.millis = millis;
    }
    public String toString() {return string;}
    String string;
    long millis;
  }

  static final Lexicon lex = Lexicon.make("control");
  static final Duration perm   = new Duration("override.perm", 0);
  static final Duration min1   = new Duration("override.min1", 60 * 1000);
  static final Duration min15  = new Duration("override.min15", 15 * 60 * 1000);
  static final Duration min30  = new Duration("override.min30", 30 * 60 * 1000);
  static final Duration hour1  = new Duration("override.hour1", 60 * 60 * 1000);
  static final Duration hour2  = new Duration("override.hour2", 2 * 60 * 60 * 1000);
  static final Duration hour3  = new Duration("override.hour3", 3 * 60 * 60 * 1000);
  /**
   * Both perm and custom hold 0 ms and are told apart only by identity.
   */
  static final Duration custom = new Duration("override.custom", 0);
  /**
   * Order here is the order of the drop-down.
   */
  static final Duration[] durations =
          { perm, min1, min15, min30, hour1, hour2, hour3, custom };

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////
  // whether the UI has already been built
  boolean init;
  BOverride override;
  /**
   * The default facets with a minimum of 0, which stay in use when the maximum is permanent.
   */
  Context durationEditorFacets =
          BFacets.make("min", BRelTime.make(0), "showMilliseconds", BBoolean.TRUE);
  BWbFieldEditor valField;
  BTextEditorPane newValueFieldTopMenu;
  BListDropDown durMode;
  BWbFieldEditor durField;

  protected static final Logger log = Logger.getLogger("electronicSignature:CustomOverrideFE");
}
