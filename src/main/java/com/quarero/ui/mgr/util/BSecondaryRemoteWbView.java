/*
 * Presents a workbench view on a secondary remote authentication component that lists signature
 * requests waiting for a second approver and lets the user approve or reject each one. Loading the
 * value builds four parts: a count header, a time range editor, two checkboxes and one block per
 * request. Each request block holds a details grid, an approve/reject split pane and a rule line.
 * The buttons carry handles and the request name as dynamic slots. Their actions use these slots
 * to find the target point, open a field editor dialog and invoke the point's action with an
 * edited copy of the request. The filter, the processed-requests checkbox, the time range editor
 * and the periodic auto refresh all rebuild the list through filterRequest, which shares the
 * counters, the request list and the processed-request flag with the other actions.
 */
package com.quarero.ui.mgr.util;

import com.quarero.model.config.BRemoteRequestParameter;
import com.quarero.model.config.BSecondaryRemoteAuthentication;
import com.tridium.bql.util.BDynamicTimeRange;
import com.tridium.data.BToDataTable;
import com.tridium.fox.sys.BFoxSession;
import com.tridium.nd.BNiagaraNetwork;
import com.tridium.nd.BNiagaraStation;
import com.tridium.workbench.fieldeditors.BDynamicTimeRangeFE;
import com.norderio.ps.model.BSecuredBooleanPoint;
import com.norderio.ps.model.BSecuredBooleanWritable;
import com.norderio.ps.model.BSecuredEnumPoint;
import com.norderio.ps.model.BSecuredEnumWritable;
import com.norderio.ps.model.BSecuredNumericPoint;
import com.norderio.ps.model.BSecuredNumericWritable;
import com.norderio.ps.model.BSecuredStringPoint;
import com.norderio.ps.model.BSecuredStringWritable;
import com.norderio.ps.model.parameters.BSecureActiveInactive;
import com.norderio.ps.model.parameters.BSecureAuto;
import com.norderio.ps.model.parameters.BSecureBoolean;
import com.norderio.ps.model.parameters.BSecureBooleanOverride;
import com.norderio.ps.model.parameters.BSecureDouble;
import com.norderio.ps.model.parameters.BSecureEnum;
import com.norderio.ps.model.parameters.BSecureEnumOverride;
import com.norderio.ps.model.parameters.BSecureNumericOverride;
import com.norderio.ps.model.parameters.BSecureString;
import com.norderio.ps.model.parameters.BSecureStringOverride;
import com.norderio.ps.util.BSecureActiveInactiveFE;
import com.norderio.ps.util.BSecureAutoFE;
import com.norderio.ps.util.BSecureBooleanFE;
import com.norderio.ps.util.BSecureBooleanOverrideFE;
import com.norderio.ps.util.BSecureDoubeFE;
import com.norderio.ps.util.BSecureEnumFE;
import com.norderio.ps.util.BSecureEnumOverrideFE;
import com.norderio.ps.util.BSecureNumericOverrideFE;
import com.norderio.ps.util.BSecureStringFE;
import com.norderio.ps.util.BSecureStringOverrideFE;
import com.norderio.ps.util.BUIUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.baja.collection.BITable;
import javax.baja.collection.BInMemoryTable;
import javax.baja.control.BControlPoint;
import javax.baja.control.util.BOverride;
import javax.baja.data.BIDataTable;
import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;
import javax.baja.gx.BInsets;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BDropDown;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.user.BUser;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.view.BWbView;

/**
 * Attaches the view as an agent on the secondary remote authentication type. A user needs the
 * listed required permissions to open it.
 */
@NiagaraType(agent = @AgentOn(types = { "electronicSignature:SecondaryRemoteAuthentication" }, requiredPermissions = "ri"))
@NiagaraActions({
		// Each action declared here has a static Action slot and an invoking method below. The
		// widget links and timers call these invoking methods, so the work runs through the
		// component action mechanism and lands in the matching do method.
		@NiagaraAction(name = "filterRequest"), //
		@NiagaraAction(name = "rejectRemoteSecondaryRequest", parameterType = "BWidgetEvent", defaultValue = "new BWidgetEvent()", flags = 256), //
		@NiagaraAction(name = "approveRemoteSecondaryRequest", parameterType = "BWidgetEvent", defaultValue = "new BWidgetEvent()", flags = 256), //
		@NiagaraAction(name = "autoRefreshSettingChange", flags = 256), //
		@NiagaraAction(name = "handleProcessedRequests"), @NiagaraAction(name = "checkAutoRefreshForRequest") //

})

public class BSecondaryRemoteWbView extends BWbView {

	/*-
	 +---------------+
	 | filterRequest |
	 +---------------+*/

	/** Slot for the {@code filterRequest} action. */
	public static final Action filterRequest = newAction(0, null);

	/**
	 * Invoke the {@code filterRequest} action.
	 *
	 * @see #filterRequest
	 */
	public void filterRequest() {
		// Runs doFilterRequest through the action slot. The approve and reject timers,
		// doHandleProcessedRequests and doCheckAutoRefreshForRequest all reload the list this way.
		invoke(filterRequest, null, null);
	}

	/*-
	 +--------------------------------+
	 | rejectRemoteSecondaryRequest |
	 +--------------------------------+*/

	/** Slot for the {@code rejectRemoteSecondaryRequest} action. */
	public static final Action rejectRemoteSecondaryRequest = newAction(256,
			new BWidgetEvent(), null);

	/**
	 * Invoke the {@code rejectRemoteSecondaryRequest} action.
	 *
	 * @see #rejectRemoteSecondaryRequest
	 */
	public void rejectRemoteSecondaryRequest(BWidgetEvent parameter) {
		// The event must come from a reject button built in makeRequestDetailsGrid, because the
		// handler reads the handle, type spec and request name slots placed on that button.
		invoke(rejectRemoteSecondaryRequest, parameter, null);
	}

	/*-
	 +---------------------------------+
	 | approveRemoteSecondaryRequest |
	 +---------------------------------+*/

	/** Slot for the {@code approveRemoteSecondaryRequest} action. */
	public static final Action approveRemoteSecondaryRequest = newAction(256,
			new BWidgetEvent(), null);

	/**
	 * Invoke the {@code approveRemoteSecondaryRequest} action.
	 *
	 * @see #approveRemoteSecondaryRequest
	 */
	public void approveRemoteSecondaryRequest(BWidgetEvent parameter) {
		// The event must come from an approve button built in makeRequestDetailsGrid, because the
		// handler reads the dynamic slots that method adds to the button.
		invoke(approveRemoteSecondaryRequest, parameter, null);
	}

	/*-
	 +--------------------------------+
	 | autoRefreshSettingChange |
	 +--------------------------------+*/

	/** Slot for the {@code autoRefreshSettingChange} action. */
	public static final Action autoRefreshSettingChange = newAction(256, null);

	/**
	 * Invoke the {@code autoRefreshSettingChange} action.
	 *
	 * @see #autoRefreshSettingChange
	 */
	public void autoRefreshSettingChange() {
		// Fired by the link on the auto refresh checkbox. The handler schedules or cancels the
		// periodic check according to the checkbox state at that moment.
		invoke(autoRefreshSettingChange, null, null);
	}

	/*-
	 +-------------------------------+
	 | handleProcessedRequests |
	 +-------------------------------+*/

	/** Slot for the {@code handleProcessedRequests} action. */
	public static final Action handleProcessedRequests = newAction(0, null);

	/**
	 * Invoke the {@code handleProcessedRequests} action.
	 *
	 * @see #handleProcessedRequests
	 */
	public void handleProcessedRequests() {
		// Linked to both the processed-requests checkbox and the time range editor's modified
		// topic, so either change reloads the list.
		invoke(handleProcessedRequests, null, null);
	}

