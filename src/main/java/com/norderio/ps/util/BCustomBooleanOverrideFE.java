/*
 * Edits the duration of a BOverride through a drop-down of preset durations beside a relative-time
 * field. The first load builds the widgets once, sized by the override's maximum duration. It then
 * selects the preset that equals the current duration, or the custom entry when none does.
 * Choosing an entry fires listChanged, which loads that entry's time into the field and locks the
 * field for presets. Saving writes the field's time back into the loaded override. Duration
 * entries are compared by identity, so the shared static presets are what the lists and checks
 * rely on.
 */
package com.norderio.ps.util;

import javax.baja.control.util.BOverride;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Field editor for the duration of an override.
 */
@NiagaraType
@NiagaraAction(name = "listChanged")
public class BCustomBooleanOverrideFE extends BWbFieldEditor {

	/**
	 * Both widgets stay null until the first load builds them, so each is guarded; build applies
	 * the readonly state again once they exist.
	 */
	protected void doSetReadonly(boolean readonly) {
		if (durMode != null)
			durMode.setEnabled(!readonly);
		if (durField != null)
			durField.setReadonly(readonly);

	}

	protected void doLoadValue(BObject value, Context cx) {
		override = (BOverride) value;
		// A zero max maps to the permanent preset, which lifts every limit in build.
		Duration maxDuration = computeMaxDuration(override.getMaxOverrideDuration());
		// init is only set here, so later loads reuse the widgets and the range chosen from the
		// first override's max.
		if (!init) {
			init = true;
			build(maxDuration);
		}
		// Preselecting the max leaves it selected for a zero duration, since the search below runs
		// only for non-zero durations and so never matches the zero-millis permanent preset.
		durMode.setSelectedItem(maxDuration);
		long m = override.getDuration().getMillis();
		if (m != 0L) {
			boolean found = false;
			// Matching is by millis against every preset except custom; for example, 900000 ms
			// selects min15 and locks the field.
			for (int i = 0; i < durations.length; i++)
				if (durations[i] != custom && m == durations[i].millis) {
					durMode.setSelectedItem(durations[i]);
					durField.loadValue(override.getDuration(), durationEditorFacets);
					durField.setReadonly(true);
					found = true;
					break;
				}

			if (!found) {
				// The duration matches no preset, so custom is selected and the field is left
				// editable. Where custom is not listed, the max (no preset, shown as custom) stands
				// in its place.
				try {
					durMode.setSelectedItem(durMode.getList().indexOfItem(custom) >= 0 ? custom : maxDuration);
				}

				catch (Exception e) {
					// If the list lookup throws, custom is selected regardless.
					durMode.setSelectedItem(custom);
				}
				durField.loadValue(override.getDuration(), durationEditorFacets);
				durField.setReadonly(false);
			}
		}
	}

	/**
	 * The loaded override itself is changed and returned; no copy is made.
	 */
	protected BObject doSaveValue(BObject value, Context cx) throws Exception {
		override.setDuration((BRelTime) durField.saveValue());
		return override;
	}

