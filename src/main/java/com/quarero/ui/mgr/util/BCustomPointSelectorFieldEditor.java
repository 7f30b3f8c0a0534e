/*
 * Edits a string slot that lists secured control points as slot paths ending in _P (single
 * signature, primary) or _S (dual signature, secondary). doLoadValue shows the value read-only and
 * finds the dashboard configuration. The button then opens a dialog with a candidate list filled
 * from an ORD query, plus primary and secondary lists rebuilt from the string through static zone
 * lists. Adding points first asks for reasons in a second dialog, while removals authenticate
 * users and revert points on the station at once. OK diffs the lists against those at opening,
 * swaps plain and secured points while keeping their links, logs history, stores the string and
 * saves.
 */
package com.quarero.ui.mgr.util;

import com.quarero.model.config.BCustomer;
import com.quarero.model.config.BReasonSet;
import com.quarero.model.config.BReasons;
import com.quarero.model.config.BZone;
import com.quarero.ui.mgr.chooser.BCustomOrdFE;
import com.quarero.ui.mgr.secureddashboard.BSecuredDashboardConfigurationManager;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.tridium.sys.engine.EngineUtil;
import com.tridium.sys.schema.ComponentSlotMap;
import com.tridium.workbench.shell.BNiagaraWbShell;
import com.tridium.workbench.util.WbUtil;
import com.norderio.ps.model.BSecuredBooleanPoint;
import com.norderio.ps.model.BSecuredBooleanWritable;
import com.norderio.ps.model.BSecuredDashboardConfiguration;
import com.norderio.ps.model.BSecuredEnumPoint;
import com.norderio.ps.model.BSecuredEnumWritable;
import com.norderio.ps.model.BSecuredNumericPoint;
import com.norderio.ps.model.BSecuredNumericWritable;
import com.norderio.ps.model.BSecuredStringPoint;
import com.norderio.ps.model.BSecuredStringWritable;
import com.norderio.ps.model.parameters.BSecureCall;
import com.norderio.ps.util.BUIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.TableCursor;
import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.control.BStringWritable;
import javax.baja.fox.BFoxProxySession;
import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.gx.BSize;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPermissions;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BConversionLink;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.BMarker;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelation;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Knob;
import javax.baja.sys.Property;
import javax.baja.sys.RelationKnob;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BCanvasPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.MgrEdit;
import javax.baja.workbench.mgr.MgrEditRow;

/**
 * Each action declared here is invoked through a link from a dialog widget event, and the
 * framework runs the matching do-prefixed method below. checkBoxChanged and selectionModified
 * receive the firing BWidgetEvent so that their handlers can tell which widget changed.
 */
@NiagaraType
@NiagaraProperty(name = "pointList", type = "BString", defaultValue = "BString.make(\"\")")
@NiagaraActions({
							@NiagaraAction(name = "choosePoints"),
				    		@NiagaraAction(name = "okClick"),
							@NiagaraAction(name = "editReasonsClick"),
							@NiagaraAction(name = "clearSelection"),
							@NiagaraAction(name = "reasonOkClick"),
							@NiagaraAction(name = "cancelClick"),
							@NiagaraAction(name = "reasonCancelClick"),
							@NiagaraAction(name = "selectAll"),
							@NiagaraAction(name = "addPointToTheList"),
							@NiagaraAction(name = "removePointFromPrimaryList"),
							@NiagaraAction(name = "removePointFromSecondaryList"),
							@NiagaraAction(name = "addSecondaryClick"),
							@NiagaraAction(name = "modifySecureAndAllPointList"),
							@NiagaraAction(name = "secondaryToPrimaryAction"),
							@NiagaraAction(name = "addAllPointsToSecondary"),
							@NiagaraAction(name = "checkBoxChanged",
								parameterType="BWidgetEvent",
								defaultValue="new BWidgetEvent()",flags=256),
							@NiagaraAction(name = "selectionModified",
								parameterType="BWidgetEvent",
								defaultValue="new BWidgetEvent()",flags=256)
						})
public class BCustomPointSelectorFieldEditor extends BWbFieldEditor
{
/*-
╔══════════════════════════════════════════════════╗
║░░░░░░░░░░░░░░░TYPE AND PROPERTIES░░░░░░░░░░░░░░░░░║
╚══════════════════════════════════════════════════╝
-*/
	private String accessDeniedPoints = "";
	// Set by validatePointAccess from the authentication details and sent to the configuration as
	// the secondaryUser parameter.
	private String secondaryUser = "";
/* ----------------------------------------------
 * Property "pointList"
 * ----------------------------------------------
*/
  public String getPointList() {return getString(pointList);}
  public void setPointList(String v) {setString(pointList, v, null);}
  // Holds the committed selection, for example "slot:/AHU/Fan_P,slot:/AHU/Valve_S". Only doOkClick
  // writes it, and doSaveValue returns it.
  public static final Property pointList = newProperty(0, BString.make(""), null);



	/*-
	╔══════════════════════════════════════════════════╗
	║░░░░░░░░░░░░░░░░░░░ACTIONS░░░░░░░░░░░░░░░░░░░░░░░░░║
	╚══════════════════════════════════════════════════╝
	-*/
	/* ----------------------------------------------
	 * Action "choosePoints"
	 * ----------------------------------------------
	*/
	public void choosePoints() {invoke(choosePoints, null, null);}
	public static final Action choosePoints = newAction(0,null);
	
	/* ----------------------------------------------
	 * Action "okClick"
	 * ----------------------------------------------
	*/
	public void okClick() {invoke(okClick, null, null);}
	public static final Action okClick = newAction(0,null);
	
	/* ----------------------------------------------
	 * Action "editReasonsClick"
	 * ----------------------------------------------
	*/
	public void editReasonsClick() {invoke(editReasonsClick, null, null);}
	public static final Action editReasonsClick = newAction(0,null);
	
	/* ----------------------------------------------
	 * Action "clearSelection"
	 * ----------------------------------------------
	*/
	public void clearSelection() {invoke(clearSelection, null, null);}
	public static final Action clearSelection = newAction(0,null);
	
	/* ----------------------------------------------
	 * Action "reasonOkClick"
	 * ----------------------------------------------
	*/
	public void reasonOkClick() {invoke(reasonOkClick, null, null);}
	public static final Action reasonOkClick = newAction(0,null);
	
	/* ----------------------------------------------
	 * Action "cancelClick"
	 * ----------------------------------------------
	*/
	public void cancelClick() {invoke(cancelClick, null, null);}
	public static final Action cancelClick = newAction(0,null);
	
	/* ----------------------------------------------
	 * Action "reasonCancelClick"
	 * ----------------------------------------------
	*/
	public void reasonCancelClick() {invoke(reasonCancelClick, null, null);}
	public static final Action reasonCancelClick = newAction(0,null);
	
	/* ----------------------------------------------
	 * Action "selectAll"
	 * ----------------------------------------------
	*/
	public void selectAll() {invoke(selectAll, null, null);}
	public static final Action selectAll = newAction(0,null);
	
	/* ----------------------------------------------
	 * Action "addPointToTheList"
	 * ----------------------------------------------
	*/
	public void addPointToTheList() {invoke(addPointToTheList, null, null);}
	public static final Action addPointToTheList = newAction(0,null);
	
	/* ----------------------------------------------
	 * Action "removePointFromPrimaryList"
	 * ----------------------------------------------
	*/
	public void removePointFromPrimaryList() {invoke(removePointFromPrimaryList, null, null);}
	public static final Action removePointFromPrimaryList = newAction(0,null);
	
	/* ----------------------------------------------
	 * Action "removePointFromSecondaryList"
	 * ----------------------------------------------
	*/
	public void removePointFromSecondaryList() {invoke(removePointFromSecondaryList, null, null);}
	public static final Action removePointFromSecondaryList = newAction(0,null);
	
	/* ----------------------------------------------
	 * Action "addSecondaryClick"
	 * ----------------------------------------------
	*/
	public void addSecondaryClick() {invoke(addSecondaryClick, null, null);}
	public static final Action addSecondaryClick = newAction(0,null);
	
	/* ----------------------------------------------
	 * Action "modifySecureAndAllPointList"
	 * ----------------------------------------------
	*/
	public void modifySecureAndAllPointList() {invoke(modifySecureAndAllPointList, null, null);}
	public static final Action modifySecureAndAllPointList = newAction(0,null);
	
	/* ----------------------------------------------
	 * Action "secondaryToPrimaryAction"
	 * ----------------------------------------------
	*/
	public void secondaryToPrimaryAction() {invoke(secondaryToPrimaryAction, null, null);}
	public static final Action secondaryToPrimaryAction = newAction(0,null);
	
	/* ----------------------------------------------
	 * Action "addAllPointsToSecondary"
	 * ----------------------------------------------
	*/
	public void addAllPointsToSecondary() {invoke(addAllPointsToSecondary, null, null);}
	public static final Action addAllPointsToSecondary = newAction(0,null);
	
	/* ----------------------------------------------
	 * Action "checkBoxChanged"
	 * ----------------------------------------------
	*/
	public void checkBoxChanged(BWidgetEvent parameter) {invoke(checkBoxChanged, parameter, null);}
	// Carries the event of the checkbox that fired, so doCheckBoxChanged can read that box's
	// handle slots.
	public static final Action checkBoxChanged = newAction(256,new BWidgetEvent(),null);
	
