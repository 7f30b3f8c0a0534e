/*
 * Builds an electronic-signature pane and checks the credentials typed into it against a backing
 * component. showPopUp must run first: it stores the target component, the current user name and
 * the signature level, then assembles a reason picker on top, a single sign tab or a
 * primary/secondary pair of tabs in the centre, and acknowledgment text at the bottom. Each sign
 * button is linked to an action whose do-method sends "authenticateUser,<user>;<base64 password>"
 * through the "call" action of dashboardConfiguration when one is set, or of the component
 * otherwise. The returned future is handled asynchronously and updates the shared flags, button
 * captions and the OK button. Callers then read the outcome through isValidUser, isValidManager,
 * getPrimaryComment and getSelectedReason.
 */
package com.norderio.ps.util;

import com.quarero.ui.mgr.secureddashboard.BSecuredDashboardConfigurationManager;
import com.tridium.ui.BOptionDialog;
import com.tridium.workbench.shell.BPasswordField;
import com.norderio.ps.model.BSecuredDashboardConfiguration;

import java.util.Arrays;
import java.util.Base64;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.gx.BBrush;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.gx.BSize;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPassword;
import javax.baja.security.BPermissions;
import javax.baja.sys.Action;
import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BScrollBarPolicy;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BCanvasPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BTabbedPane;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;

/**
 * Declares four parameterless actions; the make*Pane methods link buttons or the reason dropdown
 * to them, so widget events reach the matching do-methods through the component's action dispatch.
 */
@NiagaraType
@NiagaraActions({ @NiagaraAction(name = "primarySign"), @NiagaraAction(name = "secondarySign"), @NiagaraAction(name = "sign"), @NiagaraAction(name = "populateReason") })
public class BUserAuthenticateUtil extends BComponent {
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	/* Generated {@inheritDoc} @*/
	@Override
	public Type getType() { return TYPE; }

	/** Generated Type instance. */
	public static final Type TYPE = Sys.loadType(BUserAuthenticateUtil.class);
	
	// Supplies every label, button caption and error text by key, so renaming a key here also
	// needs the lexicon entry to change.
	private static final Lexicon LEX = Lexicon.make(BUserAuthenticateUtil.class);
 
	// When non-null, this replaces the passed component as the target of authentication,
	// authorization, reasons and legal text. Only the four-argument showPopUp sets it, and nothing
	// clears it.
	BSecuredDashboardConfiguration dashboardConfiguration;


	// Linked to primarySignButton by makePrimaryAndSecondarySignPane; invoking it runs
	// doPrimarySign.
	public static final Action primarySign = newAction(0, null);
	/** Invoke primarySign. */
	public void primarySign() { invoke(primarySign, null, null); }

	// Linked to secondarySignButton by makePrimaryAndSecondarySignPane; invoking it runs
	// doSecondarySign.
	public static final Action secondarySign = newAction(0, null);
	/** Invoke secondarySign. */
	public void secondarySign() { invoke(secondarySign, null, null); }

	// Linked to signButton by makeSingleSignPane; invoking it runs doSign.
	public static final Action sign = newAction(0, null);
	/** Invoke sign. */
	public void sign() { invoke(sign, null, null); }