	// Invoked periodically by the clock ticket that doAutoRefreshSettingChange creates while auto
	// refresh is checked.
	public static final Action checkAutoRefreshForRequest = newAction(0, null);

	public void checkAutoRefreshForRequest() {
		invoke(checkAutoRefreshForRequest, null, null);
	}

//////////////////////////////////////////////////////////////////
	// Type
	//////////////////////////////////////////////////////////////////

	@Override
	public Type getType() {
		return TYPE;
	}

	// Type used by getType. The Niagara annotations on the class define the agent and the actions
	// attached to it.
	public static final Type TYPE = Sys.loadType(BSecondaryRemoteWbView.class);

	// UI | View
	BScrollPane pane;

	BDropDown stationDropDown;

	// Single-column root layout. doFilterRequest removes requestDetailsGrid from it and adds a new
	// grid; because the old grid was the last child, the new one takes the same place.
	BGridPane mainGrid;

	// Holds the two count labels. When some stations cannot be reached it also holds two labels
	// stored under the slot names downJacesLableMessage and downJacesLabel, and doFilterRequest
	// checks the second name to decide whether to reuse them.
	BGridPane requestCountGrid;

	// Updated in place by the approve and reject handlers, so the counts change before the delayed
	// reload rebuilds them.
	BLabel pendingCountLable;
	BLabel approvedRejectCountLable;
	BLabel downJacesLable;
	BLabel downJacesLableMessage;
	// Receives three children per shown request, in fixed order: details grid, button split pane,
	// rule line. The approve and reject handlers find the details grid as the child just before
	// the split pane, so this order must stay.
	BGridPane requestDetailsGrid;
	// Its saved value sets the range of the query and the per-request time test in
	// getGridOfComponent.
	BDynamicTimeRangeFE timeRangeEd;
	// Result of the last getRemoteRequests call. The buttons look up their request in it by name,
	// so it must still hold the child the buttons were built from.
	BComponent requestList;
	// Text from the downJaces slot of the last result, or empty when that slot is absent.
	// Non-empty text makes the view show the unreachable-station labels.
	String downJaces;
	// Set from the loaded value. It serves the queries, the permission check, the refresh interval
	// and the fallback login name.
	BSecondaryRemoteAuthentication remoteAuthentication;
	BGridPane timeRangeGrid;
	BGridPane checkBoxGrid;
	BCheckBox autoRefresh;

	// Rebuilt from zero by each load and each filter, then adjusted by one on each approval or
	// rejection so the header shows the change at once. The handlers never take pendingCount below
	// zero.
	int approvedCount = 0;
	int rejectCount = 0;
	int pendingCount = 0;
	// Child count seen by the auto refresh poll that last reloaded. It starts at zero and
	// doLoadValue does not reset it, so the first poll that finds any requests triggers a reload.
	int oldSize = 0;

	// These label fields are overwritten for each request in makeRequestDetailsGrid. Only the
	// widgets already added to the grids keep each request's labels.
	BLabel pointValueLable;
	BLabel requestValueLable;
	BLabel actionLable;
	BLabel stampLable;
	BLabel timeLable;
	BLabel reasonActionLable;
	BLabel primaryAuthenticatorLable;
	BLabel jaceNameLable;
	BGridPane grid2;
	// grid1 pairs the detail column grid2 with the bold status label. The status label is its only
	// BLabel child, which is what the approve and reject handlers rewrite.
	BGridPane grid1;
	BSplitPane buttonsSplitPane;
	BLabel pendingRequestLable;
	BLabel rejectedLable;

	// This ticket will be used for auto refresh in this view
	Clock.Ticket autoRefreshTicket = null;

	// Its selected state is copied into showProcesssedRequest by doHandleProcessedRequests.
	BCheckBox showProcessedRequests;

//////////////////////////////////////////////////////////////////
	// Methods
	//////////////////////////////////////////////////////////////////

	public void doApproveRemoteSecondaryRequest(BWidgetEvent parameter) {
		// Acts only when the event comes from a button, since the handler reads the dynamic slots
		// that makeRequestDetailsGrid added to it.
		if (parameter.getWidget() instanceof BButton) {
			BButton btnApprove = (BButton) parameter.getWidget();
			// The split pane holding both buttons of this request. Its generated slot name is used
			// below to find the matching details grid.
			BWidget buttonPane = (BWidget) btnApprove.getParent();
			BComponent comp = null;
			// A remote request's button carries the handle of the local proxy point, and that
			// handle is used in place of the request's own componentHandle. Either handle is
			// resolved under the station of the session that hosts the viewed component.
			if (btnApprove.getSlot("proxyComponentHandle") != null) {
				comp = (BComponent) BOrd
						.make(BOrd.toSession(getCurrentValue()).getNavOrd().toString() + "|station:|h:"
								+ btnApprove.get("proxyComponentHandle").toString())
						.get();
			} else {
				comp = (BComponent) BOrd
						.make(BOrd.toSession(getCurrentValue()).getNavOrd().toString() + "|station:|h:"
								+ btnApprove.get("componentHandle").toString())
						.get();

			}
			// Loads and leases the point only when it has no subscription, so its slots and
			// actions are present for the invoke below.
			if (!comp.isSubscribed()) {
				comp.loadSlots();
				comp.lease();
			}
			// The request's type spec picks the field editor from the map filled in the
			// constructor. For example, a BSecureBoolean request gets a BSecureBooleanFE.
			Type fieldEditorType = parameterFieldeditorTypeHashMap.get(btnApprove.get("componentTypeSpec").toString());
			BWbFieldEditor compWidget = (BWbFieldEditor) fieldEditorType.getInstance();

			BComponent parentComponet = this.remoteAuthentication;
			parentComponet.lease();
			parentComponet.loadSlots();

			// The request is found in requestList by the name stored on the button and
			// deep-copied, so the dialog edits the copy and the listed request is left as it was.
			BComponent component = (BComponent) requestList.get(btnApprove.get("FeComponentName").toString());
			BComponent parameterForAction = (BComponent) component.newCopy(true);
			parameterForAction.lease();
			parameterForAction.loadSlots();
			// isRejected is added when missing and set to false otherwise, which marks the copy as
			// an approval.
			if (parameterForAction.get("isRejected") == null) {
				parameterForAction.add("isRejected", BBoolean.make(false));
			} else {
				parameterForAction.set("isRejected", BBoolean.make(false));
			}
			// Facets of the point's action slot are tagged with IsRemoteRequest and layered over
			// the copy's secureSlotFacets. Secured point types supply their own action facets. The
			// same tagged facets form the editor's context.
			BFacets facets = getSlotFacetsForSecurePoints(comp, comp.getSlot(parameterForAction.get("actionName").toString()));
			facets = BFacets.make(facets, "IsRemoteRequest", BBoolean.TRUE);
			BFacets secureFacets = (BFacets) parameterForAction.get("secureSlotFacets");
			secureFacets = BFacets.make(secureFacets, facets);
			parameterForAction.set("secureSlotFacets", secureFacets);

			// The context carries no user, only the facets for the editor.
			BasicContext context = new BasicContext((BUser) null, facets);
			compWidget.loadValue(parameterForAction, context);

			// Blocks until the dialog closes. The editor shows the copy loaded above.
			int result = BDialog.open(this, LEX.getText("sec.authentication.title"),
					new BBorderPane(compWidget, 4, 6, 4, 6), BDialog.OK_CANCEL);

			// Only OK goes ahead. Any other result leaves the request unchanged.
			if (result == BDialog.OK) {
				try {

					// saveValue returns the edited request, which replaces the copy. The flags set
					// next mark it processed, valid, approved and no longer pending before it
					// reaches the point's action.
					parentComponet.lease();
					parameterForAction.loadSlots();
					parameterForAction = (BComponent) compWidget.saveValue();
					log.log(Level.INFO, "doApproveRemoteSecondaryRequest - check for point Subscription"
							+ parentComponet.isSubscribed() + "");
					parameterForAction.set("processSecondary", BBoolean.TRUE);
					parameterForAction.set("isValidUser", BBoolean.TRUE);
					parameterForAction.set("isSecondaryApproved", BBoolean.TRUE);
					parameterForAction.set("isPending", BBoolean.FALSE);
					// Invokes the action named by the request on the resolved point, passing the
					// edited request as the argument.
					comp.invoke(comp.getAction(parameterForAction.get("actionName").toString()), parameterForAction);
					log.log(Level.INFO,
							"doApproveRemoteSecondaryRequest - check for point isPending Property" + parameterForAction
									.get("isPending") + "");
					// isPending was set to BBoolean.FALSE just above and is compared by identity.
					// The view is therefore updated whenever the invoke returns without throwing
					// and the value is still that constant.
					if (parameterForAction.get("isPending") == BBoolean.FALSE) {
						BWidget[] widgets = buttonPane.getChildWidgets();
						for (int i = 0; i < widgets.length; i++) {
							widgets[i].setEnabled(false);
						}
						// Searches the request grid's children for the one whose name matches the
						// split pane. The child just before it is that request's grid1, whose
						// single BLabel child is the status label; it is rewritten to name the
						// approving manager.
						BWidget[] widgetsInRequestDetailsGrid = btnApprove.getParentWidget().getParentWidget()
								.getChildWidgets();
						for (int i = 0; i < widgetsInRequestDetailsGrid.length; i++) {
							if (widgetsInRequestDetailsGrid[i].getName().equalsIgnoreCase(buttonPane.getName())) {
								BWidget[] childWidgets = widgetsInRequestDetailsGrid[i - 1].getChildWidgets();
								for (int j = 0; j < childWidgets.length; j++) {
									if (childWidgets[j] instanceof BLabel) {
										((BLabel) childWidgets[j]).setText(
												LEX.getText("request.approvedBy.label") + " " + parameterForAction.get("manager"));
										((BLabel) childWidgets[j]).setFont(BFont.make(BFont.DEFAULT, BFont.BOLD));
										((BLabel) childWidgets[j]).setWordWrapEnabled(true, 150);
									}
								}
							}
						}
						// Hides the split pane. The counters then move one request from pending to
						// approved.
						btnApprove.getParentWidget().setVisible(false);
						if(pendingCount>0)
							pendingCount--;
						approvedCount++;
						pendingCountLable.setText(LEX.getText("pending.request.label") + " " + pendingCount);
						approvedRejectCountLable.setText(LEX.getText("approved.request.label") + " " + approvedCount + " "
								+ LEX.getText("declined.request.label") + " " + rejectCount);
					}

					// A daemon timer reloads the list one second later through the filterRequest
					// action and cancels itself after that single run.
					Timer timer = new Timer(true);
					TimerTask task = new TimerTask() {
						public void run() {
							filterRequest();
							timer.cancel();
						}
					};
					timer.schedule(task, 1000);

				} catch (Exception ex) {
					// An exception during save, invoke or the view update is logged. The timer is
					// then never scheduled, so the list is not reloaded.
					log.log(Level.SEVERE, "doApproveRemoteSecondaryRequest - Error in doApproveRemoteSecondaryRequest", ex);
				}
			}
		}
	}