	/* ----------------------------------------------
	 * Action "selectionModified"
	 * ----------------------------------------------
	*/
	public void selectionModified(BWidgetEvent parameter) {invoke(selectionModified, parameter, null);}
	// Shared by all three list boxes; doSelectionModified compares the event's widget with each
	// list.
	public static final Action selectionModified = newAction(256,new BWidgetEvent(),null);
	
	
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BCustomPointSelectorFieldEditor.class);
	// Inline editor content: the read-only text field followed by the button that opens the point
	// dialog.
	BGridPane pointsChooseGrid = new BGridPane();
	BTextField pointsTextField = new BTextField(); 
	// ORD query field in the dialog header. Its text drives fillAllColumnListBox,
	// displaySelectedPointsfromOrd and addSelectedPointsfromOrd, which all split it on commas.
	BCustomOrdFE ordFE;
	// Candidate points that are not yet listed. In this list and the two below, each item shows a
	// label, while PointChooserListModel keeps the real slot path in slotOrd.
	BList allColumnsListBox;
	BList selectedPointListforReason;
	// Primary holds single-signature points and secondary holds dual-signature points; at OK their
	// contents become the _P and _S entries.
	BList primarySignatureListBox, secondarySignatureListBox;
	// Set to true when the ORD text changes and to false once points are added from the list
	// selection; populateSelectedPointListBox and doReasonOkClick branch on it.
	boolean isfromOrd;
	// Maps a slot path to comma-joined reason handles. Filled when points are added, moved or
	// reverted, and read by addProperty when it writes es_reasons and by the reason pre-ticking.
	HashMap<String,String> reasonPointMapHash = new HashMap<String,String>();
	// Maps a slot path to the three authentication details (primary comments, secondary comments,
	// manager) captured when a dual-signature point moves to primary. Read by updateHistories and
	// by the primary removal.
	HashMap<String,List<String>> pointListSecToPrim = new HashMap<String,List<String>>();
	// Maps a slot path to reason handles chosen through Edit Reasons; doOkClick writes each entry
	// to the point's es_reasons after all other changes.
	HashMap<String,String> updateReasonPointMapHash = new HashMap<String,String>();
	// Handles of the reason boxes ticked at the last reason OK; rebuilt there and joined into
	// selectedReasonString.
	List< String > selectedReasonList = new ArrayList<String>();
	String selectedReasonString;
	// Slot paths of the primary and secondary lists. At OK they are cleared and rebuilt from the
	// list boxes before the stored string is built.
	List< String > primaryPointsSessionList = new ArrayList<String>();
	List< String > secondaryPointsSessionList = new ArrayList<String>();
	// These four lists are static, so every editor instance shares them. They hold the slot paths
	// and display names parsed from the stored string when the dialog opens, paired by index, and
	// are diffed and cleared at OK.
	public static ArrayList<String>  zonePrimaryPropertyList = new  ArrayList<String>();
	public static ArrayList<String>  zoneSecondaryPropertyList = new  ArrayList<String>();
	public static ArrayList<String>  zonePrimaryDisplayNameList = new  ArrayList<String>();
	public static ArrayList<String>  zoneSecondaryDisplayNameList = new ArrayList<String>();
	// Parallel scratch lists filled by the BQL queries: entry i of tempDisplayNameList names entry
	// i of tempList. Callers clear both before querying.
	List< String > tempList = new ArrayList<String>();
	List< String > tempDisplayNameList = new ArrayList<String>();
	// Facets from the load context, passed to every BQL query in addPointToTempListBasedOnOrd.
	BFacets facets;
	BButton removePointFromTheListButton, removePointFromPrimaryListButton, removePointFromSecondaryListButton;
	BButton secondaryToPrimaryListButton,addToTheListButton, addFromAllPointsToSecondaryListButton;
	BButton addSecondary;
	BButton okClickButton; 
	BButton reasonOkClickButton;
	BButton reasonCancelClickButton;
	BButton cancelClickButton;
	BCheckBox selectAllCheck;
	BDialog pointChooseDialog;
	BDialog reasonSetChooseDialog;
	BButton choosePointsButton;
	BButton clearUnsecuredPoints;
	BButton editReasons;
	String pointsStringCaptured;
	// Static suffix added to link slot names, so each dialog opening creates links whose names are
	// not already used on this component.
	static int count = 10;
	// Grows by one for each checkbox in a reason dialog, which gives link names checkBox10,
	// checkBox11 and so on.
	static int checkBoxCount = 10;
	String okString = null;
	String clearUnsecuredPointsString = null;
	String editReasonsString = null;
	String editReasonListString = null;
	String cancelString = null;
	String addString = null;
	String addFromAllPointsToSecondaryString = null;
	String removeStringPrimary = null;
	String removeStringSecondary=null;
	String secondaryToPrimary=null;
	String addPrimaryString = null;
	String addSecondaryString = null;
	String allString  = null;
	String allSelectionString = null;
	String primarySelectionString = null;
	String secondarySelectionString = null;
	// True while the reason dialog edits the reasons of listed points, and false while it chooses
	// reasons for points being added.
	boolean isEditReason = false;
	// License limit read at load. The add path compares it with the combined primary and secondary
	// item count.
	int maxCount;
	int usedPoint;
	BGridPane reasonSetGridPane = null;
	// Re-entrancy guard for doCheckBoxChanged.
	boolean checkBoxProcessing = false;
	// Set by doLoadValue. Nearly every handler uses it for the license check, point lookup,
	// permission checks, unregistering and history.
	BSecuredDashboardConfiguration dashboardConfigComp;
	// Copies of the primary and secondary slot paths taken when the dialog opens. Removals delete
	// from them; updateHistories uses the primary copy to label a change from single to dual
	// signature, and doSelectionModified consults both.
	ArrayList<String> tempPrimaryPropertyList = new  ArrayList<String>();
	ArrayList<String> tempSecondaryPropertyList = new  ArrayList<String>();
	// Chooses the target list for reason OK and Edit Reasons: true means primary, false means
	// secondary.
	boolean primaryPointsTargeted = true;
	public static int countPromptDialogBox=0;
	/*-
	╔══════════════════════════════════════════════════╗
	║░░░░░░░░░░░░░░░░░░░░BCONSTRUCTOR░░░░░░░░░░░░░░░░░░░░░░░░║
	╚══════════════════════════════════════════════════╝
	-*/
	/**
	 * Constructor
	 */
	public BCustomPointSelectorFieldEditor()
	{
		// The constructor only lays out the inline text field and button; the dialog itself is
		// built each time the button is pressed.
		choosePointsButton = new BButton(LEX.getText("choosePoints.label"));
		pointsChooseGrid.add(null,pointsTextField);
		pointsChooseGrid.add(null, choosePointsButton);
		linkTo("AddTheButton",choosePointsButton, BButton.actionPerformed, choosePoints);
		// Text changes mark the editor modified. The field is disabled, so only setText calls made
		// by this code reach this link.
		linkTo(pointsTextField, BTextField.textModified, setModified);
	}

	// Looks in four places and stops at the first hit: the static cache, a configuration ancestor
	// in the widget tree, the parent of a customer ancestor, and the grandparent of a zone
	// ancestor. Returns null when none is found.
	private BSecuredDashboardConfiguration getDashboardConfigComp(){
		// Check if instance already exists in the context of the FieldEditor, and return right away if so.
		if (BSecuredDashboardConfigurationManager.custConfig != null)
			{
				return BSecuredDashboardConfigurationManager.custConfig;
			}
		else
			{
				// Check if component exists in the current ord path and lease it. Otherwise find it via widget tree.
				
				// First check current parent ORD path (for example when configuring Zone).
				BSecuredDashboardConfiguration existingConfig= (BSecuredDashboardConfiguration)WbUtil.findAncenstorViaWidgetTree(this, BSecuredDashboardConfiguration.TYPE);
				if (existingConfig != null)
					{
						return existingConfig;
					}
				
				// Then check for a customer ancestor.
				BCustomer customer = (BCustomer)WbUtil.findAncenstorViaWidgetTree(this, BCustomer.TYPE);
				if (customer != null)
					{
						// Slots are loaded and a lease taken before moving upward, as is also done
						// for the zone below.
						customer.loadSlots();
						customer.lease();
						
						// The customer's parent is cast to the configuration type, so a customer
						// is expected to sit directly under a configuration.
						return (BSecuredDashboardConfiguration)customer.getParent();
					}
				
				// Next check relative to the current parent Ord path (for example when configuring point).
				BZone zone = (BZone) WbUtil.findAncenstorViaWidgetTree(this,BZone.TYPE);
				
				if(zone != null)
					{
						zone.loadSlots();
						zone.lease();
						
						zone.getParent().loadSlots();
						zone.getParent().as(BComponent.class).lease();
						
						// Two levels up from the zone, zone to customer to configuration, with
						// each level loaded and leased first.
						return (BSecuredDashboardConfiguration)zone.getParent().as(BComponent.class).getParent();
					}
			}
		return null;
	}
	
	// Records the facets and shows the stored string. It then finds the configuration, connects
	// it, leases it and caches it in the static custConfig so later editors can reuse it. License
	// counts are read last.
	protected void doLoadValue(BObject bobject, Context context) throws Exception {
		facets=context.getFacets();
		// The loaded value's toString is the stored string itself, which
		// populateAllListsUsingPointsCaptured parses later.
		pointsStringCaptured=bobject.toString();
		 if(pointsStringCaptured!=null){
			 pointsTextField.setText(pointsStringCaptured);
		 }
		// The field only displays the value; all changes come from the dialog.
		pointsTextField.setEnabled(false);
		
		setContent(pointsChooseGrid);
		dashboardConfigComp = getDashboardConfigComp();

		// Without a configuration the counts stay 0 and custConfig is left unchanged; the editor
		// still shows the value.
		if (dashboardConfigComp == null) {
			log.log(Level.FINEST,"doLoadValue - Configuration component is null");
			return;
		}

		log.log(Level.FINEST,"doLoadValue - dashboardConfigComp.getSession() != null:"+(dashboardConfigComp.getSession()!=null));

		// A dropped session is reconnected before slots are loaded through it.
		if (dashboardConfigComp.getSession() != null && !dashboardConfigComp.getSession().isConnected()) {
			dashboardConfigComp.getSession().connect();
		}
			
		dashboardConfigComp.loadSlots();
		dashboardConfigComp.lease();
		
		// Cached statically, so later editors get it from getDashboardConfigComp without a
		// widget-tree search.
		BSecuredDashboardConfigurationManager.custConfig = dashboardConfigComp;

		maxCount = dashboardConfigComp.getMaxPointCount();
		usedPoint = dashboardConfigComp.getUsedPointCount();
		// The zone comes from the manager edit dialog around this editor, or else from the widget
		// tree. The choose button is disabled for an unmounted zone.
		BZone zone = (BZone) getSelectedZone(this);
		if(zone!=null && !zone.isMounted())
		  {
			choosePointsButton.setEnabled(false);
		  }
			log.log(Level.FINEST,"doLoadValue - License check max point allowed: " + maxCount + ", currently Secured Point Count: " + usedPoint + "");
	}
	
	// Saves the committed property value, not the text in the field.
	protected BObject doSaveValue(BObject bobject, Context context) throws CannotSaveException, Exception
	{
		
		return BString.make(getPointList());
	}
	// Appends the slot path, not the shown label, of every primary item and then every secondary
	// item. doOkClick clears both lists just before, so afterwards they mirror the list boxes.
	private void saveCurrentListToLocalLists() {
		if (primarySignatureListBox.getItemCount() != 0) {
			for (int i = 0; i < primarySignatureListBox.getItemCount(); i++) {

				primaryPointsSessionList.add(((PointChooserListModel) primarySignatureListBox.getModel())
						.getActualItem(i).slotOrd);

			}
		}
		if (secondarySignatureListBox.getItemCount() != 0) {
			for (int i = 0; i < secondarySignatureListBox.getItemCount(); i++) {

				secondaryPointsSessionList.add(((PointChooserListModel) secondarySignatureListBox.getModel())
						.getActualItem(i).slotOrd);

			}
		}

	}
	/**
	 * Method to configure point selection
	 */
	public void doChoosePoints() {
		// Stops before any dialog is built when the configuration reports no license.
		if(!dashboardConfigComp.getIsLicensed()){
			BDialog.error(
					this,
					"eSignature License Error",
					"eSignature license is missing or expired.");
			return;
		}
		
		// The zone lists must be filled before doConfigureDialog, whose primary and secondary
		// panes read them; an empty stored string empties them.
		if(pointsStringCaptured!=null){
			populateAllListsUsingPointsCaptured();
		}
		doConfigureDialog();
		
		
	}
	
	// Parses the stored string into the static zone lists and their temp copies. Each entry is
	// paired with a display name from the selected zone's displayNames, chosen by the entry's
	// position in the whole string.
	private void populateAllListsUsingPointsCaptured() {
		
		// All six lists are rebuilt from scratch each time the dialog opens.
		zonePrimaryPropertyList.clear();
		zoneSecondaryPropertyList.clear();
		tempSecondaryPropertyList.clear();
		tempPrimaryPropertyList.clear();
		zonePrimaryDisplayNameList.clear();
		zoneSecondaryDisplayNameList.clear();
		// Example: "slot:/A/x_P,slot:/A/y_S" gives primary ["slot:/A/x"] and secondary
		// ["slot:/A/y"]. Entries with neither suffix are ignored, and so is the single empty entry
		// an empty string produces.
		String pointList[] = pointsStringCaptured.split(",");
		String zonedisplayNameList[] =null;
		try 
		{
			dashboardConfigComp.loadSlots();
			dashboardConfigComp.getCustomer().loadSlots();
			String zoneName="";
			BZone zone = (BZone) getSelectedZone(this);
			if(zone != null)
			{
				zoneName = zone.getName();
			}
			// With no selected zone the name stays empty; any exception here is logged and leaves
			// zonedisplayNameList null. An entry without a display name is named by its slot name.
			String zoneDisplayName=((BZone)dashboardConfigComp.getCustomer().get(zoneName)).getDisplayNames().toString();
			zonedisplayNameList = zoneDisplayName.split(",");
		} 
		catch (Exception e) 
		{
			log.log(Level.SEVERE,"Error while fetching display names:", e);
		}
			for (int i = 0; i < pointList.length; i++) {
				String item = pointList[i];
				if (item.endsWith("_P")) {
					item=item.substring(0, item.length() - 2 );
					zonePrimaryPropertyList.add(item);
					tempPrimaryPropertyList.add(item);
					// Position i indexes the zone's display names across both lists, so in the
					// example above x takes name 0 and y takes name 1.
					if (zonedisplayNameList != null && i < zonedisplayNameList.length) 
					{
						zonePrimaryDisplayNameList.add(zonedisplayNameList[i]);
					}
					else
					{
						// The fallback name is the unescaped last path segment: "slot:/A/x" gives
						// "x".
						zonePrimaryDisplayNameList.add(SlotPath.unescape(item.substring(item.lastIndexOf("/") + 1)));
					}
				} else { 
					if (item.endsWith("_S")) {

					item=item.substring(0, item.length() - 2 );
					zoneSecondaryPropertyList.add(item);
					tempSecondaryPropertyList.add(item);
					if (zonedisplayNameList != null && i < zonedisplayNameList.length)
					{
						zoneSecondaryDisplayNameList.add(zonedisplayNameList[i]);
					}
					else
					{
						zoneSecondaryDisplayNameList.add(SlotPath.unescape(item.substring(item.lastIndexOf("/") + 1)));
					}
					
					}

			}
		}
		
	}
	// Builds and opens the main dialog. New list boxes are created each time, so every handler
	// below works on the widgets of the latest opening. count is bumped first so the named links
	// below do not reuse names from an earlier opening.
	private void doConfigureDialog() {
		count++;
		selectedReasonList = new ArrayList<String>();
		// If count was 10, this opening names its links Ok11, Add11 and so on.
		okString = "Ok"+count;
		clearUnsecuredPointsString="clearUnsecuredPoints"+count;
		editReasonsString = "editReason"+count;
		cancelString = "Cancel"+count;
		addString = "Add"+count;
		addFromAllPointsToSecondaryString = "AddFromAllPointsToSecondary"+count;
		removeStringPrimary  = "RemoveFromPrimary"+count;
		removeStringSecondary  = "RemoveFromSecondary"+count;
		secondaryToPrimary = "SecondaryToPrimary"+count;
		allString = "All" + count;
		addPrimaryString="AddPrimary"+count;
		addSecondaryString="AddSecondary"+count;
		allSelectionString = "allSelection"+count;
		primarySelectionString = "primarySelection"+count;
		secondarySelectionString = "secondarySelection"+count;
		pointChooseDialog = new BDialog(this, LEX.getText("pointSelection.dialog.label"), true);
		allColumnsListBox=new BList(new PointChooserListModel());
		primarySignatureListBox=new BList(new PointChooserListModel());
		primarySignatureListBox.setSize (100,100);
		secondarySignatureListBox=new BList(new PointChooserListModel());
		secondarySignatureListBox.setSize (100,100);
		okClickButton= new BButton(LEX.getText("ok.button.label"));
		cancelClickButton = new BButton(LEX.getText("cancel.button.label"));
		removePointFromTheListButton = new BButton(LEX.getText("remove.button.label"));
		clearUnsecuredPoints= new BButton(LEX.getText("clearUnsecuredPoints.button.label"));
		editReasons=new BButton(LEX.getText("editReason.button.label"));
		removePointFromPrimaryListButton=new BButton(BImage.make("module://icons/x16/arrowUp.png"),LEX.getText("remove.prim.button.label"));
		removePointFromSecondaryListButton = new BButton(BImage.make("module://icons/x16/arrowUp.png"),LEX.getText("remove.sec.button.label"));
		secondaryToPrimaryListButton = new BButton(BImage.make("module://icons/x16/arrowUp.png"),LEX.getText("sec.to.prim.button.label"));
		addToTheListButton = new BButton(BImage.make("module://icons/x16/arrowDown.png"),LEX.getText("add.prim.button.label"));
		addFromAllPointsToSecondaryListButton = new BButton(BImage.make("module://icons/x16/arrowDown.png"),LEX.getText("add.sec.button.label"));
		addSecondary = new BButton(BImage.make("module://icons/x16/arrowDown.png"),LEX.getText("add.sec.button.label"));
		selectAllCheck = new BCheckBox(LEX.getText("selectAll.checkbox.label"));
		
		 
		// Layout: the query header on top; in the centre the candidate list, the primary buttons,
		// the primary list, the secondary buttons and the secondary list; OK and Cancel at the
		// bottom.
		BEdgePane pane = new BEdgePane();
		BGridPane bottomPane = new BGridPane(2);
		bottomPane.add(null, new BBorderPane(okClickButton, BBorder.none, BInsets.make(0,0,0,0)));
		bottomPane.add(null, new BBorderPane(cancelClickButton, BBorder.none, BInsets.make(0,0,0,0)));
		
		
		BGridPane topGrid = new BGridPane(1);
		topGrid.setHalign(BHalign.center);
		topGrid.setValign(BValign.center);
		topGrid.setColumnAlign(BHalign.center);
		topGrid.setRowAlign(BValign.center);
		
		// getAllColumnsListPane places the Clear and Edit Reasons buttons created above, so those
		// buttons must exist before this call.
		topGrid.add(null, getAllColumnsListPane());
		
		BGridPane addRemoveGrid = new BGridPane(3);
		 addRemoveGrid.add(null,new BBorderPane(addToTheListButton, BBorder.none, BInsets.make(0,0,0,0)));
		 addRemoveGrid.add(null,new BBorderPane(removePointFromPrimaryListButton, BBorder.none, BInsets.make(0,0,0,0)));
		 addRemoveGrid.add(null,new BBorderPane(addFromAllPointsToSecondaryListButton, BBorder.none, BInsets.make(0,0,0,0)));
		 
		 BGridPane secGrid = new BGridPane(3);
		 secGrid.add(null,new BBorderPane(addSecondary, BBorder.none, BInsets.make(0,0,0,0)));
		 secGrid.add(null,new BBorderPane(secondaryToPrimaryListButton, BBorder.none, BInsets.make(0,0,0,0)));
		 secGrid.add(null,new BBorderPane(removePointFromSecondaryListButton, BBorder.none, BInsets.make(0,0,0,0)));
		 
		 topGrid.add(null,addRemoveGrid);
		 
		 // The primary and secondary panes refill their lists from the zone lists, which
		 // doChoosePoints filled just before.
		 topGrid.add(null,getPrimaryColumnList());
		 topGrid.add(null,secGrid);
		 
		 topGrid.add(null,getSecondaryColumnList());
		 
		
		
		// Each named link ties a widget event to one action; because the names carry count, a
		// repeated opening adds new links.
		linkTo(okString,okClickButton,  BButton.actionPerformed, okClick);
		linkTo(clearUnsecuredPointsString,clearUnsecuredPoints, BButton.actionPerformed, clearSelection);
		linkTo(editReasonsString,editReasons, BButton.actionPerformed, editReasonsClick);
		linkTo(cancelString,cancelClickButton,  BButton.actionPerformed, cancelClick);
		linkTo(addString,addToTheListButton,  BButton.actionPerformed, addPointToTheList);
		linkTo(addFromAllPointsToSecondaryString,addFromAllPointsToSecondaryListButton,  BButton.actionPerformed, addAllPointsToSecondary);
		linkTo(removeStringPrimary,removePointFromPrimaryListButton,  BButton.actionPerformed, removePointFromPrimaryList);
		linkTo(removeStringSecondary,removePointFromSecondaryListButton,  BButton.actionPerformed, removePointFromSecondaryList);
		linkTo(secondaryToPrimary,secondaryToPrimaryListButton,  BButton.actionPerformed, secondaryToPrimaryAction);
		linkTo(addSecondaryString,addSecondary,  BButton.actionPerformed, addSecondaryClick);
		linkTo(allString,selectAllCheck,  BCheckBox.actionPerformed, selectAll);
		// All three lists report to selectionModified, which keeps a selection in only one list at
		// a time.
		linkTo(allSelectionString,allColumnsListBox,BList.selectionModified,selectionModified);
		linkTo(primarySelectionString,primarySignatureListBox,BList.selectionModified,selectionModified);
		linkTo(secondarySelectionString,secondarySignatureListBox,BList.selectionModified,selectionModified);
		
		pane.setTop(getAllColumnsListPaneHeaders());
		pane.setCenter(topGrid);
		pane.setBottom(bottomPane);
		
		countPromptDialogBox++;
		pointChooseDialog.setContent(pane);
		pointChooseDialog.open(100,100,1000,600);
		
	}
	
	// Reopens the reason dialog for points already listed, using the primary selection if there is
	// one and otherwise the secondary selection. isEditReason makes the reason dialog keep the
	// list built by populateReasonList, and makes reason OK record into updateReasonPointMapHash.
	public void doEditReasonsClick() {
		isEditReason = true;
		
		
		if(primarySignatureListBox.getSelectedIndex() != -1) {
			primaryPointsTargeted = true;
			populateReasonList(primarySignatureListBox);
		} else if(secondarySignatureListBox.getSelectedIndex() != -1) {
			primaryPointsTargeted = false;
			populateReasonList(secondarySignatureListBox);
		} else {
			
			// Shown when neither list has a selection.
			BDialog.error(this, LEX.getText("editReason.error.message"));
		}
	}
	// Copies the selected labels into a new reason-dialog list; each copy gets the slot path of
	// the source item whose label matches.
	private void populateReasonList(BList pointListBox) {
		Object[] selectedItems;
		selectedItems = pointListBox.getSelectedItems();
		selectedPointListforReason=new BList(new PointChooserListModel());
		for(int i=0;i<selectedItems.length;i++) {

			selectedPointListforReason.addItem(selectedItems[i]);
			((PointChooserListModel) selectedPointListforReason.getModel())
			.getActualItem(selectedPointListforReason.getModel().getItemCount() - 1).slotOrd = ((PointChooserListModel) pointListBox.getModel()).getActualItem(pointListBox.getModel().indexOfItem(pointListBox.getSelectedItems()[i])).slotOrd;
		}
		displayReasonSetDialog();
	}
	// Header row: the ORD query field beside a spacer canvas 360 wide.
	private BPane getAllColumnsListPaneHeaders() {
		BGridPane grid = new BGridPane(2);
		BLabel pointQueryLabel = new BLabel(LEX.getText("point.query.label")); 
		BGridPane selectPoint = new BGridPane(2);
	    ordFE = new BCustomOrdFE();
		// Every text change in the query field refills the candidate list.
		linkTo(ordFE,BCustomOrdFE.textModified,modifySecureAndAllPointList);
		selectPoint.add(null,new BBorderPane(pointQueryLabel, BBorder.none, BInsets.make(0,0,0,0)));
		selectPoint.add(null,new BBorderPane(ordFE, BBorder.none, BInsets.make(0,0,0,0)));
		grid.add(null,selectPoint);
		
		BCanvasPane canvas = new BCanvasPane();
		canvas.setBackground(BBrush.DEFAULT);
		canvas.setViewSize(BSize.make(360,0));
		grid.add(null,canvas);

		return grid;
	}
	// Builds the dual-signature pane, emptying its list and refilling it from the static secondary
	// zone lists.
	private BValue getSecondaryColumnList() {
		secondarySignatureListBox.setMultipleSelection(true);
		
		BGridPane grid = new BGridPane(1);
		grid.add(null, new BLabel(LEX.getText("dualSig.point.label")));
		grid.add(null, new BLabel(""));
		grid.add(null, new BLabel(""));
		
		BCanvasPane canvas = new BCanvasPane();
		canvas.add(null, new BScrollPane(secondarySignatureListBox));
		canvas.setViewSize(BSize.make(900,100));
		secondarySignatureListBox.removeAllItems();
		populateSecondaryList();
		grid.add(null,canvas);
		return grid;
	}
	// Adds one item per secondary zone entry, labelled with the parent path plus the display name.
	// For example, "slot:/A/y" named "Valve" shows "slot:/A/Valve" and keeps slotOrd "slot:/A/y".
	// Nothing is added when the stored string is null or empty.
	private void populateSecondaryList() {
		
		if(pointsStringCaptured!=null && pointsStringCaptured.length() >0 && zoneSecondaryPropertyList.size()!=0){
			for(int i=0;i<zoneSecondaryPropertyList.size();i++){ 
				secondarySignatureListBox.
				addItem(zoneSecondaryPropertyList.get(i).
						substring(0,zoneSecondaryPropertyList.get(i).
								lastIndexOf("/"))+"/"+zoneSecondaryDisplayNameList.get(i));
				((PointChooserListModel) secondarySignatureListBox.getModel()).getActualItem(secondarySignatureListBox.getModel().getItemCount()-1).slotOrd=zoneSecondaryPropertyList.get(i);
			}
		
		}
		
	}
	// Same as getSecondaryColumnList, for the single-signature list.
	private BValue getPrimaryColumnList() {
		primarySignatureListBox.setMultipleSelection(true);
		BGridPane grid = new BGridPane(1);
		
		grid.add(null, new BLabel(LEX.getText("singleSig.point.label")));
		grid.add(null, new BLabel(""));
		grid.add(null, new BLabel(""));
		
		BCanvasPane canvas = new BCanvasPane();
		canvas.add(null, new BScrollPane(primarySignatureListBox));
		canvas.setViewSize(BSize.make(900,100));
		primarySignatureListBox.removeAllItems();
		populatePrimaryList();
		grid.add(null,canvas);
		return grid;
	}
	// Mirror of populateSecondaryList over the primary zone lists.
	private void populatePrimaryList() {
		
		if(pointsStringCaptured!=null && pointsStringCaptured.length() >0 && zonePrimaryPropertyList.size()!=0){
			for(int i=0;i<zonePrimaryPropertyList.size();i++){
				primarySignatureListBox.
				addItem(zonePrimaryPropertyList.get(i).
						substring(0,zonePrimaryPropertyList.get(i).
								lastIndexOf("/"))+"/"+zonePrimaryDisplayNameList.get(i));
				((PointChooserListModel) primarySignatureListBox.getModel()).getActualItem(primarySignatureListBox.getModel().getItemCount()-1).slotOrd=zonePrimaryPropertyList.get(i);
			}
		
		}
		
	}

	
	// Candidate pane: the select-all box and the Clear and Edit Reasons buttons above a scrolling
	// multi-select list.
	private BPane getAllColumnsListPane() {
		allColumnsListBox.setMultipleSelection(true);

		BGridPane grid = new BGridPane(1);
		grid.add(null, new BLabel(LEX.getText("unsecured.point.label")));
		grid.add(null, new BLabel(""));
		
		BGridPane actionButtonsGridPane = new BGridPane(2);
		actionButtonsGridPane.setColumnGap(10);
		actionButtonsGridPane.add(null, clearUnsecuredPoints);
		actionButtonsGridPane.add(null, editReasons);
		
		BGridPane selectPoint = new BGridPane(2);
		selectPoint.setColumnGap(550);
		selectPoint.setRowGap(25);
		selectPoint.add(null, new BBorderPane(selectAllCheck, BBorder.none, BInsets.make(0,0,0,0)));
		selectPoint.add(null, actionButtonsGridPane);
		grid.add(null, selectPoint);
		
		BCanvasPane canvas = new BCanvasPane();
		canvas.add(null, new BScrollPane(allColumnsListBox));
		canvas.setViewSize(BSize.make(900,100));
		
		grid.add(null,canvas);

		return grid;
	}
	
	// Runs the BQL text found under the lexicon key path, appended to the ORD base, and appends
	// each row to tempList and tempDisplayNameList. The table's first column must be the slot path
	// and its second the display name, both strings.
	public void addPointToTempListBasedOnOrd(String base, String path) {
		BITable table=BSecuredDashboardConfigurationManager.getData(base+LEX.getText(path), facets);
		ColumnList columns = table.getColumns();
		Column slotPathCol = columns.get(0);
		Column displayNameCol = columns.get(1);

		BString name = null;
		BString displayName = null;

		TableCursor cursor = table.cursor();
		while (cursor.next()) {

			name = (BString) cursor.cell(slotPathCol);
			displayName = (BString) cursor.cell(displayNameCol);
			tempList.add(name.getString());
			tempDisplayNameList.add(displayName.getString());

		}
	}
	// Builds [{name, handle, slotPath, objReason:[{name, handle, slotPath}]}] from the
	// configuration's reason-set children and their reason children, in child order, with names
	// unescaped.
	public JSONArray addReasonSetWithReasons(){
	  
		JSONArray reasonSetArray = new JSONArray();
		try {
			dashboardConfigComp.loadSlots();
			dashboardConfigComp.lease();

			BReasonSet[] reasonSetList = dashboardConfigComp.getChildren(BReasonSet.class);
			if(reasonSetList.length > 0)
			{
			 for(int i=0;i<reasonSetList.length;i++)
			  {
				    reasonSetList[i].loadSlots();
					reasonSetList[i].lease();
					JSONObject objReasonSet = new JSONObject();
					objReasonSet.put("name", SlotPath.unescape(reasonSetList[i].getReasonCollection()));
					objReasonSet.put("handle", reasonSetList[i].getHandle());
					objReasonSet.put("slotPath", reasonSetList[i].getSlotPath());
					BReasons[] reasonList = reasonSetList[i].getChildren(BReasons.class);
					if(reasonList.length > 0)
					{
					 JSONArray objReason = new JSONArray();
					 for(int j=0;j<reasonList.length;j++)
					 {
						 reasonList[j].loadSlots();
						 reasonList[j].lease();
						 JSONObject objReasontemp = new JSONObject();
						 objReasontemp.put("name", SlotPath.unescape(reasonList[j].getReasonForChange()));
						 objReasontemp.put("handle", reasonList[j].getHandle());
						 objReasontemp.put("slotPath", reasonList[j].getSlotPath());
						 objReason.put(objReasontemp);
					 }
					 objReasonSet.put("objReason",objReason);
					 reasonSetArray.put(objReasonSet);
					}
					else
					{
					  // A set without reasons still appears, with an empty objReason array.
					  JSONArray objReason = new JSONArray();
					  objReasonSet.put("objReason",objReason);
					  reasonSetArray.put(objReasonSet);
					}
				}
			 }
			  return reasonSetArray;
		 
		} catch(Exception ex)
		{
		  log.log(Level.SEVERE,"addReasonSetWithReasons - Error in addReasonSetWithReasons", ex);
		  ex.printStackTrace();
		}
		finally
		{
		  // Because the finally block returns, an exception is logged and the sets built so far
		  // are returned; the caller never sees the exception.
		  return reasonSetArray;
		}
	}
	
	
	// Empties only the candidate list; the primary and secondary lists and all recorded reasons
	// stay.
	public void doClearSelection() {
		try {
			allColumnsListBox.removeAllItems();
			selectAllCheck.setSelected(false);
		} catch (Exception e) {
			log.log(Level.SEVERE, "Error while clearing the selction.",e);
		}
	}

	public void doModifySecureAndAllPointList() {
		isfromOrd = true;
		fillAllColumnListBox();
	}
	
	// Adds candidates for the ORD text without clearing the list first, so successive queries
	// accumulate. A single entry that resolves to a control point adds just that point; a single
	// entry that does not runs four type queries under it; several comma-separated entries are
	// each resolved as one point.
	private void fillAllColumnListBox() {
		boolean alreadyPresent = false;
		Object[] ordArray;
		String text =  ordFE.getTextField().getText();
		tempList.clear();
		tempDisplayNameList.clear();
		BComponent comp;
		 if(text.split(",").length==1){
			 comp=BSecuredDashboardConfigurationManager.getPointData(text);
			if(!(comp instanceof BControlPoint)){
				addPointToTempListBasedOnOrd(text, "Text.pointSelector.fullord.Bool.BQL");
		        addPointToTempListBasedOnOrd(text, "Text.pointSelector.fullord.Enum.BQL");
				addPointToTempListBasedOnOrd(text, "Text.pointSelector.fullord.String.BQL");
				addPointToTempListBasedOnOrd(text, "Text.pointSelector.fullord.Num.BQL");
				// tempList and tempDisplayNameList are index-aligned, so entry i gets name i.
				Object[] tempArray = tempList.toArray();
				for (int i = 0; i < tempArray.length; i++) {
					checkIfAlreadyPresentAll(alreadyPresent, tempArray[i], tempDisplayNameList.get(i));
				}
			}
			else{
				 ordArray = text.split(",");
				 BComponent component = null;
				 try {
					component = dashboardConfigComp.getPointData(ordArray[0].toString());
				 } catch (Exception e) {
					log.log(Level.SEVERE,"Error while fetching display name:", e);
				 }
		        // substring(9) drops the 9-character "station:|" prefix, so "station:|slot:/A/x"
		        // gives "slot:/A/x". A failed lookup leaves the display name empty.
		        checkIfAlreadyPresentAll(alreadyPresent,  ((String) ordArray[0]).substring(9), (component != null ? component.getDisplayName(null) : ""));
			}
		}else{ 
			ordArray = text.split(",");
			for(int i=0;i<ordArray.length;i++){
				BComponent component = null;
				try {
					component = dashboardConfigComp.getPointData(ordArray[i].toString());
				} catch (Exception e) {
					log.log(Level.SEVERE,"Error while fetching display name:", e);
				}
		        checkIfAlreadyPresentAll(alreadyPresent,  ((String) ordArray[i]).substring(9), (component != null ? component.getDisplayName(null) : ""));
			}
				
		}
		
		
	}

	// Last step of the duplicate chain: adds the candidate to the all list unless a secondary item
	// has the same slot path. object[0] is the slot path and object[1] the display name; every
	// caller passes false for the boolean.
	private void checkIfAlreadyPresentSecondary(boolean alreadyPresent, Object...object) {
		for (int j = 0; j < secondarySignatureListBox.getItemCount(); j++) {
			if (((PointChooserListModel) secondarySignatureListBox.getModel()).getActualItem(j).slotOrd.equals(object[0])) {
				alreadyPresent = true;
				break;
			}
		}
		if (!alreadyPresent) {
			// The label is the parent path plus the display name, while slotOrd keeps the real
			// path.
			allColumnsListBox.addItem(object[0].toString().substring(0, object[0].toString().lastIndexOf("/")) + "/" + object[1].toString());
			((PointChooserListModel) allColumnsListBox.getModel())
					.getActualItem(allColumnsListBox.getModel().getItemCount() - 1).slotOrd = object[0].toString();
		 }
	}

	// Passes the candidate on only when no primary item has that slot path.
	private void checkIfAlreadyPresentPrimary(boolean alreadyPresent, Object... object) {
		for (int j = 0; j < primarySignatureListBox.getItemCount(); j++) {
			if (((PointChooserListModel) primarySignatureListBox.getModel()).getActualItem(j).slotOrd.equals(object[0])) {
				alreadyPresent = true;
				break;
			}
		}
		if (!alreadyPresent) {
			checkIfAlreadyPresentSecondary(alreadyPresent,object);
		}
		
	}
	
	// First step of the chain. It skips slot paths already among the candidates and then checks
	// primary and secondary in turn, so a query never adds a point already shown in any of the
	// three lists.
	private void checkIfAlreadyPresentAll(boolean alreadyPresent,Object...object) {
		for (int j = 0; j < allColumnsListBox.getItemCount(); j++) {
			if (((PointChooserListModel) allColumnsListBox.getModel()).getActualItem(j).slotOrd.equals(object[0])) {
				alreadyPresent = true;
				break;
			}
		}
		if (!alreadyPresent) {
			checkIfAlreadyPresentPrimary(alreadyPresent,object);
		}
		
	}
	
	

	/**
	 * Method to select and add pont to the list
	 */
	public void doAddPointToTheList() {
		primaryPointsTargeted = true;
		addSelectedPointsToPrimaryOrSecondaryList();
	}

	// Shared add path for both targets. It prunes stale zone entries, checks license headroom,
	// checks permissions on every selected candidate and then opens the reason dialog; the points
	// move into a list only at reason OK.
	private void addSelectedPointsToPrimaryOrSecondaryList() {
		List<String> errorMessages = new ArrayList<String>();
		isfromOrd=false;
		checkZoneList(zonePrimaryPropertyList,primarySignatureListBox);
		checkZoneList(zoneSecondaryPropertyList,secondarySignatureListBox);
		int primPointCount=primarySignatureListBox.getItemCount();
		int secPointCount=secondarySignatureListBox.getItemCount();
		int usedCount=primPointCount+secPointCount;
		// Headroom is the license limit minus the listed points: maxCount 10 with 4 primary and 3
		// secondary leaves 3, so selecting 4 candidates is refused.
		int pointCanAdded=maxCount-usedCount;
		if(allColumnsListBox.getSelectedItems().length > pointCanAdded)
		{
			BDialog.error(this, LEX.getText("eSignature.license.maximum.pointCountExceeded"));
			log.severe("["+allColumnsListBox.getSelectedItems().length+"] Points can not be secured as they have exceeded the maximum point count["+maxCount+"] by ["+(allColumnsListBox.getSelectedItems().length-pointCanAdded)+"] points.");
			return;
		}

		if (allColumnsListBox.getSelection().getItemCount() > 0) {

			Object[] selectedItems = allColumnsListBox.getSelectedItems();
			BComponent component = null;
			for (int i = 0; i < selectedItems.length; i++) {
				// Each candidate is resolved on the station by its slot path so the user's
				// permissions on it can be read.
				component = BSecuredDashboardConfigurationManager.getPointData("station:|" + ((PointChooserListModel) allColumnsListBox.getModel()).getActualItem(allColumnsListBox.getModel().indexOfItem(selectedItems[i])).slotOrd);
				BPermissions permissions = component.getPermissions(null);
				// Both admin write and operator invoke are required. Failures are gathered so a
				// single dialog names them all, with the header line added only once.
				if (!permissions.hasAdminWrite() || !permissions.hasOperatorInvoke()) {
					if (errorMessages.size() == 0) {
						errorMessages.add(LEX.getText("primUser.privilege.error.message") + "\n");
						errorMessages.add(selectedItems[i].toString() + "\n");
					}

					else {

						errorMessages.add(selectedItems[i].toString() + "\n");
					}
					
				} 
			}
			// Joins the messages; a non-empty result stops the add before the reason dialog opens.
			String listString = "";
            for (String s : errorMessages)
            {
                listString += s;
            }
            if(listString.length() > 0)
            {
            	BDialog.error(this,LEX.getText("permission.error.title"),listString);
            	return;
            }
			// With isEditReason false, the reason dialog fills its list from the candidate
			// selection.
			isEditReason = false;
			displayReasonSetDialog();
		}
	}

	// Drops from zoneList every slot path no longer shown in pointList; the points still shown
	// stay, so at OK they are neither secured again nor logged as added.
	private void checkZoneList(ArrayList<String> zoneList, BList pointList) {
		
		
		// Example: zoneList ["a","b"] with only "a" still shown leaves ["a"].
		List<String> temp = zoneList.stream().filter(item -> 
				((PointChooserListModel)pointList.getModel()).items.stream().noneMatch(pointItem -> 
					pointItem.slotOrd.equals(item)))
				.collect(Collectors.toList());
		
		zoneList.removeAll(temp);
		
		
	}

	
	
	// Builds the modal reason dialog: the points the reasons apply to on top, a three-column grid
	// of reason-set and reason checkboxes in the centre, and OK and Cancel below. Set and reason
	// handles are stored on the checkboxes as dynamic slots for the handlers to read.
	private void displayReasonSetDialog() {
		try {
			// If an OkReason link with this count already exists, count is bumped so the new links
			// get unused names.
			okString = "OkReason"+count;
			if(get(okString)!=null)
			 {
				count++;
			 }
			okString = "OkReason"+count;
			cancelString = "cancelReason"+count;
			editReasonListString = "editReasonList"+count;
			reasonSetChooseDialog = new BDialog(this, LEX.getText("reasonSet.selection.dialog.title"), true);
			reasonOkClickButton= new BButton(LEX.getText("ok.button.label"));
			reasonCancelClickButton = new BButton(LEX.getText("cancel.button.label"));
			// When editing, populateReasonList has already filled the list; otherwise a new list
			// is filled below from the candidates or the ORD.
			if(!isEditReason) {
				selectedPointListforReason=new BList(new PointChooserListModel());
			}
			
			BGridPane bottomPane = new BGridPane(2);
			bottomPane.add(null, new BBorderPane(reasonOkClickButton, BBorder.none, BInsets.make(0,0,5,0)));
			bottomPane.add(null, new BBorderPane(reasonCancelClickButton, BBorder.none, BInsets.make(0,0,5,0)));
			
			BEdgePane pane = new BEdgePane();
			BGridPane topGrid = new BGridPane(1);
			
			topGrid.add(null, getSelectedPointsColumnsListPane());
			
			BScrollPane reasonSetScrollPane = new BScrollPane();
			reasonSetGridPane = new BGridPane();
			// Three cells per row. A set row is box, bold name, blank; a reason row is a "---"
			// marker, the reason box, blank; each set ends with a separator row.
			reasonSetGridPane.setColumnCount(3);
			JSONArray reasonSetInfo = addReasonSetWithReasons();
			for(int i=0 ;i<reasonSetInfo.length(); i++) {
			  JSONObject tempReasonSetObj = reasonSetInfo.getJSONObject(i);
			  BLabel reasonSetName = new BLabel(tempReasonSetObj.getString("name"), BFont.make("SansSerif",12.5d,BFont.BOLD));
			  BCheckBox reasonSetCheckBox = new BCheckBox();
			  // Every box links to checkBoxChanged under a unique name taken from the static
			  // checkBoxCount.
			  linkTo("checkBox"+checkBoxCount++,reasonSetCheckBox,BCheckBox.actionPerformed,checkBoxChanged);
			  // Set boxes carry only resaonSetHandle, which is how doCheckBoxChanged tells them
			  // apart from reason boxes.
			  reasonSetCheckBox.add("resaonSetHandle", BString.make(tempReasonSetObj.getString("handle")));
			  reasonSetGridPane.add(null,reasonSetCheckBox);
			  reasonSetGridPane.add(null,reasonSetName);
			  reasonSetGridPane.add(null, new BLabel());
			  JSONArray tempReasonObj = tempReasonSetObj.getJSONArray("objReason");
			  if(tempReasonObj.length()> 0 ) {
				for(int j=0;j<tempReasonObj.length();j++) {
					JSONObject reasonObj = tempReasonObj.getJSONObject(j);
				    BLabel reasonLineLabel = new BLabel("---",BHalign.right);
					reasonSetGridPane.add(null,reasonLineLabel);
					BCheckBox reasonCheckBox = new BCheckBox(reasonObj.getString("name"));
					reasonCheckBox.setHalign(BHalign.right);
					linkTo("checkBox"+checkBoxCount++,reasonCheckBox,BCheckBox.actionPerformed,checkBoxChanged);
					// Reason boxes carry their own handle and their set's handle; the set handle
					// ties them to the set box.
					reasonCheckBox.add("reasonHandle", BString.make(reasonObj.getString("handle")));
					reasonCheckBox.add("parent_resaonSetHandle", BString.make(tempReasonSetObj.getString("handle")));
					reasonSetGridPane.add(null,reasonCheckBox);
				    reasonSetGridPane.add(null, new BLabel());
				}
			  }
			  reasonSetGridPane.add(null, new BLabel("---"));
			  reasonSetGridPane.add(null, new BLabel("---------------------------------"));
			  reasonSetGridPane.add(null, new BLabel());
			}
			reasonSetScrollPane.setContent(reasonSetGridPane);
			linkTo(okString,reasonOkClickButton,  BButton.actionPerformed, reasonOkClick);
			linkTo(cancelString,reasonCancelClickButton,  BButton.actionPerformed, reasonCancelClick);
			pane.setTop(topGrid);
			pane.setCenter(reasonSetScrollPane);
			pane.setBottom(bottomPane);
			
           	// Ticks the reasons the first listed point already has, before the dialog opens.
           	selectReasonsonEditReasons();
			
			
			reasonSetChooseDialog.setContent(pane);
			reasonSetChooseDialog.open(100,100,700,450);
			// Bumped once more so the next reason dialog uses new link names.
			count++;
		}catch(Exception ex) {
			
			log.log(Level.SEVERE,"displayReasonSetDialog - Error in displayReasonSetDialog",ex);
			ex.printStackTrace();
		}
		
		
	}
	
	// Pre-ticks reasons for the first point in the reason list. The point is fetched through the
	// session's absolute ORD and leased so its es_reasons slot can be read.
	private void selectReasonsonEditReasons() {
		
		if(selectedPointListforReason.getItem(0) != null) {
			String item = ((PointChooserListModel) selectedPointListforReason.getModel()).getActualItem(0).slotOrd;
			BControlPoint point = (BControlPoint)BOrd.make(dashboardConfigComp.
					                                       getSession().
					                                       getAbsoluteOrd()+"|station:|"+item).get();
			point.loadSlots();
			point.lease(2);
			if( point.get("es_reasons") != null ) {
				
				// When the point has an es_reasons slot, boxes are ticked only if exactly one
				// point is listed; with several points nothing starts ticked.
				if(selectedPointListforReason.getItemCount()==1)
				{
					String reasonHandles = point.get("es_reasons").toString();
	
					// Check if there are existing changed reasons. 
					if(reasonPointMapHash.get(item) != null)
					{
						String reasons  =reasonPointMapHash.get(item) ;
						List<String> existing = Arrays.asList(reasonHandles.split(","));
						List<String> inMemory = Arrays.asList(reasons.split(","));
						List<String> newList = new ArrayList<String>(existing); 
						inMemory.forEach(x -> 
						{
							if(!newList.contains(x))
							{
								newList.add(x);
							}
				    	});
                        // The union keeps the station's order and then appends new handles:
                        // station "h1,h2" and recorded "h2,h3" give "h1,h2,h3".
                        reasonHandles = String.join( ",", newList );
					}
					
					// Check if reasons are already changed here. 
					if(updateReasonPointMapHash.get(item) != null)
					{
						// Reasons already edited in this session replace the union entirely.
						reasonHandles  =updateReasonPointMapHash.get(item) ;
					}

					selectCheckBox(reasonHandles);
				}
			} else {
				// When there is no es_reasons slot, the reasons recorded when the point was added
				// are used, if any.
				if(reasonPointMapHash.get(item) != null) {
					String reasons  =reasonPointMapHash.get(item) ;
					selectCheckBox(reasons);
				}
			}
		}
	}
		
		

	// Ticks each reason box whose handle is one of the comma-joined reasonHandles, then ticks the
	// set box once every reason of that set is ticked.
	private void selectCheckBox(String reasonHandles) {
		// A set box is ticked only through one of its reasons, so this never ticks a set that has
		// no reasons.
		Arrays.stream(reasonSetGridPane.getChildren(BCheckBox.class)).forEach(x -> 
		{
			if(x.get("reasonHandle") != null)
	   		{
				if(Arrays.asList(reasonHandles.split(",")).contains(x.get("reasonHandle").toString()))
				{
					x.setSelected(true);
					
					
					// Check if all child check boxes are checked. 
					boolean allChildChecked = Arrays.stream(reasonSetGridPane.getChildren(BCheckBox.class)).filter( y -> 
					{
						return y.get("parent_resaonSetHandle")!= null && y.get("parent_resaonSetHandle").toString().contentEquals(x.get("parent_resaonSetHandle").toString());
					}).allMatch(z ->
					    {
							return z.getSelected();
					    });
					
					// Check reason set check box. 
					if(allChildChecked)
					{
						Arrays.stream(reasonSetGridPane.getChildren(BCheckBox.class)).forEach(p ->
						{
						   if(p.get("resaonSetHandle")!= null && p.get("resaonSetHandle").toString().contentEquals(x.get("parent_resaonSetHandle").toString()))
						   {
							   p.setSelected(true);
						   }
						});
					}
				}
	   		}
    	});
	}
	
	// Keeps set and reason boxes consistent. A set box sets all its reasons to its own state;
	// unticking a reason unticks its set; ticking a reason ticks its set once all of that set's
	// reasons are ticked.
	public void doCheckBoxChanged(BWidgetEvent parameter)
	{
		// Nested calls made while this one updates other boxes return at once.
		if(checkBoxProcessing)
       	{
           	return;
       	}

		if(!(parameter.getWidget() instanceof BCheckBox))
		{
		    return;
		}

		checkBoxProcessing = true;
		try
		{
			BCheckBox checkBox = (BCheckBox)parameter.getWidget();
			// A set box: copy its state to every reason whose parent is this set.
			if(checkBox.get("resaonSetHandle") != null)
			{
				Arrays.stream(reasonSetGridPane.getChildren(BCheckBox.class)).forEach(x -> 
				    {
					
					   // Update all reason check box based on reason set check box .
					   if(x.get("parent_resaonSetHandle")!= null && x.get("parent_resaonSetHandle").toString().contentEquals(checkBox.get("resaonSetHandle").toString()))
					   {
						   x.setSelected(checkBox.getSelected());
					   }
				    });
			}
			else if(checkBox.get("reasonHandle") != null)
			{
				// A reason was unticked, so its set can no longer be fully ticked.
				if(!checkBox.getSelected())
		    	{
					Arrays.stream(reasonSetGridPane.getChildren(BCheckBox.class)).forEach(x -> 
					    {
				    		if(x.get("resaonSetHandle") != null)
				    		{
					    		if(x.get("resaonSetHandle").toString().contentEquals(checkBox.get("parent_resaonSetHandle").toString()))
					    		{
					    			x.setSelected(false);
					    		}
				    		}
					    });
		    	}
				else
				{
					// A reason was ticked: check whether every reason of the same set is now
					// ticked.
					boolean allChildChecked = Arrays.stream(reasonSetGridPane.getChildren(BCheckBox.class)).filter(x -> 
			    	{
						if(x.get("parent_resaonSetHandle")!= null)
						{
							return x.get("parent_resaonSetHandle").toString().contentEquals(checkBox.get("parent_resaonSetHandle").toString());
						}
						return false;
			    	}).allMatch(x -> x.getSelected());

			    	if(allChildChecked)
			    	{
			    		Arrays.stream(reasonSetGridPane.getChildren(BCheckBox.class)).forEach(x -> 
					    {
						    if(x.get("resaonSetHandle") != null)
				    		{
						    	if(x.get("resaonSetHandle").toString().contentEquals(checkBox.get("parent_resaonSetHandle").toString()))
						    	{
						    		x.setSelected(true);
						    	}
				    		}
					    });
			    	}
				}
			}
		}
		catch(Exception e)
		{
			log.log(Level.SEVERE,"doCheckBoxChanged - Error in doCheckBoxChanged",e);
		}

		// Reached after success and after a caught exception, so the guard is released either way.
		checkBoxProcessing = false;
	}
	
	// Applies the ticked reasons. In edit mode they go to updateReasonPointMapHash for the listed
	// points. Otherwise the selected candidates are recorded in reasonPointMapHash, added to the
	// target list unless an item with the same label is there, and removed from the candidates.
	public void doReasonOkClick() {
		Boolean alreadyPresent = false;
		BList pointsSection =
			((primaryPointsTargeted)
				? primarySignatureListBox
				: secondarySignatureListBox);

		removePointFromTheListButton.setEnabled(false);
		selectedReasonList.clear();
		
		// Only reason boxes have a parent handle, so set boxes add nothing; a fully ticked set
		// contributes the handles of its reasons.
		Arrays.stream(reasonSetGridPane.getChildren(BCheckBox.class)).forEach(x -> 
		{
   		   if(x.getSelected() && x.get("parent_resaonSetHandle") != null)
		   {
				   selectedReasonList.add(x.get("reasonHandle").toString());
     	   }
    	});
		
		selectedReasonString = selectedReasonList.stream().collect(Collectors.joining(","));
		
		
		if(isEditReason)
		{
			// add all checked point ord into updateReasonPointMapHash 
			for(int i=0;i<selectedPointListforReason.getItemCount();i++) {
				updateReasonPointMapHash.put(((PointChooserListModel) selectedPointListforReason.getModel()).getActualItem(i).slotOrd, selectedReasonString);
			}
			
		}
		
		//if reasons given from ord
		 if(isfromOrd && !isEditReason) {

		  addSelectedPointsfromOrd(alreadyPresent);

		 }
		 
		//if reasons given from all points selection
		 else {
			 
			 // In edit mode this loop normally finds no selection, because selecting in the
			 // primary or secondary list clears the candidate selection.
			 Object[] selectedItems = allColumnsListBox.getSelectedItems();
				for (int i = 0; i < selectedItems.length; i++) {
					alreadyPresent = false;
				    // Reasons are recorded even when the point is already listed, replacing any
				    // earlier ones.
				    reasonPointMapHash.put(((PointChooserListModel) allColumnsListBox.getModel()).getActualItem(allColumnsListBox.getModel().indexOfItem(selectedItems[i])).slotOrd, selectedReasonString);
					for(int j=0;j<pointsSection.getItemCount();j++) {
						// Duplicates are found by label, not by slot path.
						if (pointsSection.getItem(j).equals(selectedItems[i])) {
							alreadyPresent = true;
							break;
						}
					}
					if (!alreadyPresent) {

			
		  	           pointsSection.addItem(selectedItems[i]);
			    	  ((PointChooserListModel) pointsSection.getModel()).getActualItem(pointsSection.getModel().getItemCount() - 1).slotOrd = ((PointChooserListModel) allColumnsListBox.getModel()).getActualItem(allColumnsListBox.getModel().indexOfItem(selectedItems[i])).slotOrd;

					}
					
					// The candidate leaves the all list whether or not it was added.
					allColumnsListBox.removeItem(selectedItems[i]);
				}
		 }
		
		allColumnsListBox.getSelection().deselectAll();
		pointsSection.getSelection().deselectAll();
		removePointFromTheListButton.setEnabled(true);
		reasonSetChooseDialog.close();
	}
	
	// ORD counterpart of the loop in doReasonOkClick. It resolves the same entries as
	// fillAllColumnListBox, records the reasons, removes each entry from the candidates by its
	// computed label, and adds it to the target list unless an item with the same label exists.
	// Both remove buttons are disabled meanwhile.
	private void addSelectedPointsfromOrd(boolean alreadyPresent) {
		BList pointsSection =
			((primaryPointsTargeted)
				? primarySignatureListBox
				: secondarySignatureListBox);
		
		String text = ordFE.getTextField().getText();
		removePointFromPrimaryListButton.setEnabled(false);
		removePointFromSecondaryListButton.setEnabled(false);
		Object[] ordArray;
		BComponent comp;
		tempList.clear();
		tempDisplayNameList.clear();
		if (text.split(",").length == 1) {
			comp = BSecuredDashboardConfigurationManager
					.getPointData(text);
			if (!(comp instanceof BControlPoint)) {
				addPointToTempListBasedOnOrd(text, "Text.pointSelector.fullord.Bool.BQL");
				addPointToTempListBasedOnOrd(text, "Text.pointSelector.fullord.Enum.BQL");
				addPointToTempListBasedOnOrd(text, "Text.pointSelector.fullord.String.BQL");
				addPointToTempListBasedOnOrd(text, "Text.pointSelector.fullord.Num.BQL");
				Object[] tempArray = tempList.toArray();
				for (int i = 0; i < tempArray.length; i++) {
					alreadyPresent = false;
					// Reasons are keyed by the slot path the query returned.
					reasonPointMapHash.put(tempArray[i].toString(), selectedReasonString);
					String label = tempArray[i].toString().substring(0,
							tempArray[i].toString().lastIndexOf("/"))
							+ "/"
							+ tempDisplayNameList.get(i).toString();
					allColumnsListBox.removeItem(label);
					for (int j = 0; j < pointsSection.getItemCount(); j++) {
						if (pointsSection.getItem(j).equals(label)) {
							alreadyPresent = true;
							break;
						}
					}
					if (!alreadyPresent) {
						pointsSection.addItem(label);
						((PointChooserListModel) pointsSection.getModel()).getActualItem(pointsSection.getModel()
								.getItemCount() - 1).slotOrd = tempArray[i].toString();
					}
				}
			} else {
				ordArray = text.split(",");
				// A single point: strip "station:|" and label it with its display name.
				String slotPath = ((String) ordArray[0]).substring(9);
				String label= slotPath.substring(0,
						slotPath.lastIndexOf("/"))
						+ "/"
						+ comp.getDisplayName(null);
				reasonPointMapHash.put(slotPath, selectedReasonString);
				allColumnsListBox.removeItem(label);
				for (int j = 0; j < pointsSection.getItemCount(); j++) {
					if (pointsSection.getItem(j).equals(label)) {
						alreadyPresent = true;
						break;
					}
				}
				if (!alreadyPresent) {
					pointsSection.addItem(label);
					((PointChooserListModel) pointsSection.getModel()).getActualItem(pointsSection.getModel()
							.getItemCount() - 1).slotOrd = slotPath;
				}
				
			}
		} else {
			ordArray = text.split(",");
			for (int i = 0; i < ordArray.length; i++) {

				alreadyPresent = false;
				comp = BSecuredDashboardConfigurationManager
						.getPointData(ordArray[i].toString());
                String slotPath = ordArray[i].toString().substring(9);
                String label= slotPath.substring(0,
						slotPath.lastIndexOf("/"))
						+ "/"
						+ comp.getDisplayName(null);
				reasonPointMapHash.put(((String) ordArray[i]).substring(9), selectedReasonString);
				allColumnsListBox.removeItem(label);
				for (int j = 0; j < pointsSection.getItemCount(); j++) {
					if (pointsSection.getItem(j).equals(label)) {
						alreadyPresent = true;
						break;
					}
				}
				if (!alreadyPresent) {
					pointsSection.addItem(label);
					((PointChooserListModel) pointsSection.getModel()).getActualItem(pointsSection.getModel()
							.getItemCount() - 1).slotOrd = slotPath;
				}
			}
		}
		removePointFromPrimaryListButton.setEnabled(true);
		removePointFromSecondaryListButton.setEnabled(true);
		
	}

	
	// Top pane of the reason dialog: a scrolling list 650 wide showing the points the reasons will
	// apply to, inside a light-grey border.
	private BPane getSelectedPointsColumnsListPane() {
		selectedPointListforReason.setMultipleSelection(true);

		BGridPane grid = new BGridPane(1);
		grid.add(null, new BLabel(LEX.getText("selected.points.label")));
		BCanvasPane canvas = new BCanvasPane();
		canvas.add(null, new BScrollPane(selectedPointListforReason));
		canvas.setViewSize(BSize.make(650,100));
		// Filled here only when adding; in edit mode populateReasonList has already filled it.
		if(!isEditReason) {
			populateSelectedPointListBox();
		}
		
		grid.add(null,canvas);

		return new BBorderPane(grid, BBorder.make(1, 1, BColor.lightGray.toBrush()));
	}

	// Fills from the ORD text when isfromOrd is set, and otherwise from the selected candidates
	// together with their slot paths.
	private void populateSelectedPointListBox() {
		
		
		if(isfromOrd) {
			displaySelectedPointsfromOrd();
		}
		else {

			Object[] selectedItems = allColumnsListBox.getSelectedItems();

			for (int i = 0; i < selectedItems.length; i++) {
				selectedPointListforReason.addItem(selectedItems[i]);
				((PointChooserListModel) selectedPointListforReason.getModel())
				.getActualItem(selectedPointListforReason.getModel().getItemCount() - 1).slotOrd = ((PointChooserListModel) allColumnsListBox.getModel()).getActualItem(allColumnsListBox.getModel().indexOfItem(selectedItems[i])).slotOrd;
			}
		}
		
	}
	
	// Lists the same points addSelectedPointsfromOrd would add, using the same rules for a single
	// point, a query and several entries.
	private void displaySelectedPointsfromOrd() {
		Object[] ordArray;
		String text =  ordFE.getTextField().getText();
		BComponent comp;
		tempList.clear();
		tempDisplayNameList.clear();
		if(text.split(",").length==1){
			 comp=BSecuredDashboardConfigurationManager.getPointData(text);
			if(!(comp instanceof BControlPoint)){
				addPointToTempListBasedOnOrd(text, "Text.pointSelector.fullord.Bool.BQL");
		        addPointToTempListBasedOnOrd(text, "Text.pointSelector.fullord.Enum.BQL");
				addPointToTempListBasedOnOrd(text, "Text.pointSelector.fullord.String.BQL");
				addPointToTempListBasedOnOrd(text, "Text.pointSelector.fullord.Num.BQL");
					Object[] tempArray = tempList.toArray();
					for(int i=0;i<tempArray.length;i++){
						selectedPointListforReason.addItem(tempArray[i].toString().substring(0,tempArray[i].toString().lastIndexOf("/"))+"/"+tempDisplayNameList.get(i).toString());
						((PointChooserListModel) selectedPointListforReason.getModel()).getActualItem(selectedPointListforReason.getModel().getItemCount()-1).slotOrd=tempArray[i].toString();
						
					}
					
			}else{
				 ordArray = text.split(",");
				 String slotPath = ordArray[0].toString().substring(9);
				 String label= slotPath.substring(0,
							slotPath.lastIndexOf("/"))
							+ "/"
							+ comp.getDisplayName(null);
				 		selectedPointListforReason.addItem(label);
						((PointChooserListModel) selectedPointListforReason.getModel()).getActualItem(selectedPointListforReason.getModel().getItemCount()-1).slotOrd=slotPath;
						}
		}else{ 
			ordArray = text.split(",");
			for(int i=0;i<ordArray.length;i++){
				
				comp=BSecuredDashboardConfigurationManager.getPointData(ordArray[i].toString());
				String slotPath = ordArray[i].toString().substring(9);
				String label= slotPath.substring(0,
							slotPath.lastIndexOf("/"))
							+ "/"
							+ comp.getDisplayName(null);
				selectedPointListforReason.addItem(label);
						((PointChooserListModel) selectedPointListforReason.getModel()).getActualItem(selectedPointListforReason.getModel().getItemCount()-1).slotOrd=slotPath;
				    }
		}
				
	}
	
	// Closes without recording anything; the candidates stay selected and unmoved.
	public void doReasonCancelClick() {
		reasonSetChooseDialog.close();
	}

	/**
	 * Method to select and remove pont from the list
	 */
	public void doRemovePointFromPrimaryList() {
		// With nothing selected there is nothing to remove.
		if (primarySignatureListBox.getSelection().getItemCount() == 0) {
			return;
		} 
		
		Object removed[] = primarySignatureListBox.getSelectedItems();
		// Authentication is skipped only when every selected point came over from the secondary
		// list this session with reasons recorded, or is not secured yet (added this session);
		// the former already carry the dual-signature history details in pointListSecToPrim.
		boolean allPointsMovedFromSecondaryToPrimary =
				Arrays.stream(removed)
					.allMatch(primaryPointToRemove -> 	{
						PointChooserListModel model = ((PointChooserListModel)primarySignatureListBox.getModel());
						String slotPath = model.getActualItem(primarySignatureListBox.getModel().indexOfItem(primaryPointToRemove)).slotOrd;
						// An unresolvable path gives null, which isSecuredPoint reports as not
						// secured, so such a point also lets authentication be skipped.
						return (reasonPointMapHash.containsKey(slotPath) && pointListSecToPrim.containsKey(slotPath)) || !isSecuredPoint(resolveComponent(slotPath));
						});
		
		boolean isAuthenticated = false;
		BUIUtil util  = new BUIUtil();
		
		// Any point that is already secured and was not moved from secondary requires the pop-up
		// login of a valid user or manager.
		if (!allPointsMovedFromSecondaryToPrimary)
		{

			isAuthenticated = authenticateUser(util, primarySignatureListBox);
		}
		else
		{
			isAuthenticated = true;

		}
		
		if(!isAuthenticated)
		{
			log.log(Level.SEVERE,"Can not remove primary points as action is not authenticated.");
			return;
		}
		
		// Paths that no longer resolve are collected and reported together instead of being
		// removed.
		List<String> listOfUnresolvedComponent = new ArrayList<>();
		removePointFromPrimaryListButton.setEnabled(false);
		removePointFromSecondaryListButton.setEnabled(false);
		// Every branch reverts the point on the station now, through removeProperty. At OK the
		// point is no longer in zonePrimaryPropertyList, so it is not removed again.
		Arrays.stream(removed).forEach(primaryPointToRemove -> {
			
			PointChooserListModel.Item actualItem = ((PointChooserListModel) primarySignatureListBox.getModel())
					.getActualItem(primarySignatureListBox.getModel().indexOfItem(primaryPointToRemove));
			String slotPathOrd = actualItem.slotOrd;
			BComponent component = resolveComponent(slotPathOrd);
			if (component != null) {
				if (reasonPointMapHash.containsKey(slotPathOrd)) {
					// Moved from secondary in this session: log a dual-signature removal with the
					// details captured at the move.
					if (pointListSecToPrim.containsKey(slotPathOrd)) {
						movePointFromPrimaryToAllList(primaryPointToRemove, slotPathOrd);
						List<String> details = pointListSecToPrim.get(slotPathOrd);
						removePropertyAndLogIntoHistory(component, "Removed - Dual Signature",
								details.get(0), details.get(1), details.get(2), slotPathOrd);
						pointListSecToPrim.remove(slotPathOrd);
					} else {
						movePointFromPrimaryToAllList(primaryPointToRemove, slotPathOrd);
						// Reasons are recorded but the station point has no isSecuredPrimary, so
						// the point is stripped without a history entry.
						if (component.get("isSecuredPrimary") != null) {
							List<String> details = util.getDetailsForHistoryLogging();
							removePropertyAndLogIntoHistory(component, "Removed - Single Signature",
									details.get(0), null, null, slotPathOrd);
						} else {
							removeProperty(slotPathOrd);
						}
					}
				} else {
					// No reasons recorded: log a single-signature removal with the comments from
					// the pop-up.
					movePointFromPrimaryToAllList(primaryPointToRemove, slotPathOrd);
					List<String> details = util.getDetailsForHistoryLogging();
					removePropertyAndLogIntoHistory(component, "Removed - Single Signature",
							details.get(0), null, null, slotPathOrd);
					// Also dropped from the copy taken at opening, so it no longer counts as
					// primary-at-opening for history labels or the secondary remove button.
					tempPrimaryPropertyList.remove(slotPathOrd);
				}
			} else {
				listOfUnresolvedComponent.add(slotPathOrd);
				}
			});
			allColumnsListBox.getSelection().deselectAll();
			// The station has already changed, and Cancel is disabled from here on.
			cancelClickButton.setEnabled(false);
			removePointFromPrimaryListButton.setEnabled(true);
		     removePointFromSecondaryListButton.setEnabled(true);
		     if(listOfUnresolvedComponent.size() > 0)
		     {
			BDialog.error(this, "Unresolved Component",
					"Following are unresolved components:\n"
							+ listOfUnresolvedComponent.stream().collect(Collectors.joining("\n")));
		     }
	}
	
	// Selects the list whose selection validatePointAccess checks: secondary for
	// RemovedFromSecondaryToAllPoints, primary for MovedFromSecondaryToPrimary.
	enum Operation
	{
		RemovedFromSecondaryToAllPoints,
		MovedFromSecondaryToPrimary
	}
	
	// Asks the configuration to check both users against all selected points; the first selected
	// point supplies the context for "%user()%", so at least one item must be selected. Denied
	// slot paths are kept in accessDeniedPoints for the caller to skip; any confirm result other
	// than YES cancels the whole operation.
	private boolean validatePointAccess(Operation operation, String secondaryUserName)
	{
		this.secondaryUser = secondaryUserName;
		this.accessDeniedPoints ="";
		BList listBox = (operation == Operation.MovedFromSecondaryToPrimary) ? primarySignatureListBox : secondarySignatureListBox;
		Object[] selectedItems = listBox.getSelectedItems();
		String points =
				Arrays.stream(selectedItems).map(pointToRemove -> 
				{
					PointChooserListModel model = (PointChooserListModel) listBox.getModel();
					return model.getActualItem(listBox.getModel().indexOfItem(pointToRemove)).slotOrd;
				}).collect(Collectors.joining(","));
		
		// Callers return early on an empty selection, so selectedItems[0] exists.
		String slotPath = ((PointChooserListModel) listBox.getModel()).getActualItem(listBox.getModel().indexOfItem(selectedItems[0])).slotOrd;
		BComponent component = resolveComponent(slotPath);
		BComponent parameter = new BComponent();
		// primaryUser is the text BFormat produces for %user()% with the first point as its base.
		parameter.add("primaryUser", BString.make(BFormat.format("%user()%", component)));
		parameter.add("secondaryUser", BString.make(this.secondaryUser));
		parameter.add("pointList", BString.make(points));
		// The configuration answers with slots: authenticationError, isAnyPointAccessDenied,
		// primaryAccessDeniedList and secondaryAccessDeniedList.
		BComponent result = dashboardConfigComp.checkPermissions(parameter);
		// A reported authentication error is shown and ends the check with false.
		if(result.getSlot("authenticationError") != null)
		{
			BDialog.error(this, result.get("authenticationError").toString());
			return false;
		}
		
		// Example: a primary list "" and secondary list "slot:/A/y" are stored as ",slot:/A/y".
		// Splitting gives an empty entry and "slot:/A/y", and only the latter matches a listed
		// path.
		BBoolean isAnyPointAccessDenied =  result.get("isAnyPointAccessDenied").as(BBoolean.class);
		if(isAnyPointAccessDenied.getBoolean())
		{
			String primaryError = "Primary user does not have permission to modify the security level for following points:\n"  + result.get("primaryAccessDeniedList").toString().replaceAll(",", "\n");
			String secondaryError= "Secondary user does not have permission to modify the security level for following points:\n" + result.get("secondaryAccessDeniedList").toString().replaceAll(",", "\n");

			//Store the access denied for later use.
			this.accessDeniedPoints = result.get("primaryAccessDeniedList").toString() + "," + result.get("secondaryAccessDeniedList").toString();

			// Each denial list is shown one path per line, and only when it is not empty.
			String formattedMessage = ((result.get("primaryAccessDeniedList").toString().isEmpty() == false) ? primaryError + "\n\n": "") +
									  ((result.get("secondaryAccessDeniedList").toString().isEmpty() == false) ? secondaryError + "\n\n": "") +
									  "Do you still want to continue with remaining points?\n\n";
			int dialogResult =  BDialog.confirm(this, formattedMessage);
			if (dialogResult!=BDialog.YES){
				return false;
			}								
		}
		
		return true;
	}
	
	// Moves one entry from primary to the candidates, keeping its label and slot path, and drops
	// it from the primary zone list so OK does not revert it a second time.
	private void movePointFromPrimaryToAllList(Object listEntry, String slotPathOrd)
	{
		primarySignatureListBox.removeItem(listEntry);
		zonePrimaryPropertyList.remove(slotPathOrd);
		allColumnsListBox.addItem(listEntry);
		((PointChooserListModel) allColumnsListBox.getModel())
		.getActualItem(allColumnsListBox.getModel().getItemCount() - 1).slotOrd = slotPathOrd;
	}
	
	// Fills the point's default call parameter with the action name, comments and manager, reverts
	// the point, and then sends the parameter to the configuration's history. The parameter is
	// read before removeProperty swaps the point for a plain one.
	private void removePropertyAndLogIntoHistory(BComponent component,String actionName, String primaryComments,String secondaryComments,String secondaryManager, String slotPathOrd)
	{
		BSecureCall actionPoint = (BSecureCall) component.getActionParameterDefault(component.getAction("call"));
		actionPoint.setActionName(actionName);
		actionPoint.setPrimaryComments(primaryComments);
		if(secondaryComments != null)
		{
			actionPoint.setSecondaryComments(secondaryComments);	
		}
		if(secondaryManager != null)
		{
			actionPoint.setManager(secondaryManager);
		}
		removeProperty(slotPathOrd);
		dashboardConfigComp.updateHistory(actionPoint);
	}

	// Looks up a slot path on the station. Only UnresolvedException is caught, giving null; any
	// other failure propagates.
	private BComponent resolveComponent(String slotPath) {
		BComponent component = null;

		try {
			component = BSecuredDashboardConfigurationManager.getPointData("station:|" + slotPath);

		} catch (UnresolvedException e) {
			log.log(Level.SEVERE,"Could not resolve the component[" + slotPath + "].", e);
		}

		return component;
	}
	
	// Authenticates, checks access, and then treats the whole selection by its first point. If
	// that point is secured, each non-denied point moves to the candidates with a dual or single
	// removal logged according to its flag; otherwise every point moves back and is stripped with
	// no log. Both paths change the station immediately.
	public void doRemovePointFromSecondaryList() {
		if (secondarySignatureListBox.getSelection().getItemCount() == 0) {
			return;
		}

		Object removed[] = secondarySignatureListBox.getSelectedItems();

		BComponent component = null;

		if (removed.length > 0) {
			removePointFromTheListButton.setEnabled(false);
			String firstSlotPath = ((PointChooserListModel) secondarySignatureListBox.getModel())
					.getActualItem(secondarySignatureListBox.getModel().indexOfItem(removed[0])).slotOrd;
			BUIUtil util  = new BUIUtil();
			// The pop-up result is kept, and the pop-up's details supply the secondary user for
			// the access check.
			boolean isAuthenticated = authenticateUser(util, secondarySignatureListBox);
			List<String> details = util.getDetailsForHistoryLogging();
			// Declining the access prompt, or an authentication error from the configuration,
			// cancels everything.
			boolean result = validatePointAccess(Operation.RemovedFromSecondaryToAllPoints, details.get(2));
			if(!result)
			{
				return;
			}
			
			List<String> accessDeniedList = new ArrayList<String>();
			if(!this.accessDeniedPoints.isEmpty())
			{
				accessDeniedList.addAll(Arrays.stream(this.accessDeniedPoints.split(",")).collect(Collectors.toList()));
			}
			component = resolveComponent(firstSlotPath);
			component.loadSlots();
			// Whether the first selected point is secured picks the path for the whole selection.
			if (this.isSecuredPoint(component)) {

			if(isAuthenticated)
			{
				for (int i = 0; i < removed.length; i++) {

					String slotPath = ((PointChooserListModel) secondarySignatureListBox.getModel())
							.getActualItem(secondarySignatureListBox.getModel().indexOfItem(removed[i])).slotOrd;
					
					// Points denied to either user stay in the secondary list.
					if(accessDeniedList.contains(slotPath))
					{
						continue;
					}
					allColumnsListBox.addItem(removed[i]);
					((PointChooserListModel) allColumnsListBox.getModel())
							.getActualItem(allColumnsListBox.getModel().getItemCount() - 1).slotOrd = slotPath;
					secondarySignatureListBox.removeItem(removed[i]);
					// Removed from every zone and session list, so OK neither removes nor adds it
					// again.
					zonePrimaryPropertyList.remove(slotPath);
					zoneSecondaryPropertyList.remove(slotPath);
					secondaryPointsSessionList.remove(slotPath);
					component = resolveComponent(slotPath);
					component.loadSlots();
					// The flag on the station decides the history entry: isSecuredSecondary logs a
					// dual-signature removal with all three details, and otherwise a
					// single-signature removal is logged.
					if(component.get("isSecuredSecondary")!=null)
					{
						this.removePropertyAndLogIntoHistory(component, "Removed - Dual Signature", details.get(0), details.get(1), details.get(2), slotPath);
						tempSecondaryPropertyList.remove(slotPath);
					}
					else
					{
						this.removePropertyAndLogIntoHistory(component, "Removed - Single Signature", details.get(0), null, null, slotPath);
					}
					tempPrimaryPropertyList.remove(slotPath);
				}
				allColumnsListBox.getSelection().deselectAll();

				cancelClickButton.setEnabled(false);
				
			}

		} else {
			// First point not secured: authenticateUser returned false without a pop-up, and every
			// selected point moves back with no history.
			for (int i = 0; i < removed.length; i++) {

				
				String slotPath = ((PointChooserListModel) secondarySignatureListBox.getModel())
						.getActualItem(secondarySignatureListBox.getModel().indexOfItem(removed[i])).slotOrd;
				allColumnsListBox.addItem(removed[i]);
				((PointChooserListModel) allColumnsListBox.getModel())
						.getActualItem(allColumnsListBox.getModel().getItemCount() - 1).slotOrd = slotPath;
				secondarySignatureListBox.removeItem(removed[i]);
				zonePrimaryPropertyList.remove(slotPath);
				zoneSecondaryPropertyList.remove(slotPath);
				this.removeProperty(slotPath);
			}
			
			
		}
			// Only the first point's move record is dropped.
			if(pointListSecToPrim.containsKey(firstSlotPath)) {
				pointListSecToPrim.remove(firstSlotPath);
			}
		removePointFromTheListButton.setEnabled(true);
		}

	}

	// Uses the first selected point. The pop-up is told whether that point is dual-signature.
	// Success needs open to return OK and, for a dual-signature point, a valid manager (level 2), or
	// for a single-signature point, a valid user. An exception, an unresolved point or a non-secured
	// point gives false.
	private boolean authenticateUser(BUIUtil util, BList pointListBox) {
		try
		{
			Object[] removed = pointListBox.getSelectedItems();
			String slotPath = ((PointChooserListModel) pointListBox.getModel())
					      .getActualItem(pointListBox.getModel().indexOfItem(removed[0])).slotOrd;
			BComponent component = resolveComponent(slotPath);
			if(component == null) 
			{
				return false;
			} 
			if (!this.isSecuredPoint(component)) {
				return false;
			}
			component.loadSlots();
			// The pop-up receives the point, whether it is dual-signature, and the session user
			// name; it is shown 400 by 500 in an OK/Cancel dialog.
			BBorderPane bPane = new BBorderPane( util.showPopUp(component, component.get("isSecuredSecondary")!=null, this.getLoginUserName()), 4, 6, 4, 6);
			bPane.setPreferredSize(400, 500);
			int result = util.open(this, LEX.getText("authenticate.user.title"), bPane, BDialog.OK_CANCEL, null, null);
			if (result == BDialog.OK && ((component.get("isSecuredSecondary") != null && util.isValidManager())
					|| (component.get("isSecuredSecondary") == null && util.isValidUser())))
				return true;
		} catch (Exception e)
		{
			log.log(Level.SEVERE,"Error during authentication.", e);
		}

		return false;
	}

	// Moves secondary points to primary. If the first point is a secured dual-signature point, the
	// user must authenticate and pass the access check, and each moved point keeps its details in
	// pointListSecToPrim; otherwise points move without either step. The station is not changed
	// here: at OK the point is missing from the secondary zone list but listed as primary, so
	// addProperty flags it primary and drops its secondary flag.
	public void doSecondaryToPrimaryAction() {
		if (secondarySignatureListBox.getSelection().getItemCount() == 0) {
			return;
		}

		Object removed[] = secondarySignatureListBox.getSelectedItems();

		BComponent component = null;
		if (removed.length > 0) {
			removePointFromTheListButton.setEnabled(false);
			String firstSlotPath = ((PointChooserListModel) secondarySignatureListBox.getModel())
					.getActualItem(secondarySignatureListBox.getModel().indexOfItem(removed[0])).slotOrd;
			component = resolveComponent(firstSlotPath);
			component.loadSlots();
			if (this.isSecuredPoint(component) && component.get("isSecuredSecondary") != null) {
					BUIUtil util  = new BUIUtil();
					boolean isAuthenticated = authenticateUser(util, secondarySignatureListBox);
					if (isAuthenticated) {
						List<String> details = util.getDetailsForHistoryLogging();
						// The access check runs against the secondary list's selection.
						boolean result = validatePointAccess(Operation.RemovedFromSecondaryToAllPoints, details.get(2));
						if(!result)
						{
							return;
						}
						
						List<String> accessDeniedList = new ArrayList<String>();
						if(!this.accessDeniedPoints.isEmpty())
						{
							accessDeniedList.addAll(Arrays.stream(this.accessDeniedPoints.split(",")).collect(Collectors.toList()));
						}
						
						// Points that either user may not modify are skipped and stay in the
						// secondary list.
						for (Object pointToRemove : removed) {
							String slotPath = ((PointChooserListModel) secondarySignatureListBox.getModel())
									.getActualItem(secondarySignatureListBox.getModel().indexOfItem(pointToRemove)).slotOrd;
							
							if(accessDeniedList.contains(slotPath))
							{
								continue;
							}
							primarySignatureListBox.addItem(pointToRemove);
							((PointChooserListModel) primarySignatureListBox.getModel())
									.getActualItem(primarySignatureListBox.getModel().getItemCount() - 1).slotOrd = slotPath;
							secondarySignatureListBox.removeItem(pointToRemove);
							zoneSecondaryPropertyList.remove(slotPath);
							primaryPointsSessionList.add(slotPath);
							// Copies the station's current reasons into reasonPointMapHash.
							// Together with the entry below, this lets a later primary removal
							// skip authentication.
							removePropertyfromSecondary(slotPath);
							// These three details later label the change as dual to single
							// signature in updateHistories.
							pointListSecToPrim.put(slotPath,details);

						}
						allColumnsListBox.getSelection().deselectAll();
						
						cancelClickButton.setEnabled(false);
					}

			} else {
				for (Object pointToRemove : removed) {
					String slotPath = ((PointChooserListModel) secondarySignatureListBox.getModel())
							.getActualItem(secondarySignatureListBox.getModel().indexOfItem(pointToRemove)).slotOrd;
					primarySignatureListBox.addItem(pointToRemove);
					((PointChooserListModel) primarySignatureListBox.getModel())
							.getActualItem(primarySignatureListBox.getModel().getItemCount() - 1).slotOrd = slotPath;
					secondarySignatureListBox.removeItem(pointToRemove);
					zoneSecondaryPropertyList.remove(slotPath);
					primaryPointsSessionList.add(slotPath);
					removePropertyfromSecondary(slotPath);

				}
				allColumnsListBox.getSelection().deselectAll();
				cancelClickButton.setEnabled(false);
			}
		
		removePointFromTheListButton.setEnabled(true);
		}
	}

	// Same add path as the primary button, with the reasons applied to the secondary list.
	public void doAddAllPointsToSecondary() {
		try 
		{
			primaryPointsTargeted = false;
			addSelectedPointsToPrimaryOrSecondaryList();
		} 
		catch (Exception e) 
		{
			log.log(Level.SEVERE,"Error occurred while adding points from All point section to Dual Authentication section.", e);
		}
	}
	
	// Only reads from the station: stores the point's current es_reasons under its slot path. A
	// lookup failure is logged and treated as a point removed from the station.
	private void removePropertyfromSecondary(String item) 
	{
		BComponent point = null;
		Boolean pointDeletedFromStation=false;
		try
		{
			point = BSecuredDashboardConfigurationManager.getPointData("station:|" + item);
		}
		catch(Exception e)
		{
			//point has been deleted from the station.
			log.log(Level.SEVERE,"removePropertyfromSecondary - Error in removePropertyfromSecondary",e);
			pointDeletedFromStation=true;
		}
		if(!pointDeletedFromStation)
		{
			if(!point.isSubscribed())
			{
				point.lease();
			}
			if(point.get("es_reasons")!=null)
			{
					reasonPointMapHash.put(point.getSlotPath().toString(), point.get("es_reasons").toString());
			}
		}
	}
	
	// Secured means a control point whose type comes from the same module as
	// BSecuredBooleanWritable; null gives false.
	private boolean isSecuredPoint(BComponent component) {
		return (component instanceof BControlPoint && component.getType().getModule() == BSecuredBooleanWritable.TYPE
				.getModule());
	}
	
	// User name of a fox proxy session, or an empty string otherwise.
	private String getLoginUserName()
	{
		if(dashboardConfigComp.getSession() instanceof BFoxProxySession)
		{
			return ((BFoxProxySession)dashboardConfigComp.getSession()).getUsername();
		}
		return "";
	}
	
	// Walks up the parent chain to a BCustomMgrEditDialog and returns the target of its first
	// edited row, or null when there is no edit or no rows. If the chain ends without such a
	// dialog, the zone is searched for in the widget tree instead.
	private BComplex getSelectedZone(BComplex comp)
	{
		BZone zone = null;
		if(comp!=null)
		{
			if(comp.getType().is(BCustomMgrEditDialog.TYPE))
			{
				MgrEdit mgrEdit = ((BCustomMgrEditDialog)comp).edit;
				if(mgrEdit != null)
				{
					MgrEditRow[] mgrEditRows = mgrEdit.getRows();
					if(mgrEditRows.length > 0)
					{
						zone = (BZone)mgrEditRows[0].getTarget();
					}
				}
				return zone;
			}
			else
			{
				return getSelectedZone(comp.getParent());	
			}
			
		}
		else
		{
			// The parent chain is exhausted.
			return (BZone)WbUtil.findAncenstorViaWidgetTree(this, BZone.TYPE);
		}
		
	}
	/**
	 * Method to Handle all Operation and Validation before save
	 */
	public void doOkClick() {
		
		// The order matters. The session lists are rebuilt from the list boxes, joined into the
		// stored value and applied to the station; reason edits are written last, then the
		// workbench save runs and the dialog closes.
		cleanAllLsit();
		saveCurrentListToLocalLists();
		List<String> securePointsWithFlagList = getSecurePointsWithFlag();
		// Primary entries come first: primary [a] and secondary [b] give "a_P,b_S".
		String value = securePointsWithFlagList.stream().collect(Collectors.joining(","));// for
																						// persistence
																						// purposes
		setPointList(value);
		String zoneHandle="";
			
		// The zone handle is stored on newly secured points; it is empty when no zone is found.
		BZone zone = (BZone) getSelectedZone(this);
		if(zone!=null){
			zoneHandle=zone.getHandle().toString();
		}

		// Setting the text fires textModified, which the constructor links to setModified; that is
		// what makes isModified() true below and triggers the save.
		pointsTextField.setText(getPointList());

		addAndRemoveProperty(value,zoneHandle);
		
		// Written after addAndRemoveProperty, whose addProperty sets es_reasons from
		// reasonPointMapHash, so the edited reasons are the ones that remain.
		if ( !updateReasonPointMapHash.isEmpty() ) {
			for(Map.Entry<String,String> entry : updateReasonPointMapHash.entrySet()) {
				String key = entry.getKey();
				String reasons = entry.getValue();
				BComponent point = BSecuredDashboardConfigurationManager.getPointData("station:|" + key);
				point.loadSlots();
				point.lease(2);
				// Replaces any existing es_reasons slot with the edited handles.
				if(point.getProperty("es_reasons") != null) {
					point.remove("es_reasons");
					point.add("es_reasons",BString.make(reasons),257);
				} else {
					point.add("es_reasons",BString.make(reasons),257);
				}
				
			}
		}
		
		// Set by the text change above; triggers the workbench save command.
		if (isModified()) {
			getWbShell().as(BNiagaraWbShell.class).getSaveCommand().invoke();
		}

		pointChooseDialog.close();
	}

	// Writes the zone handle into a zoneId slot on each resolved secured point, replacing any
	// existing one; plain points and unresolved paths are skipped.
	private void addZoneDataToPoint(List<String> newPoints, String zoneHandle) {

		if (newPoints.size() > 0) {

			for (String pointOrd : newPoints) {
				BComponent point = BSecuredDashboardConfigurationManager.getPointData("station:|" + pointOrd);
				if (point != null) {
					if (!point.isSubscribed()) {
						point.lease();
					}

					if (point instanceof BSecuredNumericWritable || point instanceof BSecuredBooleanWritable
							|| point instanceof BSecuredStringWritable || point instanceof BSecuredEnumWritable 
							||point instanceof BSecuredEnumPoint || point instanceof BSecuredStringPoint || point instanceof BSecuredBooleanPoint ||point instanceof BSecuredNumericPoint) {

						if (point.getProperty("zoneId") != null) {

							point.remove("zoneId");
							point.add("zoneId", BString.make(zoneHandle), 257);

						} else {
							point.add("zoneId", BString.make(zoneHandle), 257);
						}

					}
				}
			}

		}

	}

	// Splits the stored string by suffix. Primary additions are applied before secondary ones, and
	// the primaries listed at dialog open go to updateHistories so a point leaving primary for
	// secondary is logged as a change. The zone lists, filled at dialog open, are diffed first and
	// cleared after.
	private void addAndRemoveProperty(String value, String zoneHandle) {

		ArrayList<String> primaryPropertyList = new ArrayList<String>();
		ArrayList<String> secondaryPropertyList = new ArrayList<String>();

		// Example: primary zone list ["A","B"] and an empty secondary zone list at opening, with
		// value "A_P,C_S". This gives priAdd [], secAdd ["C"], priRem ["B"] and secRem []; B is
		// reverted and C is secured as dual-signature.
		String[] points = value.split(",");
		for (String item : points) {

			if (item.endsWith("_S")) {
				secondaryPropertyList.add(item.substring(0, item.length() - 2));

			}
			if (item.endsWith("_P")) {
				primaryPropertyList.add(item.substring(0, item.length() - 2));
			}

		}

		// Additions are entries missing from the zone lists; removals are zone entries no longer
		// in the value.
		List<String> priAdd = evaluateAdditionListForPrimary(primaryPropertyList);
		List<String> secAdd = evaluateAdditionListForSecondary(secondaryPropertyList);
		List<String> priRem = evaluateRemovalListFromPrimary(primaryPropertyList);
		List<String> secRem = evaluateRemovalListFromSecondary(secondaryPropertyList);

		if (zonePrimaryPropertyList.size() > 0 || zoneSecondaryPropertyList.size() > 0) {
			
			removePropertyWthList(priRem, secRem);
		}
		// The zone lists are cleared before addProperty, which appends each newly flagged point to
		// them again.
		zonePrimaryPropertyList.clear();
		zoneSecondaryPropertyList.clear();
		zonePrimaryDisplayNameList.clear();
		zoneSecondaryDisplayNameList.clear();

		if (priAdd.size() > 0)

		{
			addProperty(priAdd, "isSecuredPrimary");
			addZoneDataToPoint(priAdd, zoneHandle);
			updateHistories(priAdd,"primaryAdd",null);
			
		}
		if (secAdd.size() > 0) {
			addProperty(secAdd, "isSecuredSecondary");
			addZoneDataToPoint(secAdd, zoneHandle);
			// A point moved with doAddSecondaryClick has already left zonePrimaryPropertyList. So
			// "A_P,B_S" gives priRem [] and secAdd ["B"], and it is logged as a change from single
			// to dual signature because tempPrimaryPropertyList holds B.
			updateHistories(secAdd,"secondaryAdd",tempPrimaryPropertyList);
			
		}
		
	}

	// Set difference: entries of the value not in the zone list, in the value's order.
	public List<String> evaluateAdditionListForPrimary(List<String> primList) {
		return primList.stream().filter(primPoint -> {
			return (zonePrimaryPropertyList.contains(primPoint) == false);
		}).collect(Collectors.toList());
	}
	
	public List<String> evaluateAdditionListForSecondary(List<String> secList) {
		return secList.stream().filter(secPoint -> {
			return (zoneSecondaryPropertyList.contains(secPoint) == false);
		}).collect(Collectors.toList());
	}

	// Zone entries that the value no longer contains, in zone-list order.
	public List<String> evaluateRemovalListFromPrimary(List<String> primList) {
		return zonePrimaryPropertyList.stream().filter(primPoint -> {
			return (primList.contains(primPoint) == false);
		}).collect(Collectors.toList());
	}

	public List<String> evaluateRemovalListFromSecondary(List<String> secList) {
		return zoneSecondaryPropertyList.stream().filter(secPoint -> {
			return (secList.contains(secPoint) == false);
		}).collect(Collectors.toList());
	}

	// Reverts the union of both removal lists; the set ensures a path found in both is reverted
	// only once.
	private void removePropertyWthList(List<String> primaryList, List<String> secondaryList) {
		HashSet<String> tempList = new HashSet<String>();
		tempList.addAll(primaryList);
		tempList.addAll(secondaryList);

		for (String item : tempList) {

			removeProperty(item);
			
		}

	}

	// Reverts one point. A secured point is replaced by a new plain point of the same kind, under
	// the same name and handle, with properties, dynamic slots, links, conversion links and other
	// relations carried over, after the configuration's unRegister action is invoked. A plain
	// point only loses the secured flags and es_reasons. An unresolvable path does nothing.
	private void removeProperty(String item) {
		BComponent point = resolveComponent(item);
		Boolean pointDeletedFromStation=(point==null);
		if(!pointDeletedFromStation)
		{
			if ((point instanceof BSecuredNumericWritable  || point instanceof BSecuredBooleanWritable
					|| point instanceof BSecuredStringWritable || point instanceof BSecuredEnumWritable ||point instanceof BSecuredEnumPoint
					|| point instanceof BSecuredStringPoint || point instanceof BSecuredBooleanPoint ||point instanceof BSecuredNumericPoint)) {
	
			// Replace the secured point with a plain control point of the same kind.
			BComponent component = null;

			// Writable types are tested first, so a writable that is also a point of that kind
			// maps to a writable.
			if (point instanceof BNumericWritable) {
				component = new BNumericWritable();
		
			} else if (point instanceof BBooleanWritable) {
				component = new BBooleanWritable();
		
			} else if (point instanceof BStringWritable) {
				component = new BStringWritable();
		
			} else if (point instanceof BEnumWritable) {
				component = new BEnumWritable();
		
			} else if (point instanceof BNumericPoint) {
				component = new BNumericPoint();

			} else if (point instanceof BStringPoint) {
	                component = new BStringPoint();
				
			} else if (point instanceof BEnumPoint) {
	                component = new BEnumPoint();
				
			} else if (point instanceof BBooleanPoint) {
					component = new BBooleanPoint();

			}
	
			if (!point.isSubscribed()) {
				point.lease();
			}
	
			// The frozen property list is taken before the flags are removed, and the dynamic list
			// is read afterwards, so the removed slots are not carried over.
			Property[] properties = point.getFrozenPropertiesArray();
			if (point.getProperty("isSecuredSecondary") != null) {
				point.remove("isSecuredSecondary");
			}
			if (point.getProperty("isSecuredPrimary") != null) {
				point.remove("isSecuredPrimary");
			}
			if (point.getProperty("zoneId") != null) {
				point.remove("zoneId");
			}
			if(point.getProperty("es_reasons") != null) {
		
				// Keeps the point's reasons for a later re-add unless this session has already
				// recorded some.
				if(!reasonPointMapHash.containsKey(point.getSlotPath().toString())) {
					reasonPointMapHash.put(point.getSlotPath().toString(), point.get("es_reasons").toString());
				}
				
				point.remove("es_reasons");
				
			}
	
			for (Property property : properties)
			{
			  
				// Secured-only properties are skipped, as are any properties the plain type lacks.
				if (property.getName().equals("secureLinkDisplayName") || property.getName().equals("loginUserName") || property.getName().equals("secondaryManagerRoles"))
				{
					continue;
				}
				if (component.getSlot(property.getName()) != null)
				{
					component.set(property, point.get(property).newCopy(true));

				}
	
			}
	
			Property[] dynamicPropertiesArray = point.getDynamicPropertiesArray();
			for (Property property : dynamicPropertiesArray) {
				// String or marker dynamic slots whose names start with n$3 are added as metadata;
				// all others are added plainly.
				if ((property.getType().equals(BString.TYPE) || property.getType().equals(BMarker.TYPE))
						&& property.getName().startsWith("n$3")) {
					component.add(property.getName(), point.get(property).newCopy(true), Flags.METADATA);
				} else {
	
					component.add(property.getName(), point.get(property).newCopy(true));
				}
			}
	
			// Links are found through each knob's target: relations there whose source is this
			// point are copied and keyed "targetHandleOrd,linkName" so they can be re-added after
			// the swap.
			Map<String, BLink> links = new HashMap<String, BLink>();
			Map<String, BConversionLink> conversionLinks = new HashMap<String, BConversionLink>();
	
			Knob[] knobArray = point.getKnobs();
			for (Knob knobItem : knobArray) {
				BComponent target = knobItem.getTargetOrd().get(point).asComponent();
				BRelation[] relations = target.getComponentRelations();
				for (BRelation relation : relations) {
					if (relation instanceof BConversionLink) {
						if (relation.getSourceOrd().equals(point.getHandleOrd())) {
							conversionLinks.put(target.getHandleOrd().toString() + "," + relation.getName(),
									(BConversionLink) relation.newCopy(true));
						}
					} else if (relation instanceof BLink) {
						if (relation.getSourceOrd().equals(point.getHandleOrd())) {
							links.put(target.getHandleOrd().toString() + "," + relation.getName(),
									(BLink) relation.newCopy(true));
	
						}
	
					}
				}
			}
	
			// Relation knobs give the other ends of non-link relations. Those pointing at this
			// point, other than data and conversion links, are kept under
			// "endpointHandleOrd,relationName".
			RelationKnob[] knobs = point.getRelationKnobs();
			Map<String, BRelation> knobsMap = new HashMap<String, BRelation>();
			for (RelationKnob relationKnob : knobs) {
				BComponent comp = relationKnob.getRelationOrd().get(point).asComponent();
				comp.lease();
				BRelation[] endpointRelations = comp.getComponentRelations();
				for (BRelation endpointRelation : endpointRelations) {
					if (endpointRelation instanceof BRelation) {
						if (endpointRelation.getEndpointOrd().getOrd().toString()
								.equalsIgnoreCase(point.getHandleOrd().toString())) {
							if (!endpointRelation.getRelationId().equalsIgnoreCase("n:dataLink")
									&& !endpointRelation.getRelationId().equalsIgnoreCase("n:conversionLink")) {
								knobsMap.put(comp.getHandleOrd() + "," + endpointRelation.getName(), endpointRelation);
							}
						}
					}
				}
			}
			// Name and parent are captured before the old point is removed.
			String pointName = point.getName();
			BComponent parent = (BComponent) point.getParent();
			if (!parent.isSubscribed()) {
				parent.lease();
			}
	
			// The old point is unsubscribed and its links are deactivated before it is removed.
			if (point.isSubscribed()) {
				point.unsubscribed();
			}
			EngineUtil.deactivateLinks(point);
			// The replacement takes the old handle, so the copied links, whose source ord is the
			// old point's handle ord, resolve to it.
			ComponentSlotMap map = (ComponentSlotMap) component.fw(1);
			map.setHandle(point.getHandle());
			this.dashboardConfigComp.loadSlots();
			this.dashboardConfigComp.lease();
			// The configuration is told to unregister the slot path before the swap.
			this.dashboardConfigComp.invoke(this.dashboardConfigComp
			        .getAction("unRegister"), BString.make(item));
			// Same name in the same parent, so the slot path stays valid.
			parent.remove(point.getName());
			parent.loadSlots();
			parent.add(pointName, component);
	
			// Relations are re-added on their endpoints, and every relation there is activated
			// again.
			for (String ordNamePair : knobsMap.keySet()) {
				String pair[] = ordNamePair.split(",");
				BComponent comp = BSecuredDashboardConfigurationManager.getPointData("station:|" + pair[0]);
				comp.lease();
				comp.add(pair[1], knobsMap.get(ordNamePair));
				BRelation[] relArray = comp.getComponentRelations();
				for (BRelation rel : relArray) {
					rel.activateRelation();
				}
			}
	
			Set<String> linksNames = links.keySet();
			for (String ordLinkPair : linksNames) {
				String pair[] = ordLinkPair.split(",");
				BLink link = links.get(ordLinkPair);
	
				BComponent comp = BSecuredDashboardConfigurationManager.getPointData("station:|" + pair[0]);
				// Any link of the same name on the target is replaced by the saved copy.
				if (comp.get(pair[1]) != null) {
					comp.remove(pair[1]);
				}
				comp.add(pair[1], link);
			}
			Set<String> ordConLinkName = conversionLinks.keySet();
			for (String ordLinkPair : ordConLinkName) {
				String pair[] = ordLinkPair.split(",");
				BConversionLink link = conversionLinks.get(ordLinkPair);
	
				BComponent comp = BSecuredDashboardConfigurationManager.getPointData("station:|" + pair[0]);
				if (comp.get(pair[1]) != null) {
					comp.remove(pair[1]);
				}
			comp.add(pair[1], link);
			}
	
			if (!component.isSubscribed()) {
				component.lease();
			}
	
		} else {
			// Plain point: only the flags and reasons are stripped, and the reasons are not saved
			// to reasonPointMapHash here.
			if (!point.isSubscribed()) {
				point.lease();
			}

		if (point.getProperty("isSecuredSecondary") != null) {
				point.remove("isSecuredSecondary");
			}
		if (point.getProperty("isSecuredPrimary") != null) {
				point.remove("isSecuredPrimary");
			}
		if (point.getProperty("es_reasons") != null) {
				point.remove("es_reasons");
			}
	
		}
	}
		
	}

	// Secures each path. A plain point is first swapped for the secured type of the same kind, in
	// the same way removeProperty swaps back but without unRegister. The point then found at the
	// path gets es_reasons from reasonPointMapHash, or an empty string, and the flag named by
	// propertyName.
	private void addProperty(List<String> newPoints, String propertyName) {

		BComponent point = null;
		if (newPoints.size() > 0) {

			for (String pointOrd : newPoints) {
				point = BSecuredDashboardConfigurationManager.getPointData("station:|" + pointOrd);
				if (point != null) {
					if (!point.isSubscribed()) {
						point.lease();
					}

					// Plain control points are first replaced with their secured counterpart.
					if (!(point instanceof BSecuredNumericWritable  || point instanceof BSecuredBooleanWritable
							|| point instanceof BSecuredStringWritable || point instanceof BSecuredEnumWritable ||point instanceof BSecuredEnumPoint
							|| point instanceof BSecuredStringPoint || point instanceof BSecuredBooleanPoint ||point instanceof BSecuredNumericPoint)) {

					// Plain point: build the secured counterpart of the same kind, with writable
					// types tested first.
					BComponent component = null;

					if (point instanceof BNumericWritable) {
						component = new BSecuredNumericWritable();
						
					} else if (point instanceof BBooleanWritable) {
						component = new BSecuredBooleanWritable();
						
					} else if (point instanceof BStringWritable) {
						component = new BSecuredStringWritable();
					} else if (point instanceof BEnumWritable) {
						component = new BSecuredEnumWritable();
						
					} else if (point instanceof BNumericPoint) {
						component = new BSecuredNumericPoint();
						
					} else if (point instanceof BStringPoint) {
                                component = new BSecuredStringPoint();
						
					} else if (point instanceof BEnumPoint) {
                                component = new BSecuredEnumPoint();
						
					} else if (point instanceof BBooleanPoint) {
							component = new BSecuredBooleanPoint();
						
					}

					point.lease();

					Property[] properties = point.getFrozenPropertiesArray();

					for (Property property : properties) {

						component.set(property, point.get(property).newCopy(true));
					}

					Property[] dynamicPropertiesArray = point.getDynamicPropertiesArray();
					for (Property property : dynamicPropertiesArray) {

						// displayNames is copied as hidden, string or marker slots starting with
						// n$3 as metadata, and all others plainly.
						if (property.getName().equals("displayNames")) {
							component.add(property.getName(), point.get(property).newCopy(true), Flags.HIDDEN);
						} else if ((property.getType().equals(BString.TYPE) || property.getType().equals(BMarker.TYPE))
								&& property.getName().startsWith("n$3")) {
							component.add(property.getName(), point.get(property).newCopy(true), Flags.METADATA);
						} else {

							component.add(property.getName(), point.get(property).newCopy(true));
						}
					}

					Map<String, BLink> links = new HashMap<String, BLink>();
					Map<String, BConversionLink> conversionLinks = new HashMap<String, BConversionLink>();

					Knob[] knobArray = point.getKnobs();
					for (Knob knobItem : knobArray) {
						BComponent target = knobItem.getTargetOrd().get(point).asComponent();
						BRelation[] relations = target.getComponentRelations();
						for (BRelation relation : relations) {
							if (relation instanceof BConversionLink) {
								if (relation.getSourceOrd().equals(point.getHandleOrd())) {
									conversionLinks.put(target.getHandleOrd().toString() + "," + relation.getName(),
											(BConversionLink) relation.newCopy(true));
								}
							} else if (relation instanceof BLink) {
								if (relation.getSourceOrd().equals(point.getHandleOrd())) {
									links.put(target.getHandleOrd().toString() + "," + relation.getName(),
											(BLink) relation.newCopy(true));

								}

							}
						}
					}

					RelationKnob[] knobs = point.getRelationKnobs();
					Map<String, BRelation> knobsMap = new HashMap<String, BRelation>();
					for (RelationKnob relationKnob : knobs) {
						BComponent comp = relationKnob.getRelationOrd().get(point).asComponent();
						comp.lease();
						BRelation[] endpointRelations = comp.getComponentRelations();
						for (BRelation endpointRelation : endpointRelations) {
							if (endpointRelation instanceof BRelation) {
								if (endpointRelation.getEndpointOrd().getOrd().toString()
										.equalsIgnoreCase(point.getHandleOrd().toString())) {
									if (!endpointRelation.getRelationId().equalsIgnoreCase("n:dataLink")
											&& !endpointRelation.getRelationId().equalsIgnoreCase("n:conversionLink")) {
										knobsMap.put(comp.getHandleOrd().toString() + "," + endpointRelation.getName(),
												endpointRelation);
									}
								}
							}
						}
					}
					String pointName = point.getName();
					BComponent parent = (BComponent) point.getParent();
					if (!parent.isSubscribed()) {
						parent.lease();
					}
					if (point.isSubscribed()) {
						point.unsubscribed();
					}
					// Same swap steps as in removeProperty, without the unRegister call.
					EngineUtil.deactivateLinks(point);
					ComponentSlotMap map = (ComponentSlotMap) component.fw(1);
					map.setHandle(point.getHandle());
					parent.remove(point.getName());
					parent.loadSlots();
					parent.add(pointName, component);

					for (String ordNamePair : knobsMap.keySet()) {
						String pair[] = ordNamePair.split(",");
						BComponent comp = BSecuredDashboardConfigurationManager.getPointData("station:|" + pair[0]);
						comp.lease();
						comp.add(pair[1], knobsMap.get(ordNamePair));
						BRelation[] relArray = comp.getComponentRelations();
						for (BRelation rel : relArray) {
							rel.activateRelation();
						}
					}

					Set<String> linksNames = links.keySet();
					for (String ordLinkPair : linksNames) {
						String pair[] = ordLinkPair.split(",");
						BLink link = links.get(ordLinkPair);

						BComponent comp = BSecuredDashboardConfigurationManager.getPointData("station:|" + pair[0]);
						if (comp.get(pair[1]) != null) {
							comp.remove(pair[1]);
						}
						comp.add(pair[1], link);
					}
					Set<String> ordConLinkName = conversionLinks.keySet();
					for (String ordLinkPair : ordConLinkName) {
						String pair[] = ordLinkPair.split(",");
						BConversionLink link = conversionLinks.get(ordLinkPair);

						BComponent comp = BSecuredDashboardConfigurationManager.getPointData("station:|" + pair[0]);
						if (comp.get(pair[1]) != null) {
							comp.remove(pair[1]);
						}
						comp.add(pair[1], link);
					}

					if (!component.isSubscribed()) {
						component.lease();
					}

					}

				// Looked up again, because the component at this path may now be the replacement.
				point = BSecuredDashboardConfigurationManager.getPointData("station:|" + pointOrd);
				if (point != null) {
					if (!point.isSubscribed()) {
						point.lease();
					}

					if (point.getProperty("es_reasons") != null) {
						point.remove("es_reasons");

						// A point with no recorded reasons gets an empty es_reasons slot.
						String reasons = (reasonPointMapHash.containsKey(pointOrd))?reasonPointMapHash.get(pointOrd):"";

						point.add("es_reasons", BString.make(reasons), 257);

					} else {

						String reasons = (reasonPointMapHash.containsKey(pointOrd))?reasonPointMapHash.get(pointOrd):"";

						point.add("es_reasons", BString.make(reasons), 257);
					}

					// An existing flag is only rewritten; the steps in the else branch run only
					// when the flag is new.
					if (point.getProperty(propertyName) != null) {
						point.remove(propertyName);
						point.add(propertyName, BBoolean.make(true), 257);

					} else {
						point.add(propertyName, BBoolean.make(true), 257);
						// secureLinkDisplayName is set to the point's slot name.
						if (point instanceof BSecuredNumericWritable) {
							((BSecuredNumericWritable) point).setSecureLinkDisplayName(point.getName());
						}else if (point instanceof BSecuredBooleanWritable) {
                              ((BSecuredBooleanWritable) point).setSecureLinkDisplayName(point.getName());
							 }
						else if (point instanceof BSecuredStringWritable) {
							((BSecuredStringWritable) point).setSecureLinkDisplayName(point.getName());
						}else if (point instanceof BSecuredEnumWritable) {
                           ((BSecuredEnumWritable) point).setSecureLinkDisplayName(point.getName());
					    }else if (point instanceof BSecuredEnumPoint) {
	                      ((BSecuredEnumPoint) point).setSecureLinkDisplayName(point.getName());
						}else if (point instanceof BSecuredNumericPoint) {
						((BSecuredNumericPoint) point).setSecureLinkDisplayName(point.getName());
						}else if (point instanceof BSecuredStringPoint) {
	                     ((BSecuredStringPoint) point).setSecureLinkDisplayName(point.getName());
						}else if (point instanceof BSecuredBooleanPoint) {
		                 ((BSecuredBooleanPoint) point).setSecureLinkDisplayName(point.getName());
						}
						// propertyName is compared with ==. Both callers pass string literals,
						// which Java interns, so the match holds. The point joins the matching
						// zone list and loses the opposite flag.
						if (propertyName == "isSecuredPrimary") {
							zonePrimaryPropertyList.add(pointOrd);
							if(point.getProperty("isSecuredSecondary") != null)
							{
								point.remove("isSecuredSecondary");
							}
							

						}

						if (propertyName == "isSecuredSecondary") {
							zoneSecondaryPropertyList.add(pointOrd);
							if(point.getProperty("isSecuredPrimary") != null)
							{
								point.remove("isSecuredPrimary");
							}
						}

					}

				}
				}
			}

		}

	}

	// Primary paths with _P, then secondary paths with _S, each in list order.
	private List<String> getSecurePointsWithFlag() {
		List<String> securePointsWithFlagList = new ArrayList<>();
		securePointsWithFlagList
				.addAll(primaryPointsSessionList.stream().map(x -> x + "_P").collect(Collectors.toList()));
		securePointsWithFlagList
				.addAll(secondaryPointsSessionList.stream().map(x -> x + "_S").collect(Collectors.toList()));

		return securePointsWithFlagList;
	}

	// Clears the session lists so the rebuild does not append to entries added while the dialog
	// was open.
	private void cleanAllLsit() 
	{

		primaryPointsSessionList.clear();
	    secondaryPointsSessionList.clear();

		

	}

	/**
	 * Method to cancel operation
	 */
	public void doCancelClick()
	{
		// Closes without touching pointList; station changes already made by removals stay.
		pointChooseDialog.close();
	}

	public void doSelectAll() 
	{
		// Selects every candidate; the select-all box's state is not read.
		allColumnsListBox.getSelection().selectAll();
	}

	public BTextField getTextField()
	{
		return pointsTextField;
	}

	// Moves selected primary points to secondary in the lists only; the station changes at OK. A
	// point whose label is already in the secondary list stays where it is. The first point
	// lacking admin write or operator invoke stops the loop with an error, leaving earlier points
	// moved.
	public void doAddSecondaryClick() {
		

		if (primarySignatureListBox.getSelection().getItemCount() == 0) {
			return;
		}

		Object removed[] = primarySignatureListBox.getSelectedItems();

		BComponent component = null;

		for (int i = 0; i < removed.length; i++) {
			
			if (secondarySignatureListBox.getModel().indexOfItem(removed[i]) < 0) 

			{
				
				String slotPath = ((PointChooserListModel) primarySignatureListBox.getModel())
						.getActualItem(primarySignatureListBox.getModel().indexOfItem(removed[i])).slotOrd;
				component = resolveComponent(slotPath);
				
				
				BPermissions permissions = component.getPermissions(null);
				if (!permissions.hasAdminWrite() || !permissions.hasOperatorInvoke()) {
					BDialog.error(this, LEX.getText("primUser.permission.error.message"));
					return;
				} 
				
				
			
					secondarySignatureListBox.addItem(removed[i]);
					((PointChooserListModel) secondarySignatureListBox.getModel())
							.getActualItem(secondarySignatureListBox.getModel().getItemCount() - 1).slotOrd = slotPath;
					
					primarySignatureListBox.removeItem(removed[i]);
					
					// Leaving the primary zone list keeps OK from reverting the point, so it is
					// re-flagged as secondary instead.
					zonePrimaryPropertyList.remove(slotPath);
					// The current station reasons are carried over for addProperty to write back.
					if(component.get("es_reasons") != null) {
						reasonPointMapHash.put(component.getSlotPath().toString(), component.get("es_reasons").toString());
					}
			}
		}
		
		secondarySignatureListBox.getSelection().deselectAll();
		primarySignatureListBox.getSelection().deselectAll();
		
	}

	// Re-entrancy guard: nested calls return at once while this one clears the other lists'
	// selections.
	private boolean selectionInProgress = false;

	// A selection in one list clears the other two and sets the enabled state of the remove
	// buttons.
	public void doSelectionModified(BWidgetEvent parameter) 
	{
		try
		{
			if(selectionInProgress)
			{
				return;	
			}
			
			selectionInProgress = true;
			
			if(parameter.getWidget() == allColumnsListBox)
			{
				if(allColumnsListBox.getSelectedItems() != null && allColumnsListBox.getSelectedItems().length > 0)
				{
					primarySignatureListBox.getSelection().deselectAll();
					secondarySignatureListBox.getSelection().deselectAll();
					removePointFromPrimaryListButton.setEnabled(true);
					removePointFromSecondaryListButton.setEnabled(true);
				}
			}
			
			if(parameter.getWidget() == primarySignatureListBox)
			{
				if(primarySignatureListBox.getSelectedItems() != null && primarySignatureListBox.getSelectedItems().length > 0)
				{
					allColumnsListBox.getSelection().deselectAll();
					secondarySignatureListBox.getSelection().deselectAll();
					
					// The first selected label is looked up among the secondary paths recorded at
					// opening; a match disables primary removal.
					if(tempSecondaryPropertyList.contains(primarySignatureListBox.getSelectedItems()[0]))
					{
						removePointFromPrimaryListButton.setEnabled(false);
					}
					else
					{
						removePointFromPrimaryListButton.setEnabled(true);
					}
					
					removePointFromSecondaryListButton.setEnabled(true);
				}
			}
			
			if(parameter.getWidget() == secondarySignatureListBox)
			{
				if(secondarySignatureListBox.getSelectedItems() != null && secondarySignatureListBox.getSelectedItems().length > 0)
				{
					primarySignatureListBox.getSelection().deselectAll();
					allColumnsListBox.getSelection().deselectAll();
					// Mirror for the secondary list: a match with the primary paths recorded at
					// opening disables secondary removal.
					if(tempPrimaryPropertyList.contains(secondarySignatureListBox.getSelectedItems()[0]))
					{
						removePointFromSecondaryListButton.setEnabled(false);
					}
					else
					{
						removePointFromSecondaryListButton.setEnabled(true);
					}
					removePointFromPrimaryListButton.setEnabled(true);
				}
			}
	
			selectionInProgress = false;
		}
		catch(Exception e)
		{
			log.log(Level.SEVERE,"Error While doSelectionModified",e);
		}
	}

	// Sends one updateHistories call to the configuration with {"pointListWithHistory":[...]}, one
	// entry per added path carrying ord, loggedInUserName and operation. priRem is read only for
	// secondaryAdd.
	public void updateHistories(List<String> compToAdd,String type, List<String> priRem)
	{
		JSONObject historyDetailsJson = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		BComponent point = null;
		for(int i=0;i<compToAdd.size();i++)
		{
			String loggedInUserName = "";
			try
			{
				point = BSecuredDashboardConfigurationManager.getPointData("station:|"+compToAdd.get(i));
				// The user name comes from a username facet of the current context and defaults to
				// the session user.
				loggedInUserName = ((BasicContext)getCurrentContext()).getFacets().gets("username",getLoginUserName());
			}
			catch(Exception e)
			{
				log.log(Level.SEVERE,"updateHistories - Error in updateHistories",e);	
			}
				
			JSONObject pointDetails = new JSONObject();
			pointDetails.put("ord", compToAdd.get(i).toString());
			pointDetails.put("loggedInUserName", loggedInUserName);
			if(type.equalsIgnoreCase("primaryAdd"))
			{
				// Points moved from secondary in this session carry their authentication details
				// and are logged as a change from dual to single signature.
				if (pointListSecToPrim.containsKey(compToAdd.get(i))) 
				{
					List<String> historyDetails = pointListSecToPrim.get(compToAdd.get(i));
					pointDetails.put("primComments", historyDetails.get(0));
					pointDetails.put("secComments", historyDetails.get(1));
					pointDetails.put("managerName", historyDetails.get(2));
					pointDetails.put("operation", "Changed - Dual Signature to Single Signature");
				}
				else
				{
					pointDetails.put("operation", "Added - Single Signature");
				}
				jsonArray.put(pointDetails);
			}
			else if(type.equalsIgnoreCase("secondaryAdd"))
			{	
				// A secondary addition that was primary when the dialog opened is logged as a
				// change from single to dual signature.
				if(priRem.contains(compToAdd.get(i)))
				{
					pointDetails.put("operation", "Changed - Single Signature to Dual Signature");
				}
				else
				{
					pointDetails.put("operation", "Added - Dual Signature");
				}
				jsonArray.put(pointDetails);
			}
		}
		
		historyDetailsJson.put("pointListWithHistory", jsonArray);
		// point holds the last lookup that did not throw; the call is skipped when it is null or
		// no configuration exists.
		if(point != null)
		{
			BSecureCall actionPoint = (BSecureCall) point.getActionParameterDefault(point.getAction("call"));
			if(dashboardConfigComp != null)
			{
				dashboardConfigComp.invoke(dashboardConfigComp.getAction("updateHistories"),BString.make(historyDetailsJson.toString()));
			}
		}
	}

   
	// Lexicon of this module, supplying the labels and the BQL query texts used above.
	private static final Lexicon LEX = Lexicon.make(BCustomPointSelectorFieldEditor.class);
	protected final static Logger log = Logger.getLogger("electronicSignature:CustomPointSelectorFieldEditor");
}
