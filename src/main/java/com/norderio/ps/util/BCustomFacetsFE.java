/*
 * Shows a facets value as a one-line label, with an edit button that opens the facets dialog and a
 * history button listing earlier saved values. Loading, editing and choosing a history entry all
 * pass through loadValue, which refreshes the label; the last two also mark the editor modified.
 * Each save records the encoded facets in the history. getAgents puts this module's facets editor
 * first.
 */
package com.norderio.ps.util;

import com.tridium.workbench.fieldeditors.facets.BFacetsEditor;
import com.tridium.workbench.fieldeditors.facets.BFacetsFE;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.agent.AgentList;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.options.BMruButton;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.util.Lexicon;

public class BCustomFacetsFE extends BFacetsFE {

	private static final Lexicon LEX = Lexicon.make(BCustomFacetsFE.class);

	public static final Type TYPE = Sys.loadType(BCustomFacetsFE.class);

	private BFacets facets;
	private BLabel label;

	/**
	 * The MruController below turns stored strings back into facets for display and selection.
	 */
	private BMruButton history = new BMruButton(LEX.getText("custom.facet.button"));

	@Override
	public Type getType() {
		return TYPE;
	}

	/**
	 * Default Constructor
	 */
	public BCustomFacetsFE() {
		history.setMruController(new MruController());
		history.setButtonStyle(BButtonStyle.toolBar);

		eSignPane = new BEdgePane();

		BFlowPane pane = new BFlowPane();
		// label is reassigned below, so only the second label, placed after the history button,
		// receives the text in doLoadValue.
		pane.add(null, label = new BLabel());
		pane.add(null, getEditButton());

		pane.add(null, history);

		pane.add(null, label = new BLabel());

		eSignPane.setTop(new BLabel(LEX.getText("custom.test.label")));
		eSignPane.setCenter(pane);

		setContent(eSignPane);
	}

	BEdgePane eSignPane;
	BBorderPane topPane;

	/**
	 * Only the history button is disabled; the edit dialog still opens, but in readonly mode
	 * because isReadonly is passed to it.
	 */
	protected void doSetReadonly(boolean readonly) {
		history.setEnabled(!readonly);
	}

	protected void doLoadValue(BObject facetsValue, Context cx) {
		facets = (BFacets) facetsValue;
		// The display string is built with a copy of the facets lacking "radix" passed as its
		// context.
		BFacets temporaryFacets = BFacets.makeRemove(facets, "radix");
		String facetsString = facets.toString(temporaryFacets);
		log.finest("doLoadValue - facet string [" + facetsString + "]");
		// Example: an 80-character string shows its first 50 characters plus "...", 53 in all; a
		// string of exactly 50 is shown whole.
		if (facetsString.length() > MAX_LENGTH) {
			label.setText(facetsString.substring(0, MAX_LENGTH) + "...");
		} else {
			label.setText(facetsString);
		}
	}

	private static final int MAX_LENGTH = 50;

	protected BObject doSaveValue(BObject facetsValue, Context cx) throws Exception {
		try {
			// A history failure is logged and does not stop the save, which returns the loaded
			// facets, not the argument.
			history.getMruOptions().save(facets.encodeToString());
		} catch (Exception e) {
			log.log(Level.SEVERE, "doSaveValue - Exception in doSaveValue:", e);
			e.printStackTrace();
		}
		return facets;
	}

	public void doEditPressed() {
		try {
			BFacets editedFacets = BFacetsEditor.open(this, facets, isReadonly());
			// A null result leaves both the value and the modified state unchanged.
			if (editedFacets != null) {
				loadValue(editedFacets, getCurrentContext());
				setModified();
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, "doEditPressed - Exception in doEditPressed:", e);
			BDialog.error(this, LEX.getText("custom.error.message"), LEX.getText("custom.error.message"), e);
		}
	}

	@Override
	public AgentList getAgents(Context cx) {
		AgentList agentlist = super.getAgents(cx);
		// The agent id is this module's name followed by ":FacetsFE".
		agentlist.toTop(Sys.getModuleForClass(getClass()).getModuleName() + ":FacetsFE");
		return agentlist;
	}

	class MruController extends BMruButton.MruController {

		public String toDisplayString(String value) {
			try {
				// Stored strings are in encoded form; one that fails to parse is shown raw.
				return BFacets.make(value).toString((Context) null);
			} catch (Exception e) {
				log.log(Level.SEVERE, "toDisplayString - Exception in toDisplayString:", e);
				e.printStackTrace();
				return value;
			}
		}

		public void select(String value) {
			try {
				// Choosing a history entry replaces the value as an edit would.
				BCustomFacetsFE.this.loadValue(BFacets.make(value), BCustomFacetsFE.this.getCurrentContext());
				BCustomFacetsFE.this.setModified();
			} catch (Exception e) {
				log.log(Level.SEVERE, "select - Exception in select:", e);
				e.printStackTrace();
			}
		}

	}

	protected static final Logger log = Logger.getLogger("electronicSignature:CustomFacetsFE");
}