	// Adds one request block to requestDetailsGrid: the details grid, the approve/reject split
	// pane and a rule line. For a request from a remote station it first finds the local proxy
	// point and writes connection data onto the request. It returns without adding anything when
	// no proxy point is found.
	public void makeRequestDetailsGrid(BComplex component) {
		component.loadSlots();
		BComponent proxyPoint = null;
		// A remoteJace slot marks the request as coming from another station.
		if (component.getSlot("remoteJace") != null) {
			BNiagaraNetwork niagaraNetwork = (BNiagaraNetwork) BOrd
					.make(BOrd.toSession(getCurrentValue()).getNavOrd().toString() + "|station:|slot:/Drivers/NiagaraNetwork")
					.get();
			niagaraNetwork.loadSlots();
			proxyPoint = getProxyComponent((BComponent) component, niagaraNetwork);
			if (proxyPoint == null) {
				// display error and ignore
				log.log(Level.SEVERE, "Error while showing the request entry as proxy point not found.");
				return;
			}
			BComponent comp = (BComponent) component;

			// Each connection slot is added when missing and overwritten otherwise, so repeated
			// loads of the same request keep one current value.
			if (comp.getSlot("isProxyCall") == null) {
				comp.add("isProxyCall", BBoolean.make(true));
			} else {
				comp.set("isProxyCall", BBoolean.make(true));
			}
			if (comp.getSlot("pointOrdProxy") == null) {
				comp.add("pointOrdProxy", proxyPoint.getSlotPathOrd());
			} else {
				comp.set("pointOrdProxy", proxyPoint.getSlotPathOrd());
			}
			// Defaults to port 0 with fox:. For a foxs: nav ord, the four characters after foxs:
			// are taken as the port, or 4911 when they include a separator. For example,
			// foxs:5011|station: gives 5011, while foxs:|station: gives 4911.
			String portText = "0";
			String conn = "fox:";
			if (((BComponent) getCurrentValue()).getNavOrd() != null
					&& ((BComponent) getCurrentValue()).getNavOrd().toString().contains("foxs:")) {
				String ord = ((BComponent) getCurrentValue()).getNavOrd().toString();
				if (!ord.substring(ord.indexOf("foxs:") + 5, ord.indexOf("foxs:") + 9).contains("|")) {
					portText = ord.substring(ord.indexOf("foxs:") + 5, ord.indexOf("foxs:") + 9);
				} else {
					portText = "4911";
				}
				conn = "foxs:";
			}
			if (comp.getSlot("supPort") == null) {
				// parseInt needs the chosen four characters to be digits.
				comp.add("supPort", BInteger.make(Integer.parseInt(portText)));
			} else {
				comp.set("supPort", BInteger.make(Integer.parseInt(portText)));

			}
			// loginUserProxy is only ever added, never overwritten. It takes the username facet of
			// the current context, or an empty string when that facet is absent.
			if (comp.getSlot("loginUserProxy") == null) {
				comp.add("loginUserProxy", BString.make(((BFacets) this.getCurrentContext()).gets("username", "")));
			}
			// The local host address and canonical name are written onto the request on every
			// call.
			if (comp.getSlot("ip") == null) {
				comp.add("ip", BString.make(Sys.getLocalHost().getHostAddress()));
			} else {
				comp.set("ip", BString.make(Sys.getLocalHost().getHostAddress()));
			}
			if (comp.getSlot("canonicalName") == null) {
				comp.add("canonicalName", BString.make(Sys.getLocalHost().getCanonicalHostName()));
			} else {
				comp.set("canonicalName", BString.make(Sys.getLocalHost().getCanonicalHostName()));
			}
			// The connection scheme is layered onto the request's secureSlotFacets. The session
			// host and port are added as sessionDetails only when the session is a fox session.
			BFacets secureFacet = (BFacets) comp.get("secureSlotFacets");
			BISession session = BOrd.toSession(getCurrentValue());
			if (session != null && session instanceof BFoxSession) {
				BFoxSession foxSession = (BFoxSession) session;
				secureFacet = BFacets.make(secureFacet, "sessionDetails",
						BString.make(foxSession.getHost() + ":" + foxSession.getPort()));
			}
			secureFacet = BFacets.make(secureFacet, "proxyConnType", BString.make(conn));
			comp.set("secureSlotFacets", secureFacet);
		}

		// grid1 has two columns, the detail column grid2 and the status label; grid2 stacks the
		// text labels in one column.
		grid1 = new BGridPane(2);
		grid1.setRowAlign(BValign.top);
		grid2 = new BGridPane(1);
		grid2.setHalign(BHalign.left);
		timeLable = new BLabel(
				BUIUtil.formatString(LEX.getText("timeStamp.label") + component.get("requestTime").toString()));
		timeLable.setWordWrapEnabled(true, 500);
		timeLable.setHalign(BHalign.left);
		stampLable = new BLabel(
				BUIUtil.formatString(LEX.getText("point.ord.label") + component.get("pointOrd").toString() + ")"));
		stampLable.setHalign(BHalign.left);

		// Override parameters keep the point value from the time of the request in oldValue and
		// the requested value in value.
		if (component instanceof BOverride || component instanceof BSecureNumericOverride
				|| component instanceof BSecureEnumOverride || component instanceof BSecureStringOverride) {
			// for override actions point value and request value is respectively stored in
			// old Value & Value slot
			pointValueLable = new BLabel(BUIUtil
					.formatString(LEX.getText("value.atTheTimeOfRequest.label") + " " + component.get("oldValue").toString()));
			requestValueLable = new BLabel(
					BUIUtil.formatString(LEX.getText("requested.value.label") + " " + component.get("value").toString()));
		}else if(component instanceof BSecureAuto) {
			pointValueLable = new BLabel(BUIUtil
					.formatString(LEX.getText("value.atTheTimeOfRequest.label") + " " + component.get("oldValue").toString()));
			requestValueLable = new BLabel(
					BUIUtil.formatString(LEX.getText("requested.value.NA")));
		} else if (component instanceof BSecureActiveInactive) {
			StringBuilder oldValText = new StringBuilder();
			StringBuilder newValText = new StringBuilder();
			getOldAndNewValueWithTrueFalseText(component, oldValText, newValText);
			pointValueLable = new BLabel(
					BUIUtil.formatString(LEX.getText("value.atTheTimeOfRequest.label") + " " + oldValText));
			requestValueLable = new BLabel(
					BUIUtil.formatString(LEX.getText("requested.value.label") + " " + newValText));
		} else if (component instanceof BSecureBooleanOverride) {
			StringBuilder oldValText = new StringBuilder();
			StringBuilder newValText = new StringBuilder();
			getOldAndNewValueWithTrueFalseText(component, oldValText, newValText);
			pointValueLable = new BLabel(
					BUIUtil.formatString(LEX.getText("value.atTheTimeOfRequest.label") + " " + oldValText));
			requestValueLable = new BLabel(
					BUIUtil.formatString(LEX.getText("requested.value.label") + " " + newValText));
		} else if (component instanceof BSecureBoolean) {
			StringBuilder oldValText = new StringBuilder();
			StringBuilder newValText = new StringBuilder();
			getOldAndNewValueWithTrueFalseText(component, oldValText, newValText);
			pointValueLable = new BLabel(
					BUIUtil.formatString(LEX.getText("value.atTheTimeOfRequest.label") + " " + oldValText));
			requestValueLable = new BLabel(
					BUIUtil.formatString(LEX.getText("requested.value.label") + " " + newValText));
		} else {
			// Other parameters hold their values in oldValue and newValue.
			pointValueLable = new BLabel(BUIUtil
					.formatString(LEX.getText("value.atTheTimeOfRequest.label") + " " + component.get("oldValue").toString()));
			requestValueLable = new BLabel(
					BUIUtil.formatString(LEX.getText("requested.value.label") + " " + component.get("newValue").toString()));
		}
		pointValueLable.setWordWrapEnabled(true, 500);
		pointValueLable.setHalign(BHalign.left);
		requestValueLable.setWordWrapEnabled(true, 500);
		requestValueLable.setHalign(BHalign.left);
		reasonActionLable = new BLabel(
				BUIUtil.formatString(LEX.getText("reason.label") + " " + component.get("reasonForChange").toString()));
		actionLable = new BLabel(
				BUIUtil.formatString(LEX.getText("action.label") + " " + component.get("actionName").toString()));
		reasonActionLable.setWordWrapEnabled(true, 500);
		reasonActionLable.setHalign(BHalign.left);
		actionLable.setWordWrapEnabled(true, 500);
		actionLable.setHalign(BHalign.left);
		primaryAuthenticatorLable = new BLabel(BUIUtil
				.formatString(LEX.getText("prim.authenticator.label") + " " + component.get("userName").toString()));
		primaryAuthenticatorLable.setWordWrapEnabled(true, 500);
		primaryAuthenticatorLable.setHalign(BHalign.left);
		// Requests without a remoteJace slot are labelled local.
		String jaceLabel = "local";
		if (component.getSlot("remoteJace") != null) {
			jaceLabel = component.get("remoteJace").toString();
		}
		jaceNameLable = new BLabel(BUIUtil.formatString(LEX.getText("remote.station.label") + " " + jaceLabel));
		jaceNameLable.setWordWrapEnabled(true, 500);
		jaceNameLable.setHalign(BHalign.left);
		grid2.add(null, timeLable);
		grid2.add(null, stampLable);
		grid2.add(null, pointValueLable);
		grid2.add(null, requestValueLable);
		grid2.add(null, reasonActionLable);
		grid2.add(null, actionLable);

		grid2.add(null, primaryAuthenticatorLable);
		// Falls back to NA when the comments slot is missing or its text is empty.
		String primaryComments = "NA";
		if (component.get("primaryComments") != null) {
			if (component.get("primaryComments").toString().length() != 0) {
				primaryComments = component.get("primaryComments").toString();
			}
		}
		BLabel primaryAuthenticatorCommentsLable = new BLabel(
				BUIUtil.formatString(LEX.getText("prim.authenticator.comments.label") + " " + primaryComments));
		primaryAuthenticatorCommentsLable.setWordWrapEnabled(true, 500);
		primaryAuthenticatorCommentsLable.setHalign(BHalign.left);
		grid2.add(null, primaryAuthenticatorCommentsLable);

		grid2.add(null, jaceNameLable);
		// The rejection reason is shown only for a processed, unapproved request that has a
		// rejectedComments slot.
		if (Boolean.parseBoolean(component.get("processSecondary").toString())
				&& !Boolean.parseBoolean(component.get("isSecondaryApproved").toString())
				&& component.get("rejectedComments") != null) {
			rejectedLable = new BLabel(BUIUtil.formatString(
					LEX.getText("reason.forRejection.label") + " " + component.get("rejectedComments").toString()));
			rejectedLable.setWordWrapEnabled(true, 500);
			rejectedLable.setHalign(BHalign.left);
			grid2.add(null, rejectedLable);
		}

		// The status is checked in order: pending first, then processed and approved, then
		// processed and not approved.
		if (Boolean.parseBoolean(component.get("isPending").toString())) {
			pendingRequestLable = new BLabel(
					LEX.getText("request.pendingFor.label") + " " + component.get("manager").toString());
		} else if (Boolean.parseBoolean(component.get("processSecondary").toString())
				&& Boolean.parseBoolean(component.get("isSecondaryApproved").toString())) {
			pendingRequestLable = new BLabel(
					LEX.getText("request.approvedBy.label") + " " + component.get("manager").toString());
		} else if (Boolean.parseBoolean(component.get("processSecondary").toString())
				&& !Boolean.parseBoolean(component.get("isSecondaryApproved").toString())) {

			pendingRequestLable = new BLabel(
					LEX.getText("request.rejectedBy.label") + " " + component.get("manager").toString());

		}

		pendingRequestLable.setFont(BFont.make(BFont.DEFAULT, BFont.BOLD));
		pendingRequestLable.setFont(BFont.make(BFont.DEFAULT, BFont.BOLD));
		pendingRequestLable.setWordWrapEnabled(true, 150);
		grid1.add(null, grid2);
		grid1.add(null, pendingRequestLable);
		requestDetailsGrid.add(null, grid1);

		buttonsSplitPane = new BSplitPane();

		// Each button carries the proxy handle (for remote requests), the component handle, the
		// type spec, the parent handle and the request's name as dynamic slots. The linked action
		// reads them back from the event's widget.
		BButton approveButton = new BButton(LEX.getText("approve.button.label"));
		if (proxyPoint != null) {
			approveButton.add("proxyComponentHandle", BString.make(proxyPoint.getHandle().toString()));
		}
		approveButton.add("componentHandle", component.get("componentHandle"));
		approveButton.add("componentTypeSpec", BString.make(component.getType().getTypeSpec().toString()));
		approveButton.add("FeComponentParentHandle", BString.make(remoteAuthentication.getHandle().toString()));
		approveButton.add("FeComponentName", BString.make(component.getName().toString()));
		// Links the button's actionPerformed topic to the approve action, so a click runs
		// doApproveRemoteSecondaryRequest with the click event.
		linkTo("ApproveButtonLink?", approveButton, BButton.actionPerformed, approveRemoteSecondaryRequest);
		BButton rejectButton = new BButton(LEX.getText("reject.button.label"));
		if (proxyPoint != null) {
			rejectButton.add("proxyComponentHandle", BString.make(proxyPoint.getHandle().toString()));
		}
		rejectButton.add("componentHandle", component.get("componentHandle"));
		rejectButton.add("componentTypeSpec", BString.make(component.getType().getTypeSpec().toString()));
		rejectButton.add("FeComponentParentHandle", BString.make(remoteAuthentication.getHandle().toString()));
		rejectButton.add("FeComponentName", BString.make(component.getName().toString()));
		linkTo("RejectButtonLink?", rejectButton, BButton.actionPerformed, rejectRemoteSecondaryRequest);

		// The approve button sits in the first half of the split pane and the reject button in the
		// second.
		buttonsSplitPane.setWidget2(rejectButton);
		buttonsSplitPane.setWidget1(approveButton);
		requestDetailsGrid.add(null, buttonsSplitPane);
		// A label of spaces gives the border pane its width, and the one-pixel light gray bottom
		// border draws a rule under each request.
		BBorderPane hrLine = new BBorderPane();
		BLabel extra = new BLabel(BUIUtil.formatString(
				"                                                                                                                                                                                                                                                                                                                                                                                                                                                           "));
		hrLine.setLabel(extra);
		hrLine.setMargin(BInsets.make(BInsets.NULL));
		hrLine.setPadding(BInsets.make(BInsets.NULL));
		hrLine.setBorder(BBorder.make(0, 0, BBrush.NULL, 0, 0, BBrush.NULL,
				BBorder.solid.bottomWidth, 1, BBrush.makeSolid(BColor.lightGray), 0, 0, BBrush.NULL));
		// A processed request still gets its button pane, hidden and disabled, so each request
		// keeps its three-child layout.
		if (component.get("isPending") == BBoolean.FALSE) {
			approveButton.setEnabled(false);
			rejectButton.setEnabled(false);
			buttonsSplitPane.setVisible(false);

		}
		requestDetailsGrid.add(null, hrLine);


	}