	/**
	 * Create the UI from scratch.
	 */
	void build(Duration maxDuration) {
		BGridPane pane = new BGridPane(2);
		pane.setColumnGap(10);

		// Example: a one hour max lists min1, min15, min30 and hour1, then custom. A 45-minute max
		// matches no preset, so min1, min15 and min30 are listed, and the 45-minute entry with the
		// custom label is appended in place of custom.
		long maxMillis = maxDuration.millis;
		boolean maxDurationAdded = false;

		durMode = new BListDropDown();

		for (int i = 0; i < durations.length; i++) {
			// With a zero max every entry is kept, permanent and custom included; otherwise the
			// zero-millis permanent and custom entries fail the first test.
			if (maxMillis == 0L || (durations[i].millis > 0L && durations[i].millis <= maxMillis)) {
				durMode.getList().addItem(durations[i]);
				if (!maxDurationAdded)
					maxDurationAdded = maxDuration == durations[i];
			}
		}

		// With a zero max the permanent preset was itself matched, so neither branch adds
		// anything.
		if (!maxDurationAdded)
			durMode.getList().addItem(maxDuration);
		else if (maxMillis > 0L)
			durMode.getList().addItem(custom);

		durMode.setSelectedItem(maxDuration);

		// Each selection marks the editor modified and invokes the listChanged action, which
		// Niagara dispatches to doListChanged.
		linkTo(durMode, BListDropDown.listActionPerformed, setModified);
		linkTo(durMode, BListDropDown.listActionPerformed, listChanged);

		// A positive max narrows the constructor's facets, whose minimum is zero, to a range of 1
		// ms up to the max.
		if (maxMillis > 0L)
			durationEditorFacets = BFacets.make("min", BRelTime.make(1L), "max", BRelTime.make(maxMillis),
					"showMilliseconds", BBoolean.TRUE);

		durField = makeFor(BRelTime.DEFAULT, durationEditorFacets);

		doListChanged();

		linkTo(null, durField, pluginModified, setModified);
		linkTo(null, durField, actionPerformed, actionPerformed);

		BGridPane durPane = new BGridPane(2);
		durPane.add(null, durMode);
		durPane.add(null, durField);

		pane.add(null, new BLabel(lex.getText("override.duration")));
		pane.add(null, durPane);

		setContent(pane);

		// doSetReadonly may have run before the widgets existed, so the readonly state is applied
		// here.
		if (isReadonly()) {
			if (durMode != null)
				durMode.setEnabled(false);
			if (durField != null)
				durField.setReadonly(true);
		}
	}

	/**
	 * The drop down list has changed.
	 */
	public void doListChanged() {
		// The entry may be a static preset or the non-preset max made by computeMaxDuration; the
		// latter is not in durations, so it stays editable.
		Duration d = (Duration) durMode.getSelectedItem();
		durField.loadValue(BRelTime.make(d.millis), durationEditorFacets);
		boolean readonly = false;
		for (int i = 0; i < durations.length; i++)
			if ((durations[i] != custom) && (d == durations[i])) {
				readonly = true;
				break;
			}
		durField.setReadonly(readonly);// preset durations are fixed; only a custom duration can be edited
	}

	/*
	 * compute max duration
	 */
	static Duration computeMaxDuration(BRelTime maxDuration) {
		// Zero millis returns perm, because perm comes before custom in durations.
		long millis = maxDuration.getMillis();
		for (int i = 0; i < durations.length; i++)
			if (millis == durations[i].millis)
				return durations[i];
		// A max that matches no preset gets a new entry with the custom label but carrying the max
		// millis.
		return new Duration("override.custom", millis);
	}

	/*
	 * Duration
	 */
	static class Duration {
		/**
		 * The label is looked up once in the control lexicon; toString gives the drop-down its
		 * display text.
		 */
		Duration(String key, long millis) {
			string = lex.getText(key);
			this.millis = millis;
		}

		public String toString() {
			return string;
		}

		String string;
		long millis;
	}

	static final Lexicon lex = Lexicon.make("control");

	static final Duration perm = new Duration("override.perm", 0L);
	static final Duration min1 = new Duration("override.min1", 60 * 1000);
	static final Duration min15 = new Duration("override.min15", 15 * 60 * 1000);
	static final Duration min30 = new Duration("override.min30", 30 * 60 * 1000);
	static final Duration hour1 = new Duration("override.hour1", 60 * 60 * 1000);
	static final Duration hour2 = new Duration("override.hour2", 2 * 60 * 60 * 1000);
	static final Duration hour3 = new Duration("override.hour3", 3 * 60 * 60 * 1000);
	/**
	 * Custom holds zero millis, so selecting it starts the field at zero until edited.
	 */
	static final Duration custom = new Duration("override.custom", 0L);
	static final Duration durations[] = { perm, min1, min15, min30, hour1, hour2, hour3, custom };
	boolean init;
	BOverride override;
	Context durationEditorFacets;
	BListDropDown durMode;
	BWbFieldEditor durField;

	public BCustomBooleanOverrideFE() {
		durationEditorFacets = BFacets.make("min", BRelTime.make(0L), "showMilliseconds", BBoolean.TRUE);
	}

	public static final Action listChanged = newAction(0, null);


	@Override
	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BCustomBooleanOverrideFE.class);

	public void listChanged() {
		invoke(listChanged, null, null);
	}
}