	// Linked to the reason dropdown by makeTopPane, so each list action re-evaluates whether free
	// text is allowed.
	public static final Action populateReason = newAction(0, null);
 /** Invoke populateReason. @see #doPopulateReason() */
public void populateReason() { invoke(populateReason, null, null); }
	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

public CompletableFuture<Boolean> authenticateUser(BComponent component, BString credentials) throws ActionInvokeException {
	// Sends one comma-joined string to the target's "call" action. With credentials
	// "alice;cGFzcw==" the message is "authenticateUser,alice;cGFzcw==". The reply component is
	// turned into a future by getAuthenticationResult.
	BComponent result;
	if(dashboardConfiguration==null) {
		// Slots are loaded before getAction so that the "call" action slot can be found on a
		// component that is not yet loaded.
		component.loadSlots();
		result = (BComponent)component.invoke(component.getAction("call"), BString.make("authenticateUser," + credentials.toString()));
		return getAuthenticationResult(result, component);
	} 
	// The configuration path mirrors the component path, and the same configuration is then used
	// for any job polling.
	dashboardConfiguration.loadSlots();
	result = (BComponent)dashboardConfiguration.invoke(dashboardConfiguration.getAction("call"), BString.make("authenticateUser," + credentials.toString()));
	return getAuthenticationResult(result, dashboardConfiguration);
	
}

// Handles two reply shapes. If the reply carries an authenticationJobOrd slot, a job is polled.
// Otherwise the isValidUser boolean is read directly. Any exception thrown inside supplyAsync
// completes the future exceptionally, which reaches the callers' exceptionally handlers.
private CompletableFuture<Boolean> getAuthenticationResult(BComponent result, BComponent base)
{
	// The presence of this slot, not its value, decides between the polling and the direct path.
	if(result.getSlot("authenticationJobOrd")!=null) {
		// LDAP authentication runs as a job; poll its state until it is no longer running
		CompletableFuture<Boolean> completableFuture = CompletableFuture.supplyAsync(() -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Polling uses a second "call" message, "LDAPAuthentication,<job ord>", whose reply
			// holds the job's current state in jobStatus.
			BComponent returnValue = (BComponent) base.invoke(base.getAction("call"), BString.make("LDAPAuthentication,"+result.get("authenticationJobOrd").toString()));
			BJobState jobState =  (BJobState) returnValue.get("jobStatus");
			// Polls once per second for as long as the job reports running. An interrupt only
			// prints its trace and the loop continues, so the future completes only once the job
			// stops running.
			while(jobState.isRunning()){
				try {
					Thread.sleep(1000);
					returnValue = (BComponent) base.invoke(base.getAction("call"), BString.make("LDAPAuthentication,"+result.get("authenticationJobOrd").toString()));
					jobState =  (BJobState) returnValue.get("jobStatus");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		// Only the success state yields true; any other final job state yields false.
		return jobState == BJobState.success;

		});
		return completableFuture;

	} else {
		// Still wrapped in supplyAsync so that callers handle both reply shapes through the same
		// future API.
		return CompletableFuture.supplyAsync(() -> ((BBoolean) result.get("isValidUser")).getBoolean());
	}
}

// Synchronous counterpart that sends "authorization,<credentials>,<actionName>" and returns the
// isAuthenticatedUser flag from the reply. It uses the same target choice as authenticateUser.
public boolean authorizeUser(BComponent component, String credentials, String actionName) throws ActionInvokeException {
	BComponent result;
	if(dashboardConfiguration==null) {
		component.loadSlots();
		result = (BComponent)component.invoke(component.getAction("call"), BString.make("authorization," + credentials +","+ actionName));
		return ((BBoolean) result.get("isAuthenticatedUser")).getBoolean();
	} 
	dashboardConfiguration.loadSlots();
	result = (BComponent)dashboardConfiguration.invoke(dashboardConfiguration.getAction("call"), BString.make("authorization," + credentials +","+ actionName));
	return ((BBoolean) result.get("isAuthenticatedUser")).getBoolean();

}


// Two-column grid of label/field rows. The comment row appears only while showNotes is true, and
// the sign button sits alone in the last row.
private BTabbedPane makeSingleSignPane() {
	centerPane = new BTabbedPane();
	
	primaryEdgePane = new BEdgePane();
	
	signButton = new BButton(LEX.getText("fe.sign.button"));
	signButton.setHalign(BHalign.right);
	
	BGridPane primaryGrid = new BGridPane(2);
	primaryGrid.setColorRows(true);
	primaryGrid.setColumnAlign(BHalign.left);
	userNamePrimary = new BLabel(LEX.getText("fe.userName.label") + " ");
	userNameFieldPrimary = new BTextField(LEX.getText("user.name.text"));
	// The user name field is filled with the logged-in user and locked, so a single signature is
	// always for that user.
	userNameFieldPrimary.setText(loginUserName);
	userNameFieldPrimary.setEditable(false);
	passwordPrimary = new BLabel(LEX.getText("fe.password.label") + " ");
	passwordFieldPrimary = new BPasswordField();
	passwordFieldPrimary.setEditable(true);
	BLabel comment = new BLabel(LEX.getText("fe.comment.label") + " ");
	commentEditor = new BTextEditorPane();
	commentEditor.setVisibleColumns(20);
	commentEditor.setVisibleRows(3);
	
	primaryGrid.add(null, userNamePrimary);
	primaryGrid.add(null, userNameFieldPrimary);
	primaryGrid.add(null, passwordPrimary);
	primaryGrid.add(null, passwordFieldPrimary);
	if(showNotes)
	{
		primaryGrid.add(null, comment);
		primaryGrid.add(null, commentEditor);
	}
	
	primaryGrid.add(null, new BBorderPane(signButton, BBorder.none, BInsets.make(0.0, 0.0, 0.0, 0.0)));
	
	primaryEdgePane.setTop(primaryGrid);
	
	centerPane.addPane(LEX.getText("fe.authorization.level1.label"), primaryEdgePane);
	
	// Registers a link named "SignBut" so that the button's actionPerformed event invokes the sign
	// action.
	linkTo("SignBut", signButton, BButton.actionPerformed, sign);

	return centerPane;
}



// Builds two four-column grids whose rows run spacer, label, field, spacer. Returns null after
// showing an error if the secondary-user lookup throws, so showPopUp then places a null centre
// pane.
public BTabbedPane makePrimaryAndSecondarySignPane() {
	centerPane = new BTabbedPane();
	
	primaryEdgePane = new BEdgePane();
	
	primarySignButton = new BButton(LEX.getText("fe.sign1.button"));
	secondarySignButton = new BButton(LEX.getText("fe.sign2.button"));
	primarySignButton.setHalign(BHalign.right);
	secondarySignButton.setHalign(BHalign.right);
	
	BGridPane primaryGrid = new BGridPane(4);
	primaryGrid.setColorRows(true);
	primaryGrid.setColumnAlign(BHalign.left);
	userNamePrimary = new BLabel(LEX.getText("fe.userName.label") + " ");
	userNameFieldPrimary = new BTextField(LEX.getText("user.name.text"));
	userNameFieldPrimary.setText(loginUserName);
	userNameFieldPrimary.setEditable(false);
	passwordPrimary = new BLabel(LEX.getText("fe.password.label") + " ");
	passwordFieldPrimary = new BPasswordField();
	passwordFieldPrimary.setEditable(true);
	
	BLabel comment = new BLabel(LEX.getText("fe.comment.label") + " ");
	commentEditor = new BTextEditorPane();
	commentEditor.setVisibleColumns(20);
	commentEditor.setVisibleRows(3);
	
	// Each spacer is an empty 75-by-0 canvas that pads the outer columns without adding height.
	BCanvasPane spacer1 =new BCanvasPane();
	spacer1.setBackground(BBrush.DEFAULT);
	spacer1.setViewSize(BSize.make(75,0));
	// Grid cells fill row by row: spacer1, name label, name field, spacer2 form row one, and so
	// on, so the order of these add calls sets the layout.
	primaryGrid.add(null, spacer1);
	primaryGrid.add(null, userNamePrimary);
	primaryGrid.add(null, userNameFieldPrimary);
	BCanvasPane spacer2 =new BCanvasPane();
	spacer2.setBackground(BBrush.DEFAULT);
	spacer2.setViewSize(BSize.make(75,0));
	primaryGrid.add(null, spacer2);
	BCanvasPane spacer3 =new BCanvasPane();
	spacer3.setBackground(BBrush.DEFAULT);
	spacer3.setViewSize(BSize.make(75,0));
	primaryGrid.add(null, spacer3);
	primaryGrid.add(null, passwordPrimary);
	primaryGrid.add(null, passwordFieldPrimary);
	BCanvasPane spacer4 =new BCanvasPane();
	spacer4.setBackground(BBrush.DEFAULT);
	spacer4.setViewSize(BSize.make(75,0));
	primaryGrid.add(null, spacer4);
	BCanvasPane spacer5 =new BCanvasPane();
	spacer5.setBackground(BBrush.DEFAULT);
	spacer5.setViewSize(BSize.make(75,0));
	primaryGrid.add(null, spacer5);
	primaryGrid.add(null, comment);
	primaryGrid.add(null, commentEditor);
	BCanvasPane spacer6 =new BCanvasPane();
	spacer6.setBackground(BBrush.DEFAULT);
	spacer6.setViewSize(BSize.make(75,0));
	primaryGrid.add(null, spacer6);
	
	// After three full rows, the button lands in the first column of the fourth row.
	primaryGrid.add(null, new BBorderPane(primarySignButton, BBorder.none, BInsets.make(0.0, 0.0, 0.0, 0.0)));
	
	primaryEdgePane.setTop(primaryGrid);
	
	secondarySignPane = new BEdgePane();
	BGridPane secondaryGrid = new BGridPane(4);
	secondaryGrid.setColorRows(true);
	
	userNameSecondary = new BLabel(LEX.getText("fe.userName.label") + " ");
	userNameFieldSecondary = new BListDropDown();
	userNameFieldSecondary.setDropDownEnabled(true);
	// Used only as the owner of the error dialog below.
	BDialog permissionDialog = new BDialog();
	permissionDialog.setBoundsCenteredOnOwner();
	permissionDialog.setScreenSizeToPreferredSize();		
	try {
		// The dropdown must be filled before it is added; an ActionInvokeException aborts the
		// whole pane.
		fetchSecondaryUsers();
	} catch (ActionInvokeException e) {
		BDialog.error(permissionDialog, LEX.getText("permission.error.title"), LEX.getText("primUser.permission.error.message"));
		return null;
	}
	passwordSecondary = new BLabel(LEX.getText("fe.password.label") + " ");
	passwordFieldSecondary = new BPasswordField();
	passwordFieldSecondary.setEditable(true);

	BLabel commentS = new BLabel(LEX.getText("fe.comment.label") + " ");
	// This editor is kept only locally, so getPrimaryComment reports the primary comment only.
	BTextEditorPane commentEditorS = new BTextEditorPane();
	commentEditorS.setVisibleColumns(20);
	commentEditorS.setVisibleRows(3);

	BCanvasPane spacer7 =new BCanvasPane();
	spacer7.setBackground(BBrush.DEFAULT);
	spacer7.setViewSize(BSize.make(75,0));
	secondaryGrid.add(null, spacer7);
	
	secondaryGrid.add(null, userNameSecondary);
	secondaryGrid.add(null, userNameFieldSecondary);
	BCanvasPane spacer8 =new BCanvasPane();
	spacer8.setBackground(BBrush.DEFAULT);
	spacer8.setViewSize(BSize.make(75,0));
	secondaryGrid.add(null, spacer8);
	BCanvasPane spacer9 =new BCanvasPane();
	spacer9.setBackground(BBrush.DEFAULT);
	spacer9.setViewSize(BSize.make(75,0));
	secondaryGrid.add(null, spacer9);
	secondaryGrid.add(null, passwordSecondary);
	secondaryGrid.add(null, passwordFieldSecondary);
	BCanvasPane spacer10 =new BCanvasPane();
	spacer10.setBackground(BBrush.DEFAULT);
	spacer10.setViewSize(BSize.make(75,0));
	secondaryGrid.add(null, spacer10);
	BCanvasPane spacer11 =new BCanvasPane();
	spacer11.setBackground(BBrush.DEFAULT);
	spacer11.setViewSize(BSize.make(75,0));
	secondaryGrid.add(null, spacer11);
	secondaryGrid.add(null, commentS);
	secondaryGrid.add(null, commentEditorS);
	BCanvasPane spacer12 =new BCanvasPane();
	spacer12.setBackground(BBrush.DEFAULT);
	spacer12.setViewSize(BSize.make(75,0));
	secondaryGrid.add(null, spacer12);
	secondaryGrid.add(null, new BBorderPane(secondarySignButton, BBorder.none, BInsets.make(0.0, 0.0, 0.0, 0.0)));
	
	secondarySignPane.setTop(secondaryGrid);
	// The secondary tab starts hidden and disabled; doPrimarySign reveals it after a successful
	// primary sign when roles are configured.
	secondarySignPane.setVisible(false);
	secondarySignPane.setEnabled(false);
	
	
	centerPane.addPane(LEX.getText("fe.authorization.level1.label"), primaryEdgePane);
	centerPane.addPane(LEX.getText("fe.authorization.level2.label"), secondarySignPane);
	centerPane.computePreferredSize();
	
	
	linkTo("PrimarySign", primarySignButton, BButton.actionPerformed, primarySign);
	linkTo("SecondarySign", secondarySignButton, BButton.actionPerformed, secondarySign);
	return centerPane;

}

// Asks the component, never dashboardConfiguration, for "getSecondaryUsers,<loginUserName>,delete"
// and adds each comma-separated name from secUser to the dropdown. For example, "bob,carol" adds
// two items and selects bob, and an empty string adds none.
protected void fetchSecondaryUsers() throws ActionInvokeException
{
	component.loadSlots();
	BComponent result  = (BComponent)component.invoke(component.getAction("call"), BString.make("getSecondaryUsers,"+loginUserName+",delete"));

	String secondaryUsers = result.get("secUser").toString();
	if(secondaryUsers!=null && !secondaryUsers.contentEquals(""))
	{
		String[] secondaryUsersList = secondaryUsers.split(",");
		for(int i=0;i<secondaryUsersList.length;i++)
		{
			userNameFieldSecondary.getList().addItem(secondaryUsersList[i]);
		}
		// The guard matters because a lone "," splits into zero elements, which leaves nothing to
		// select.
		if(secondaryUsersList.length>0)
		{
			userNameFieldSecondary.getList().setSelectedIndex(0);
		}
	}
}

// Stacks an acknowledgment label, the legal text and an empty button grid.
public BEdgePane makeBottomPane() {
	bottomPane = new BEdgePane();
	BGridPane buttonPane = new BGridPane(2);
	buttonPane.setColumnAlign(BHalign.center);

	BTextEditorPane leagalTextEditor = new BTextEditorPane();
	leagalTextEditor.setHpolicy(BScrollBarPolicy.never);
	leagalTextEditor.setVpolicy(BScrollBarPolicy.never);
	leagalTextEditor.setBorderPolicy(BScrollBarPolicy.never);
	// The manager's customer name is preferred; when it is null, a name derived from the component
	// is used.
	String customerName = BSecuredDashboardConfigurationManager.getCustomerName();
	
	if(customerName==null) {
		customerName = BUIUtil.getCustomerName(component);
	}
	// The legal text comes from the configuration when set, else from the component, with the user
	// and customer names and 50 passed through.
	leagalTextEditor.setText(BUIUtil.getLegalText(dashboardConfiguration!=null?dashboardConfiguration:component,loginUserName,customerName,50));
	// Disabled so that the acknowledgment text cannot be edited.
	leagalTextEditor.setEnabled(false);

	BLabel label = new BLabel(LEX.getText("eSignature.ack.label"));
	label.setHalign(BHalign.left);
	bottomPane.setTop(label);
	bottomPane.setCenter(leagalTextEditor);
	bottomPane.setBottom(buttonPane);
	return bottomPane;
}


// Static, so changing it affects every instance built afterwards.
static boolean showNotes = true;

// Stores the configuration before delegating, because fillReasons, makeBottomPane and
// authentication read it.
public BEdgePane showPopUp(BComponent component, boolean signatureLevel, String secondaryRoles, BSecuredDashboardConfiguration configuration) {
	dashboardConfiguration = configuration;
	return showPopUp(component, signatureLevel, secondaryRoles);
}


// The fields set here must precede the make*Pane calls, which read component, loginUserName,
// isSecondary and secondaryAuthenticatorRoles.
public BEdgePane showPopUp(BComponent component, boolean signatureLevel, String secondaryRoles) {
	this.component = component;
	// Resolves the current user's name in the context of the component.
	loginUserName = BFormat.format("%user()%", component);
	isSecondary = signatureLevel;
	// Checks characters 7 to 10 of the nav ord string, which must be at least 11 characters long
	// or substring throws.
	if (component.getNavOrd().toString().substring(7, 11).contains("foxs"))
		conn = "foxs:";
	else
		conn = "fox:";
	secondaryAuthenticatorRoles = secondaryRoles;
	eSignPane = new BEdgePane();
	if (signatureLevel)
		centerPane = makePrimaryAndSecondarySignPane();
	else
		centerPane = makeSingleSignPane();
	// The bottom pane is built before the top pane, although neither depends on the other's
	// widgets.
	bottomPane = makeBottomPane();
	topPane = makeTopPane();
	eSignPane.setTop(topPane);
	eSignPane.setCenter(centerPane);
	eSignPane.setBottom(bottomPane);
	eSignPane.computePreferredSize();
	// Scheduled last, once eSignPane exists, because the timer task walks up from it.
	getOkButtonAfterLoad();
	return eSignPane;
}
// Reason dropdown plus a free-text editor that starts disabled.
public BGridPane makeTopPane() {
	topPaneReasonList = new BListDropDown();
	otherReasonLabel = new BLabel(LEX.getText("fe.otherReason.label") + " ");
	otherReasonEditor = new BTextEditorPane();
	otherReasonEditor.setVisibleColumns(20);
	otherReasonEditor.setVisibleRows(3);
	otherReasonEditor.setEnabled(false);
	topPane = new BGridPane(2);
	topPane.setColorRows(true);
	topPane.setColumnAlign(BHalign.left);
	BLabel reasonLabelTopMenu = new BLabel(LEX.getText("fe.reason.label") + " ");
	// Fills the list before the enablement check below reads its item count.
	fillReasons();
	// An empty list (no configuration) or a single empty entry enables free text from the start.
	// Otherwise free text waits for "Other".
	if(topPaneReasonList.getList().getItemCount()==0 || (topPaneReasonList.getList().getItemCount()==1 && topPaneReasonList.getList().getItem(0).toString().contentEquals(""))) {
		otherReasonEditor.setEnabled(true);
	}
	topPane.add(null, reasonLabelTopMenu);
	topPane.add(null, topPaneReasonList);
	topPane.add(null, otherReasonLabel);
	topPane.add(null, otherReasonEditor);
	// Each list action on the dropdown invokes populateReason.
	linkTo("listCheck3",topPaneReasonList, BListDropDown.listActionPerformed, populateReason);
return topPane;
}


// Enables free text only while the selection equals "Other", ignoring case, and disables it again
// for any other choice.
public void doPopulateReason()
{
	 
otherReasonEditor.setEnabled(topPaneReasonList.getSelectedItem().toString().equalsIgnoreCase("Other"));
	
}
// Rebuilds the reason list from the configuration's comma-separated alarm reasons, dropping "All"
// in any case and appending "Other". For example, "All,Maintenance,Calibration" gives Maintenance,
// Calibration, Other. Without a configuration the list stays empty, so makeTopPane enables free
// text.
public void fillReasons() {
	try {
		topPaneReasonList.getList().removeAllItems();
			if(dashboardConfiguration!=null) {
				
				// Leases and loads an unsubscribed configuration so that getAlarmReasons returns
				// the current value.
				if(!dashboardConfiguration.isSubscribed()) {
					dashboardConfiguration.lease();
					dashboardConfiguration.loadSlots();
				}
				
				Arrays.stream((dashboardConfiguration.getAlarmReasons()).toString().split(",")).forEach(reason->{
					if(!reason.equalsIgnoreCase("All")) {
		    		topPaneReasonList.getList().addItem(reason);
					}
		    });
				topPaneReasonList.getList().addItem("Other");
	    }
	   
	
		} catch (Exception e) {
			// Any failure is only logged, leaving the list empty or partly filled.
			log.log(Level.SEVERE, "Exception in fillReasons:", e);
		}
	
}




// Content that is not a widget is shown as a left-aligned label of String.valueOf(content), so
// null shows as "null".
private static BOptionDialog make(BWidget parent, String title, Object content,
        int buttons, BImage icon, String details)
{
    BWidget c = null;
    if (content instanceof BWidget) c = (BWidget)content;
    else c = new BLabel(String.valueOf(content), BHalign.left);
    return new BOptionDialog(parent, title, c, buttons, icon, details);
}

// Shows the option dialog centred on its owner and keeps it in the dialog field. The sign methods
// use that field as the owner of their error dialogs.
public int open(BWidget parent, String title, Object content,
        int buttons, BImage icon, String details)
{
    BOptionDialog dialog = make(parent, title, content, buttons, icon, details);
    dialog.setBoundsCenteredOnOwner();
    // Stored before open so that the field is set while the dialog is showing.
    this.dialog = dialog;
    dialog.open();
    
    // This is checked after open returns. A dialog still showing with result 0 is closed with
    // CANCEL before the result is read.
    if(dialog.getResult() == 0 && dialog.isShowing())
    	dialog.close(BDialog.CANCEL);
    
    // if the content has a non-null propertyInParent, replace it with a
    // null widget, simulating a removal from the widget tree; this ensures
    // it isn't automatically destroyed
    if (content instanceof BWidget)
    {
        BWidget w = (BWidget)content;
        if (w.getPropertyInParent() != null)
        {
            BWidget wp = w.getParentWidget();
            wp.set(w.getPropertyInParent(), new BNullWidget());
        }
    }
    
    // Read after the forced close above, so a dialog that was still open reports CANCEL.
    return dialog.getResult();
}

// The enclosing option dialog is only built after this pane is returned,
// so its OK button is looked up and disabled shortly afterwards.
private void getOkButtonAfterLoad() {

	// A daemon timer fires once after 500 ms. The pane must by then sit two widget levels below a
	// BOptionDialog, whose OK button is disabled until a successful sign enables it.
	new Timer(true).schedule( 
			new TimerTask() {
				@Override
				public void run() {
					BWidget widget = eSignPane.getParentWidget().getParentWidget();
					okButton = ((BOptionDialog)widget).getOkButton();
					okButton.setEnabled(false);
				}
			}, 
			500 
			);
}


// Rejects a secondary user equal to the primary, ignoring case. Otherwise it authenticates the
// selected user, then requires a role shared with secondaryAuthenticatorRoles and operator or
// admin read and invoke permissions on the component before enabling OK.
public void doSecondarySign() {
	if(userNameFieldSecondary.getSelectedItem()!=null && userNameFieldPrimary.getText().toLowerCase().contentEquals((userNameFieldSecondary.getSelectedItem().toString().toLowerCase())))
	{
		isValidManager=false;
		log.log(Level.SEVERE,"Authentication Error, Primary user cannot use their credentials for secondary authentication.");
		BDialog.error(dialog, LEX.getText("authentication.error.title"), LEX.getText("primaryUser.authentication.error"));
		return;
	}
	currentLoggedInUser = (String) userNameFieldSecondary.getSelectedItem();
	userEnteredPassword = passwordFieldSecondary.getPassword();
	isValidManager=false;
	// Starts as a completed false future, so a missing user or password goes straight to the
	// failure branch without calling the backend.
	CompletableFuture<Boolean> authenticationFuture = CompletableFuture.completedFuture(false);
	if(currentLoggedInUser!=null && userEnteredPassword!=null) {
			secondarySignButton.setText(LEX.getText("fe.signing.button"));
			secondarySignButton.setEnabled(false);
		
			// Credentials are "<user>;<Base64 of the password bytes>", for example "bob;cGFzcw=="
			// for password "pass".
			authenticationFuture = authenticateUser(component,BString.make(currentLoggedInUser+";"+Base64.getEncoder().encodeToString(userEnteredPassword.getValue().getBytes())));
		
	}
	
	
	// This runs on the thread that completes the future, or at once on the caller's thread when
	// the future is already complete.
	authenticationFuture.thenAccept(futureResult -> {
		secondarySignButton.setEnabled(true);
		isValidManager = futureResult;
		
		boolean showSuccessDialog = true;
		if(!isValidManager)
		{
			Throwable e = new Throwable();
			try {
				throw new Exception();
			} catch (Throwable e1) {
				e = e1;
			}
			log.log(Level.SEVERE, "Authentication Error, Please enter correct credentials",e);
			BDialog.error(dialog, LEX.getText("authentication.error.title"), LEX.getText("authentication.error.message"), e.getMessage());
		}
		else
		{
			
			// Check that the secondary user's role matches one of the manager roles
			String[] managerRoles = secondaryAuthenticatorRoles.split(",");
			// The session ord is taken from the secureSlotFacets of the default parameter of the
			// component's changeFacetsWithAuthentication action. It is then used as the base for
			// resolving the station's UserService.
			BValue def = component.getActionParameterDefault(component.getSlot("changeFacetsWithAuthentication").asAction());
			BFacets f =(BFacets) ((BComponent)def).get("secureSlotFacets");
			System.out.println(BOrd.make(BOrd.make(f.get("SessionNavOrd").toString()), "station:|slot:/Services/UserService").toString());
			BUserService userService = (BUserService)BOrd.make(BOrd.make(f.get("SessionNavOrd").toString()), "station:|slot:/Services/UserService").get();
			userService.loadSlots();
	
			// A user missing from the service fails both flags without showing any dialog.
			if(userService.get(currentLoggedInUser)!=null)
			{
				BUser secondaryUser = (BUser)userService.get(currentLoggedInUser); 
				secondaryUser.loadSlots();
				String[] secondaryUsersRoles = secondaryUser.getRoles().split(",");
			
				// Any exact, case-sensitive match counts. For manager roles "Supervisor,QA" and
				// user roles "Operator,QA" the result is true. Split does not trim, so " QA" would
				// not match "QA".
				isValidUser = Arrays.stream(managerRoles).anyMatch(role -> Arrays.stream(secondaryUsersRoles).anyMatch (secondaryRole -> secondaryRole.contentEquals(role)));
				
				if(!isValidUser)
				{
					showSuccessDialog = false;
					isValidManager = false;
					log.log(Level.SEVERE,"Authentication Error, Secondary user role does not match with primary user's manager role.");
					BDialog.error(dialog, LEX.getText("authentication.error.title"), LEX.getText("secUser.role.error"));
				}
				else
				{
					
					// Null permissions skip this check and leave the role result standing.
					BPermissions permissions=secondaryUser.getPermissionsFor(component);
					
					if(permissions!=null) {
						isValidUser=(permissions.hasOperatorRead() && permissions.hasOperatorInvoke()) || (permissions.hasAdminRead() && permissions.hasAdminInvoke());
						if(!isValidUser)
						{
							isValidUser=false;
							showSuccessDialog=false;
							isValidManager=false;
							log.log(Level.SEVERE, "Permission Error ,Secondary user does not have privilege to perform this operation.");
							BDialog.error(dialog, LEX.getText("permission.error.title"), LEX.getText("secUser.permission.error.message"));
						}
					}
				}
			} else {
				isValidUser = false;
				isValidManager = false;
			}
			
			// OK is enabled only when authentication, role and permission checks all passed.
			if(isValidManager && showSuccessDialog)
			{
				secondarySignButton.setText(LEX.getText("fe.signed.button"));
				okButton.setEnabled(true);
				log.log(Level.FINE,"Authentication Successful, Please click on OK/CANCEL button to continue.");
			}
			
		}
	}).exceptionally(e -> {
		 // On an exceptional future the button is reset so the user can try again.
		 secondarySignButton.setText(LEX.getText("fe.sign.button"));
		 secondarySignButton.setEnabled(true);
		 return null;
	});
}



// Requires a non-empty comment when commentsRequired is set, and a reason: either a selected item
// other than "Other", or non-empty free text.
public void doPrimarySign()
{
	
	if(commentsRequired && commentEditor.getText().contentEquals(""))
	{
		BDialog.error(dialog, LEX.getText("primary.error.title"), LEX.getText("primUser.comment.error.message"));
		return;
	}
	
	// For example, "Other" with an empty editor is rejected, while "Other" with text, or any named
	// reason, is accepted.
	if((topPaneReasonList.getSelectedItem() != null && !topPaneReasonList.getSelectedItem().toString().equalsIgnoreCase("Other"))
			|| (otherReasonEditor.getText()!=null && !otherReasonEditor.getText().contentEquals("")))
	{
		
			currentLoggedInUser = userNameFieldPrimary.getText();
			userEnteredPassword = passwordFieldPrimary.getPassword();
			CompletableFuture<Boolean> authenticationFuture = CompletableFuture.completedFuture(false);
			try {
				primarySignButton.setText(LEX.getText("fe.signing.button"));
				primarySignButton.setEnabled(false);
				
				authenticationFuture = authenticateUser(component,BString.make(currentLoggedInUser+";"+Base64.getEncoder().encodeToString(userEnteredPassword.getValue().getBytes())));
			} catch (ActionInvokeException e) {
				BDialog.error(dialog, LEX.getText("permission.error.title"), LEX.getText("primUser.permission.error.message"));
				return;
			}
			
			authenticationFuture.thenAccept(futureResult -> {
				isValidUser = futureResult;
				primarySignButton.setText(LEX.getText("fe.sign1.button"));
				// After success the button stays disabled, so the primary cannot sign twice. The
				// OK button is not enabled here, because in this flow only doSecondarySign enables
				// it.
				primarySignButton.setEnabled(!isValidUser);

				// The secondary tab opens only for two-level signing with a valid primary and a
				// non-empty role list.
				if (isSecondary && isValidUser && (secondaryAuthenticatorRoles != null && !secondaryAuthenticatorRoles.contentEquals(""))) {
					secondarySignPane.setVisible(true);
					secondarySignPane.setEnabled(true);
					centerPane.selectPane(secondarySignPane);
					isManagerEligible = true;
				}

				// Shows the authentication error both for a failed login and for a valid login
				// with an empty role list.
				if (!isValidUser || secondaryAuthenticatorRoles.contentEquals("")) {
					try {
						throw new Exception();
					} catch (Throwable e1) {
						log.log(Level.SEVERE, "Authentication Error, Please enter correct credentials",e1);						
						BDialog.error(dialog, LEX.getText("authentication.error.title"), LEX.getText("authentication.error.message"), e1.getMessage());
					}
				}
				if(isValidUser) {
					primarySignButton.setText(LEX.getText("fe.signed.button"));
				}
			}).exceptionally(e -> {
				primarySignButton.setText(LEX.getText("fe.sign1.button"));
				 primarySignButton.setEnabled(true);
				 return null;
			});
		
	}
	else {
		BDialog.error(dialog, LEX.getText("primary.error.title"), LEX.getText("primUser.comment.error.reason"));
	}
}

// Single-level variant with the same comment and reason checks; on success it also enables OK.
public void doSign()
{
	
	if(commentsRequired && commentEditor.getText().contentEquals(""))
	{
		BDialog.error(dialog, LEX.getText("primary.error.title"), LEX.getText("primUser.comment.error.message"));
		return;
	}
	
	if((topPaneReasonList.getSelectedItem() != null && !topPaneReasonList.getSelectedItem().toString().equalsIgnoreCase("Other"))
			|| (otherReasonEditor.getText()!=null && !otherReasonEditor.getText().contentEquals("")))
	{
			currentLoggedInUser = userNameFieldPrimary.getText();
			userEnteredPassword = passwordFieldPrimary.getPassword();
			CompletableFuture<Boolean> authenticationFuture = CompletableFuture.completedFuture(false);
			// A null user or password keeps the false future, which shows the authentication
			// error.
			if(currentLoggedInUser!=null && userEnteredPassword!=null) {
				
			try {
				signButton.setText(LEX.getText("fe.signing.button"));
				signButton.setEnabled(false);
			
				authenticationFuture = authenticateUser(component,BString.make(currentLoggedInUser+";"+Base64.getEncoder().encodeToString(userEnteredPassword.getValue().getBytes())));
			} catch (ActionInvokeException e) {
				BDialog.error(dialog, LEX.getText("permission.error.title"), LEX.getText("primUser.permission.error.message"));
				
				return;
			}
			}
			authenticationFuture.thenAccept(futureResult -> {
				isValidUser = futureResult;
				signButton.setText(LEX.getText("fe.sign.button"));
				// Re-enabled only on failure, so a signed user cannot sign again.
				signButton.setEnabled(!isValidUser);
				
			if (!isValidUser) {
				Throwable e = new Throwable();
				try {
					throw new Exception();
				} catch (Throwable e1) {
					e = e1;
				}
				log.log(Level.SEVERE, "Authentication Error, Please enter correct credentials",e);
				
				BDialog.error(dialog, LEX.getText("authentication.error.title"), LEX.getText("authentication.error.message"), e.getMessage());
			}
			else
				isValidUser=true;
			if(isValidUser) {
				signButton.setText(LEX.getText("fe.signed.button"));
				okButton.setEnabled(true);
				log.log(Level.FINE, "Authentication Successful, Please click on OK/CANCEL button to continue");
			}
			
			}).exceptionally(e -> {
				signButton.setText(LEX.getText("fe.sign.button"));
				 signButton.setEnabled(true);
				 return null;
			});
		
	}
	else {
		BDialog.error(dialog, LEX.getText("primary.error.title"), LEX.getText("primUser.comment.error.reason"));
	}
}
// Set by the last primary or single sign, and possibly changed again by the secondary role and
// permission checks.
public boolean isValidUser() {
	return isValidUser;
}

// Only doSecondarySign sets this, so it stays false for single-level signing.
public boolean isValidManager() {
	return isValidManager;
}

// Returns an empty string before any sign pane has been built.
public String getPrimaryComment() {
	if(commentEditor!=null) return commentEditor.getText();
	else return "";
}

// Returns the selected reason unless it equals "Other" exactly; otherwise it returns the free
// text. The comparison here is case-sensitive, unlike in doPopulateReason.
public String getSelectedReason() {
	if(topPaneReasonList.getSelectedItem()!=null && !topPaneReasonList.getSelectedItem().toString().contentEquals("Other")) {
		return topPaneReasonList.getSelectedItem().toString();
	}
	else if(otherReasonEditor.getText()!=null) {
		return otherReasonEditor.getText();
	}
	else {
		return "";
	}
}

// Holds the user name from the most recent sign attempt.
String currentLoggedInUser = "Enter User Name";
String loginUserName = "";
boolean isValidUser = false;
boolean isValidManager = false;

// Checked by doPrimarySign and doSign against the primary comment editor only.
public boolean commentsRequired = false;
BTextEditorPane commentEditor;
BPassword userEnteredPassword;

BEdgePane eSignPane;
BTabbedPane centerPane;
BEdgePane bottomPane;
BGridPane topPane;
BListDropDown topPaneReasonList;
BTextEditorPane otherReasonEditor;
BEdgePane secondarySignPane;
BLabel userNamePrimary;
BLabel passwordPrimary;

BLabel userNameSecondary;
BLabel passwordSecondary;

BLabel otherReasonLabel;

BTextField userNameFieldPrimary;
BListDropDown userNameFieldSecondary;
BPasswordField passwordFieldPrimary;
BPasswordField passwordFieldSecondary;
BButton okButton;
BButton signButton;
BButton primarySignButton;
BButton secondarySignButton;
boolean isSecondary =false;
// Set to true once the secondary tab is revealed after a valid primary sign.
boolean isManagerEligible = false;
BEdgePane primaryEdgePane;
// Set by open and used as the owner of every error dialog.
BDialog dialog;
BComponent component;
String conn;
// Comma-separated role names; a secondary user must hold at least one of them.
String secondaryAuthenticatorRoles = null;
protected static final Logger log = Logger.getLogger("electronicSignature:UserAuthenticateUtil");


}