	// Appends display texts for the old and new values to the given builders. true and false are
	// mapped through the trueText and falseText facets of the request, which default to "true" and
	// "false". With no secureSlotFacets both builders stay empty.
	private void getOldAndNewValueWithTrueFalseText(BComplex component, StringBuilder oldValText, StringBuilder newValText) {
		BFacets secureFacets = (BFacets) component.get("secureSlotFacets");
		if (secureFacets != null) {
			String trueText = secureFacets.gets("trueText", "true");
			String falseText = secureFacets.gets("falseText", "false");
			String oldVal = "";
			// ActiveInactive and BooleanOverride parameters keep the old value in oldValueString;
			// a plain boolean keeps it in oldValue.
			if (component instanceof BSecureActiveInactive || component instanceof BSecureBooleanOverride) {
				oldVal = component.get("oldValueString").toString();
			} else if (component instanceof BSecureBoolean) {
				oldVal = component.get("oldValue").toString();
			}
			String newVal = "";
			// BooleanOverride holds the new value in value; the other two types use newValue.
			if (component instanceof BSecureBooleanOverride) {
				newVal = component.get("value").toString();
			} else if (component instanceof BSecureActiveInactive || component instanceof BSecureBoolean) {
				newVal = component.get("newValue").toString();
			}

			// An old value other than true, false or Null adds nothing to its builder.
			if (oldVal.equalsIgnoreCase("true")) {
				oldValText.append(trueText);
			} else if (oldVal.equalsIgnoreCase("false")) {
				oldValText.append(falseText);
			} else if (oldVal.equalsIgnoreCase("Null")) {
				oldValText.append("Null");
			}
			// Any new value other than true shows the false text. For example, newValue true with
			// a trueText facet of On gives On, and every other value gives the falseText.
			if (newVal.equalsIgnoreCase("true")) {
				newValText.append(trueText);
			} else {
				newValText.append(falseText);
			}
		}
	}

	@Override
	protected void doLoadValue(BObject value, Context context) throws Exception {
		// The auto refresh checkbox is rebuilt unchecked, so a ticket from an earlier load is
		// cancelled first.
		disableAutoRefresh();
		// time range placeholder
		pane = new BScrollPane();
		mainGrid = new BGridPane(1);
		mainGrid.setValign(BValign.top);
		mainGrid.setHalign(BHalign.left);
		timeRangeGrid = new BGridPane(2);
		BLabel timeLable = new BLabel(LEX.getText("time.range.label"));
		timeRangeGrid.add(null, timeLable);
		timeRangeEd = new BDynamicTimeRangeFE();
		// The editor starts at today, which matches the range of the initial query below.
		timeRangeEd.loadValue(BDynamicTimeRange.TODAY);
		timeRangeGrid.add(null, timeRangeEd);
		// Changing the time range reruns the filter through handleProcessedRequests.
		linkTo("rangeLink?", timeRangeEd, BWbFieldEditor.setModified, handleProcessedRequests);
		checkBoxGrid = new BGridPane(2);
		checkBoxGrid.setColumnGap(10);
		autoRefresh = new BCheckBox(LEX.getText("autoRefresh.checkbox.label"));
		linkTo(null, autoRefresh, BCheckBox.actionPerformed, autoRefreshSettingChange);
		showProcessedRequests = new BCheckBox(LEX.getText("showProcessedRequests.checkbox.label"));
		showProcessedRequests.setSelected(true);
		// The flag is reset here to match the checkbox.
		this.showProcesssedRequest = true;
		checkBoxGrid.add(null, showProcessedRequests);
		this.linkTo("showProcessedRequests?", showProcessedRequests, BCheckBox.actionPerformed, handleProcessedRequests);
		checkBoxGrid.add(null, autoRefresh);
		// Request Details Placeholder
		requestDetailsGrid = new BGridPane(1);
		requestDetailsGrid.setColumnAlign(BHalign.left);
		// Load Request Details
		this.remoteAuthentication = (BSecondaryRemoteAuthentication) value;
		this.remoteAuthentication.loadSlots();

		// The query searches remote stations for today's requests, for the user name formatted
		// from the viewed component.
		BRemoteRequestParameter parameter = new BRemoteRequestParameter();
		parameter.setSearchJaces(true);
		parameter.setTimeRange(BDynamicTimeRange.TODAY);
		parameter.setUser(BFormat.format("%user()%", (BComponent) this.getCurrentValue()));
		this.requestList = this.remoteAuthentication.getRemoteRequests(parameter);
		// downJaces arrives as a slot of the result. It is read and then removed from the result.
		if (requestList.getSlot("downJaces") != null) {
			downJaces = requestList.get("downJaces").toString();
			requestList.remove("downJaces");
		} else {
			downJaces = "";
		}
		List<BComponent> list = Arrays.stream(requestList.getChildren(BComponent.class)).collect(Collectors.toList());
		approvedCount = 0;
		rejectCount = 0;
		pendingCount = 0;
		// Walks the children from last to first. Unlike getGridOfComponent, this first load
		// applies no time test and no processed filter. It counts and shows every request that is
		// remote or that the user may act on.
		for (int i = list.size() - 1; i >= 0; i--) {
			BComplex component = list.get(i);
			component.loadSlots();
			if (component.getSlot("remoteJace") != null || hasPermissions(component)) {
				if (Boolean.parseBoolean(component.get("isSecondaryApproved").toString())) {
					approvedCount++;
				} else if (!Boolean.parseBoolean(component.get("isPending").toString())) {
					rejectCount++;
				}
				if (Boolean.parseBoolean(component.get("isPending").toString())) {
					pendingCount++;
				}
				makeRequestDetailsGrid(component);
			}
		}
		// Request Count Details Placeholder
		requestCountGrid = new BGridPane(1);
		// Built after the loop so the labels show the final counts.
		pendingCountLable = new BLabel(LEX.getText("pending.request.label") + " " + pendingCount);
		pendingCountLable.setFont(BFont.make("SansSerif", 16));
		requestCountGrid.add(null, pendingCountLable);
		approvedRejectCountLable = new BLabel(LEX.getText("approved.request.label") + " " + approvedCount + " "
				+ LEX.getText("declined.request.label") + " " + rejectCount);
		approvedRejectCountLable.setFont(BFont.make("SansSerif", 16));
		requestCountGrid.add(null, approvedRejectCountLable);
		// The unreachable-station labels get fixed slot names so doFilterRequest can find and
		// reuse them.
		if (downJaces != null && downJaces.length() > 0) {
			downJacesLableMessage = new BLabel(LEX.getText("Remote.unreachable"));
			downJacesLableMessage.setFont(BFont.make("SansSerif", 12));
			requestCountGrid.add("downJacesLableMessage", downJacesLableMessage);
			downJacesLable = new BLabel(LEX.getText("down.jaces.label") + downJaces);
			downJacesLable.setFont(BFont.make("SansSerif", 16));
			requestCountGrid.add("downJacesLabel", downJacesLable);
		}

		mainGrid.add(null, requestCountGrid);
		mainGrid.add(null, timeRangeGrid);
		mainGrid.add(null, checkBoxGrid);
		BBorderPane hrLine = new BBorderPane();
		BLabel extra = new BLabel(BUIUtil.formatString(
				"                                                                                                                                                                                                                                                                                                                                                                                                                                                           "));
		hrLine.setLabel(extra);
		hrLine.setMargin(BInsets.make(BInsets.NULL));
		hrLine.setPadding(BInsets.make(BInsets.NULL));
		hrLine.setBorder(BBorder.make(0, 0, BBrush.NULL, 0, 0, BBrush.NULL,
				BBorder.solid.bottomWidth, 1, BBrush.makeSolid(BColor.lightGray), 0, 0, BBrush.NULL));
		mainGrid.add(null, hrLine);
		mainGrid.add(null, requestDetailsGrid);
		pane.setContent(mainGrid);
		setContent(pane);
	}

	/*
	 * Reloads the requests for the selected time range and refreshes the counts
	 * and the list of unreachable stations.
	 */

	public void doFilterRequest() {
		try {
			// The old request grid is replaced by an empty new one. Adding it again at the end of
			// mainGrid puts it back in the same place.
			mainGrid.remove(requestDetailsGrid);
			requestDetailsGrid = new BGridPane(1);
			requestDetailsGrid.setColumnAlign(BHalign.left);
			BRemoteRequestParameter parameter = new BRemoteRequestParameter();
			parameter.setSearchJaces(true);
			// Uses the range now in the editor rather than today.
			parameter.setTimeRange((BDynamicTimeRange) timeRangeEd.saveValue());
			parameter.setUser(BFormat.format("%user()%", (BComponent) this.getCurrentValue()));
			this.requestList = this.remoteAuthentication.getRemoteRequests(parameter);
			if (requestList.getSlot("downJaces") != null) {
				downJaces = requestList.get("downJaces").toString();
				requestList.remove("downJaces");
			} else {
				downJaces = "";
			}
			List<BComponent> list = Arrays.stream(requestList.getChildren(BComponent.class)).collect(Collectors.toList());
			approvedCount = 0;
			rejectCount = 0;
			pendingCount = 0;
			// Passing the list size as start and zero as end tests every request, from last to
			// first.
			getGridOfComponent(list.size(), 0, list);
			log.log(Level.FINEST, " doFilterRequest - Count for Approved Remote Request:" + approvedCount
					+ ", Count for Pending Remote Request: " + pendingCount + "  , Count for Declined Remote Request: "
					+ rejectCount + "  ");
			pendingCountLable.setText(LEX.getText("pending.request.label") + " " + pendingCount);
			approvedRejectCountLable.setText(LEX.getText("approved.request.label") + " " + approvedCount + " "
					+ LEX.getText("declined.request.label") + " " + rejectCount);

			// The unreachable-station labels are reused when their slot exists and created
			// otherwise. They are hidden when the result names no unreachable station.
			if (downJaces != null && downJaces.length() > 0) {
				if (requestCountGrid.getSlot("downJacesLabel") != null) {
					downJacesLableMessage.setText(LEX.getText("Remote.unreachable"));
					downJacesLableMessage.setVisible(true);

					downJacesLable.setText(LEX.getText("down.jaces.label") + downJaces);
					downJacesLable.setVisible(true);

				} else {

					downJacesLableMessage = new BLabel(LEX.getText("Remote.unreachable"));
					downJacesLableMessage.setFont(BFont.make("SansSerif", 12));
					requestCountGrid.add("downJacesLableMessage", downJacesLableMessage);
					downJacesLable = new BLabel(LEX.getText("down.jaces.label") + downJaces);
					downJacesLable.setFont(BFont.make("SansSerif", 16));
					requestCountGrid.add("downJacesLabel", downJacesLable);

				}
			} else {
				if (requestCountGrid.getSlot("downJacesLabel") != null) {
					downJacesLable.setVisible(false);
					downJacesLableMessage.setVisible(false);
				}

			}
			mainGrid.add(null, requestDetailsGrid);

			// Resetting the content makes the rebuilt grid appear in the view.
			pane.setContent(mainGrid);
			setContent(pane);
		} catch (Exception e) {
			// Any failure while querying or rebuilding is logged, and the view keeps whatever it
			// already shows.
			log.log(Level.SEVERE, "doFilterRequest - error in doFilterRequest", e);
		}
	}

	// Asks the authentication component whether the current user may act on the request, passing
	// one string joined by semicolons: component handle, manager, action name and user name. The
	// user name comes from the username facet of the current context, falling back to the
	// component's login user name.
	public boolean hasPermissions(BComplex secondaryRequest) {
		String parameter = secondaryRequest.get("componentHandle").toString() + ";"
				+ secondaryRequest.get("manager").toString() + ";" + secondaryRequest.get("actionName").toString() + ";"
				+ ((BFacets) this.getCurrentContext()).gets("username", remoteAuthentication.getLoginUserName());
		return remoteAuthentication.hasPermission(BString.make(parameter)).getBoolean();
	}

	// Returns the action slot's facets through getSlotFacetsForAction when the point is one of
	// eight secured point types, tested in order. Any other component gives its plain slot facets
	// for the action.
	private BFacets getSlotFacetsForSecurePoints(BComponent component, Slot action) {
		if (component instanceof BSecuredBooleanPoint) {
			return ((BSecuredBooleanPoint) component).getSlotFacetsForAction(action);
		}
		if (component instanceof BSecuredBooleanWritable) {
			return ((BSecuredBooleanWritable) component).getSlotFacetsForAction(action);
		}
		if (component instanceof BSecuredNumericPoint) {
			return ((BSecuredNumericPoint) component).getSlotFacetsForAction(action);
		}
		if (component instanceof BSecuredNumericWritable) {
			return ((BSecuredNumericWritable) component).getSlotFacetsForAction(action);
		}
		if (component instanceof BSecuredStringPoint) {
			return ((BSecuredStringPoint) component).getSlotFacetsForAction(action);
		}
		if (component instanceof BSecuredStringWritable) {
			return ((BSecuredStringWritable) component).getSlotFacetsForAction(action);
		}
		if (component instanceof BSecuredEnumPoint) {
			return ((BSecuredEnumPoint) component).getSlotFacetsForAction(action);
		}
		if (component instanceof BSecuredEnumWritable) {
			return ((BSecuredEnumWritable) component).getSlotFacetsForAction(action);
		}
		return component.getSlotFacets(action);
	}

	// Follows the approval handler, with four differences: it marks the copy as rejected, stores
	// the dialog editor's comments as rejectedComments, updates the view without testing isPending
	// after the invoke, and counts the request as declined.
	public void doRejectRemoteSecondaryRequest(BWidgetEvent parameter) {
		if (parameter.getWidget() instanceof BButton) {
			BButton btnReject = (BButton) parameter.getWidget();
			BWidget buttonPane = (BWidget) btnReject.getParent();
			BComponent comp = null;
			if (btnReject.getSlot("proxyComponentHandle") != null) {
				comp = (BComponent) BOrd
						.make(BOrd.toSession(getCurrentValue()).getNavOrd().toString() + "|station:|h:"
								+ btnReject.get("proxyComponentHandle").toString())
						.get();
			} else {
				comp = (BComponent) BOrd
						.make(BOrd.toSession(getCurrentValue()).getNavOrd().toString() + "|station:|h:"
								+ btnReject.get("componentHandle").toString())
						.get();
			}
			if (!comp.isSubscribed()) {
				comp.loadSlots();
				comp.lease();
			}
			Type fieldEditorType = parameterFieldeditorTypeHashMap.get(btnReject.get("componentTypeSpec").toString());
			BWbFieldEditor compWidget = (BWbFieldEditor) fieldEditorType.getInstance();
			BComponent parentComponet = remoteAuthentication;
			parentComponet.lease();
			parentComponet.loadSlots();

			BComponent component = (BComponent) requestList.get(btnReject.get("FeComponentName").toString());
			BComponent parameterForAction = (BComponent) component.newCopy(true);
			parameterForAction.lease();
			parameterForAction.loadSlots();
			if (parameterForAction.get("isRejected") == null) {
				parameterForAction.add("isRejected", BBoolean.make(true));
			} else {
				parameterForAction.set("isRejected", BBoolean.make(true));
			}
			BFacets facets = getSlotFacetsForSecurePoints(comp, comp.getSlot(parameterForAction.get("actionName").toString()));
			facets = BFacets.make(facets, "IsRemoteRequest", BBoolean.TRUE);
			BFacets secureFacets = (BFacets) parameterForAction.get("secureSlotFacets");
			secureFacets = BFacets.make(secureFacets, facets);
			parameterForAction.set("secureSlotFacets", secureFacets);
			BasicContext context = new BasicContext((BUser) null, facets);
			compWidget.loadValue(parameterForAction, context);
			// This dialog's title is a literal string rather than a lexicon text.
			int result = BDialog.open(this, "Secondary Authentication", new BBorderPane(compWidget, 4, 6, 4, 6),
					BDialog.OK_CANCEL);
			if (result == BDialog.OK) {
				try {
					parentComponet.lease();
					// The saved request is marked processed, not pending, valid and not approved
					// before the point's action receives it.
					parameterForAction = (BComponent) compWidget.saveValue();
					parameterForAction.set("processSecondary", BBoolean.TRUE);
					parameterForAction.set("isPending", BBoolean.FALSE);
					parameterForAction.set("isValidUser", BBoolean.TRUE);
					parameterForAction.set("isSecondaryApproved", BBoolean.FALSE);
					// The reason for rejection is read from the editor's comments slot.
					parameterForAction.set("rejectedComments", compWidget.get("comments"));
					comp.invoke(comp.getAction(parameterForAction.get("actionName").toString()), parameterForAction);
					// Disables both buttons, hides their pane and rewrites the status label found
					// just before the pane to name the rejecting manager.
					BButton[] button = btnReject.getParentWidget().getChildren(BButton.class);
					for (int i = 0; i < button.length; i++) {
						button[i].setEnabled(false);
					}
					btnReject.getParentWidget().setVisible(false);
					BWidget[] widgetsInRequestDetailsGrid = btnReject.getParentWidget().getParentWidget()
							.getChildWidgets();
					for (int i = 0; i < widgetsInRequestDetailsGrid.length; i++) {
						if (widgetsInRequestDetailsGrid[i].getName().equalsIgnoreCase(buttonPane.getName())) {
							BWidget[] childWidgets = widgetsInRequestDetailsGrid[i - 1].getChildWidgets();
							for (int j = 0; j < childWidgets.length; j++) {
								if (childWidgets[j] instanceof BLabel) {
									log.log(Level.FINEST, "doRejectRemoteSecondaryRequest - Request Rejected By "
											+ parameterForAction.get("manager") + "");
									((BLabel) childWidgets[j]).setText(
											LEX.getText("request.rejectedBy.label") + " " + parameterForAction.get("manager"));
									((BLabel) childWidgets[j]).setFont(BFont.make(BFont.DEFAULT, BFont.BOLD));
									((BLabel) childWidgets[j]).setWordWrapEnabled(true, 150);
								}
							}
						}
					}
					// Moves one request from pending to declined.
					if(pendingCount>0)
					pendingCount--;
					rejectCount++;
					pendingCountLable.setText(LEX.getText("pending.request.label") + " " + pendingCount);
					approvedRejectCountLable.setText(LEX.getText("approved.request.label") + " " + approvedCount + " "
							+ LEX.getText("declined.request.label") + " " + rejectCount);
					// Reloads one second later through the filterRequest action; the timer cancels
					// itself after its single run.
					Timer timer = new Timer(true);
					TimerTask task = new TimerTask() {
						public void run() {
							filterRequest();
							timer.cancel();
						}
					};
					timer.schedule(task, 1000);

				} catch (Exception ex) {
					log.log(Level.SEVERE, "doRejectRemoteSecondaryRequest", ex);
				}
			}
		}
	}

	// Checking the box schedules checkAutoRefreshForRequest at the component's refresh interval,
	// and clearing it cancels the ticket. Exceptions from either path are ignored.
	public void doAutoRefreshSettingChange() {
		try {
			if (autoRefresh.getSelected()) {
				autoRefreshTicket = Clock.schedulePeriodically(this, remoteAuthentication.getRefreshInterval(),
						checkAutoRefreshForRequest, null);
			} else {
				disableAutoRefresh();

			}
		} catch (Exception ex) {
		}
	}

	// Cancels and clears the ticket. With no ticket it does nothing, so both load and deactivation
	// can call it.
	private void disableAutoRefresh() {
		try {
			if (autoRefreshTicket != null) {
				autoRefreshTicket.cancel();
				autoRefreshTicket = null;
			}
		} catch (Exception ex) {
		}
	}

	public void doHandleProcessedRequests() {
		// Copies the checkbox state into the flag that getGridOfComponent reads.
		if (showProcessedRequests.isSelected()) {
			this.showProcesssedRequest = true;
		} else {
			this.showProcesssedRequest = false;
		}
		// The reload reads the flag set above, so the flag must be set before it.
		filterRequest();

	}

	// Stops the periodic check when the view is deactivated.
	@Override
	public void deactivated() {
		disableAutoRefresh();
	}

	// Maps a request parameter's type spec string to the field editor type used in the approve and
	// reject dialogs. A type spec that is not in the map returns null.
	HashMap<String, Type> parameterFieldeditorTypeHashMap = new HashMap<String, Type>();
	// When false, getGridOfComponent counts processed requests but does not show them.
	public boolean showProcesssedRequest = true;

	// Fills the map with ten parameter types, each paired with its own field editor type.
	public BSecondaryRemoteWbView() {

		parameterFieldeditorTypeHashMap.put(BSecureBoolean.TYPE.getTypeSpec().toString(), BSecureBooleanFE.TYPE);
		parameterFieldeditorTypeHashMap.put(BSecureAuto.TYPE.getTypeSpec().toString(), BSecureAutoFE.TYPE);
		parameterFieldeditorTypeHashMap.put(BSecureActiveInactive.TYPE.getTypeSpec().toString(),
				BSecureActiveInactiveFE.TYPE);
		parameterFieldeditorTypeHashMap.put(BSecureBooleanOverride.TYPE.getTypeSpec().toString(),
				BSecureBooleanOverrideFE.TYPE);
		parameterFieldeditorTypeHashMap.put(BSecureEnum.TYPE.getTypeSpec().toString(), BSecureEnumFE.TYPE);
		parameterFieldeditorTypeHashMap.put(BSecureEnumOverride.TYPE.getTypeSpec().toString(),
				BSecureEnumOverrideFE.TYPE);
		parameterFieldeditorTypeHashMap.put(BSecureDouble.TYPE.getTypeSpec().toString(), BSecureDoubeFE.TYPE);
		parameterFieldeditorTypeHashMap.put(BSecureNumericOverride.TYPE.getTypeSpec().toString(),
				BSecureNumericOverrideFE.TYPE);
		parameterFieldeditorTypeHashMap.put(BSecureString.TYPE.getTypeSpec().toString(), BSecureStringFE.TYPE);
		parameterFieldeditorTypeHashMap.put(BSecureStringOverride.TYPE.getTypeSpec().toString(),
				BSecureStringOverrideFE.TYPE);
	}

////////////////////////////////////////////////////////////////
	// Fetches the proxy point for a remote request: the remote station is
	// queried for the RemoteSecureNiagaraProxyExt whose pointId matches the
	// request's pointOrd, and the control point owning that extension is returned.
///////////////////////////////////////////////////////////////	
	private BComponent getProxyComponent(BComponent component, BNiagaraNetwork niagaraNetwork) {
		try {
			// Returns null for missing arguments or for a local request without remoteJace.
			if (component == null || niagaraNetwork == null)
				return null;

			if (component.getSlot("remoteJace") == null)
				return null;

			// Uses the first station whose name equals the request's remoteJace text.
			Optional<BNiagaraStation> stationOptional = Arrays.stream(niagaraNetwork.getChildren(BNiagaraStation.class))
					.filter(x -> x.getStationName().contentEquals(component.get("remoteJace").toString())).findFirst();

			if (!stationOptional.isPresent())
				return null;

			BNiagaraStation station = stationOptional.get();
			station.loadSlots();

			// pointOrd is slot-escaped before it goes into the quoted BQL literal. The query runs
			// under the found station's points only.
			String query = "bql:select toPathString from electronicSignatureRemote:RemoteSecureNiagaraProxyExt where pointId='"
					+ SlotPath.escape(component.get("pointOrd").toString()) + "'";
			// The query runs against the found station's points container.
			BObject o = BOrd.make(query).get(station.getPoints());

			// Any result that is not a table yields null.
			if (!(o instanceof BITable))
				return null;

			BIDataTable dataTable = BToDataTable.toDataTable((BITable) o);

			BInMemoryTable mt = new BInMemoryTable(dataTable);
			// The first column of the first row gives the extension's path. An empty result makes
			// this lookup throw, which ends in the catch and a null return.
			String proxyOrd = mt.get(0).cell(mt.getColumns().get(0)).toString();
			// The path is resolved under the station of the session hosting the viewed component.
			o = BOrd.make(BOrd.toSession(getCurrentValue()).getNavOrd().toString() + "|station:|slot:" + proxyOrd)
					.get(station.getPoints());

			BComponent proxy = (BComponent) o;
			// Returns the control point that owns the extension, or null when its parent is not a
			// control point.
			if (!(proxy.getParent() instanceof BControlPoint)) {
				return null;
			}
			return (BComponent) proxy.getParent();
		} catch (Exception e) {
			// Each failure is logged, and null makes makeRequestDetailsGrid skip the request.
			log.log(Level.SEVERE, "Error while fetching proxy point:", e);
			return null;
		}
	}

	// Visits list indexes from start minus one down to end, inclusive; for example, start 3 and
	// end 0 visit 2, 1 and 0. Each request inside the time range that is remote or permitted is
	// counted. It is shown unless processed requests are hidden and it is not pending.
	public void getGridOfComponent(int start, int end, List<BComponent> list) throws Exception {
		for (int i = start - 1; i >= end; i--) {
			BComplex component = list.get(i);
			// The range is read from the editor and resolved against the current time on every
			// pass.
			BDynamicTimeRange timeRange = (BDynamicTimeRange) timeRangeEd.saveValue();
			BAbsTime timeRangeStartTime = timeRange.getStartTime(BAbsTime.make(System.currentTimeMillis(), BTimeZone.getLocal()));
			BAbsTime timeRangeEndTime = timeRange.getEndTime(BAbsTime.make(System.currentTimeMillis(), BTimeZone.getLocal()));

			BAbsTime requestTime = (BAbsTime) component.get("requestTime");
			boolean showRequest = true;
			component.loadSlots();
			if (!showProcesssedRequest) {
				if (!Boolean.parseBoolean(component.get("isPending").toString())) {
					showRequest = false;
				}
			}
			// Both bounds are exclusive, and a NULL bound leaves that side open.
			if ((timeRangeStartTime == BAbsTime.NULL || requestTime.isAfter(timeRangeStartTime))
					&& (timeRangeEndTime == BAbsTime.NULL || requestTime.isBefore(timeRangeEndTime))
					&& (component.getSlot("remoteJace") != null || this.hasPermissions(component))) {
				if (showRequest) {
					makeRequestDetailsGrid(component);
				}
				// Counting happens even when the request is hidden, so the header totals include
				// processed requests that the checkbox hides.
				if (Boolean.parseBoolean(component.get("isSecondaryApproved").toString())) {
					approvedCount++;
				} else if (!Boolean.parseBoolean(component.get("isPending").toString())) {
					rejectCount++;
				}
				if (Boolean.parseBoolean(component.get("isPending").toString())) {
					pendingCount++;
				}
			}
		}
	}


	// Supplies the label, button and message texts used throughout the view.
	private static final Lexicon LEX = Lexicon.make(BSecondaryRemoteWbView.class);
	// Shared logger for the approve, reject, filter and proxy lookup messages.
	protected static final Logger log = Logger.getLogger("electronicSignature:ReasonsConfigurationManager");

	// Polls with the same query as the filter and reloads only when the number of dynamic
	// properties in the result changes. A status change that leaves the count equal does not
	// reload. The count includes the downJaces slot when present, since it is not removed here.
	public void doCheckAutoRefreshForRequest() throws Exception {

		BRemoteRequestParameter parameter = new BRemoteRequestParameter();
		parameter.setSearchJaces(true);
		parameter.setTimeRange((BDynamicTimeRange) timeRangeEd.saveValue());
		parameter.setUser(BFormat.format("%user()%", (BComponent) this.getCurrentValue()));
		BComponent list = remoteAuthentication.getRemoteRequests(parameter);

		int currentSize = list.getDynamicPropertiesArray().length;

		if (currentSize != oldSize) {
			this.filterRequest();
			// Stored only after a reload, so the next poll compares against the count that was
			// last shown.
			oldSize = currentSize;
		}

	}

};
