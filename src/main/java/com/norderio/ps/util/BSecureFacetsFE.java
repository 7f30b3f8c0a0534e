/*
 * Runs a Workbench field editor that makes a point change be electronically signed before it is
 * saved. doLoadValue reads the value's secureSlotFacets, resolves the target component through an
 * ip/foxs/station ord, checks the license and the secondary-authenticator setup, and then installs
 * either an error label or the pane built by showPopUp. showPopUp puts together the top pane
 * (point, facets, reason), a single or two-tab sign pane, and the legal text pane; their widgets
 * are linked to actions whose do-methods authenticate users asynchronously and set shared flags.
 * doSaveValue then copies the facets, credentials, reason, comments and flags onto the
 * BSecureFacet, and the dialog's OK button stays disabled until a sign callback or a remote
 * request enables it.
 */
package com.norderio.ps.util;

import com.quarero.ui.mgr.secureddashboard.BSecuredDashboardConfigurationManager;
import com.tridium.ui.BOptionDialog;
import com.tridium.workbench.fieldeditors.facets.BFacetsEditor;
import com.tridium.workbench.shell.BPasswordField;
import com.norderio.ps.model.parameters.BSecureFacet;

import java.util.Arrays;
import java.util.Base64;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.gx.BBrush;
import javax.baja.gx.BInsets;
import javax.baja.gx.BSize;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPassword;
import javax.baja.security.BPermissions;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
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
import javax.baja.util.BFormat;
import javax.baja.util.BIValidator;
import javax.baja.util.CannotValidateException;
import javax.baja.util.Lexicon;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Field editor for electronicSignature:SecureFacet values. Shows the point,
 * its facets and a reason list, and lets the primary (and, if required, a
 * secondary) user sign the change with their credentials.
 */
@NiagaraType(agent = @AgentOn(types = { "electronicSignature:SecureFacet" }))
@NiagaraProperties({
		// Properties that carry editor state between loading and building the pane: the point's
		// name and display name, the login user, the fox port string, and the proxy flag with its
		// proxy user; loginUserProxy is declared with flags 1 while the others carry none.
		@NiagaraProperty(
				name = "pointNameValue",
				type = "String",
				defaultValue = ""
				),
		@NiagaraProperty(
				name = "loginUserName",
				type = "String",
				defaultValue = ""
				),
		@NiagaraProperty(
				name = "port",
				type = "String",
				defaultValue = "new String(\"\")"
				),
		@NiagaraProperty(
				name = "isProxyCall",
				type = "BBoolean",
				defaultValue = "BBoolean.make(false)"
				),
		@NiagaraProperty(
				name = "loginUserProxy",
				type = "String",
				defaultValue = "",
				flags = 1
				),
		@NiagaraProperty(
				name = "pointDisplayNameValue",
				type = "String",
				defaultValue = ""
				),

})
@NiagaraActions({
		// Each action is wired by linkTo from a widget event in the builder methods and dispatches
		// to the matching do-method, for example primarySign to doPrimarySign and populateReason
		// to doPopulateReason.
		@NiagaraAction(
				name = "primarySign"
				),

		@NiagaraAction(
				name = "secondarySign"
				),
		@NiagaraAction(
				name = "changeLegalText"
				),
		@NiagaraAction(
				name = "sign"
				),
		@NiagaraAction(
				name = "populateReason"
				),

		@NiagaraAction(
				name = "remoteSecondarySign"
				),
		@NiagaraAction(
				name = "localSecondarySign"
				),
		@NiagaraAction(
				name = "sendRemoteSecondaryRequest"
				),
})
public class BSecureFacetsFE extends BWbFieldEditor implements BIValidator

{

	// Holds the Name facet loaded in doLoadValue; it is passed to showPopUp as pointName, but
	// makeTopPane shows the display name in the point field.
	public String getPointNameValue() 
	{
		return getString(pointNameValue);
	} 

	public void setPointNameValue(String v) 
	{
		setString(pointNameValue, v, null);
	} 

	/**
	 * Slot for the {@code pointNameValue} property.
	 * @see #getPointNameValue
	 * @see #setPointNameValue
	 */
	public static final Property pointNameValue = newProperty(0, "", null);

	// Set twice in doLoadValue: first from the loginUserName facet, then overwritten by the
	// session user of the resolved component when one is found.
	public String getLoginUserName() 
	{
		return getString(loginUserName);
	} 

	public void setLoginUserName(String v) 
	{
		setString(loginUserName, v, null);
	} 

	/**
	 * Slot for the {@code loginUserName} property.
	 * @see #getLoginUserName
	 * @see #setLoginUserName
	 */
	public static final Property loginUserName = newProperty(0, "", null);

	// Port string from the port facet; used in the local-host ords when sessionDetails is empty or
	// when resolving through the session host throws.
	public String getPort() 
	{
		return getString(port);
	} 

	public void setPort(String v) 
	{
		setString(port, v, null);
	} 

	/**
	 * Slot for the {@code port} property.
	 * @see #getPort
	 * @see #setPort
	 */
	public static final Property port = newProperty(0, new String(""), null);

	// True when the loaded value's isProxyCall slot is set; it switches the primary user to
	// loginUserProxy, the ord to the slot-path form, the source of secondary roles in
	// doPrimarySign and the permission lookup in doSecondarySign.
	public boolean getIsProxyCall() 
	{
		return getBoolean(isProxyCall);
	} 

	public void setIsProxyCall(boolean v) 
	{
		setBoolean(isProxyCall, v, null);
	} 

	/**
	 * Slot for the {@code isProxyCall} property.
	 * @see #getIsProxyCall
	 * @see #setIsProxyCall
	 */
	public static final Property isProxyCall = newProperty(0, BBoolean.make(false).getBoolean(), null);

	// Primary user shown in proxy mode, copied from the value's loginUserProxy slot in
	// doLoadValue.
	public String getLoginUserProxy() 
	{
		return getString(loginUserProxy);
	} 

	public void setLoginUserProxy(String v) 
	{
		setString(loginUserProxy, v, null);
	} 

	/**
	 * Slot for the {@code loginUserProxy} property.
	 * @see #getLoginUserProxy
	 * @see #setLoginUserProxy
	 */
	public static final Property loginUserProxy = newProperty(1, "", null);

	// Text shown read-only in the top pane's point field; it stays empty when the
	// componentDisplayName facet is absent.
	public String getPointDisplayNameValue() 
	{
		return getString(pointDisplayNameValue);
	} 

	public void setPointDisplayNameValue(String v) 
	{
		setString(pointDisplayNameValue, v, null);
	} 

	/**
	 * Slot for the {@code pointDisplayNameValue} property.
	 * @see #getPointDisplayNameValue
	 * @see #setPointDisplayNameValue
	 */
	public static final Property pointDisplayNameValue = newProperty(0, "", null);

	/**
	 * Slot for the {@code primarySign} action.
	 * @see #primarySign()
	 */
	public static final Action primarySign = newAction(0, null);

	/**
	 * Invoke the {@code primarySign} action.
	 * @see #primarySign
	 */
	public void primarySign() { invoke(primarySign, null, null); } // This captures the sign event on primary authenticator panel.

	/**
	 * Slot for the {@code secondarySign} action.
	 * @see #secondarySign()
	 */
	public static final Action secondarySign = newAction(0, null);

	/**
	 * Invoke the {@code secondarySign} action.
	 * @see #secondarySign
	 */
	public void secondarySign() { invoke(secondarySign, null, null); } //This captures the sign event on secondary authenticator panel.

	/**
	 * Slot for the {@code changeLegalText} action.
	 * @see #changeLegalText()
	 */
	public static final Action changeLegalText = newAction(0, null);

	/**
	 * Invoke the {@code changeLegalText} action.
	 * @see #changeLegalText
	 */
	public void changeLegalText() { invoke(changeLegalText, null, null); } //This changes the legal text when the selected user or tab changes.

	/**
	 * Slot for the {@code sign} action.
	 * @see #sign()
	 */
	public static final Action sign = newAction(0, null);

	/**
	 * Invoke the {@code sign} action.
	 * @see #sign
	 */
	public void sign() { invoke(sign, null, null); } //This authenticates the user on the single sign panel.

	/**
	 * Slot for the {@code populateReason} action.
	 * @see #populateReason()
	 */
	public static final Action populateReason = newAction(0, null);

	/**
	 * Invoke the {@code populateReason} action.
	 * @see #populateReason
	 */
	public void populateReason() { invoke(populateReason, null, null); } //This enables the other reason field when "Other" is selected.

	/**
	 * Slot for the {@code remoteSecondarySign} action.
	 * @see #remoteSecondarySign()
	 */
	public static final Action remoteSecondarySign = newAction(0, null);

	/**
	 * Invoke the {@code remoteSecondarySign} action.
	 * @see #remoteSecondarySign
	 */
	public void remoteSecondarySign() { invoke(remoteSecondarySign, null, null); } //This shows the remote secondary request panel.

	/**
	 * Slot for the {@code localSecondarySign} action.
	 * @see #localSecondarySign()
	 */
	public static final Action localSecondarySign = newAction(0, null);

	/**
	 * Invoke the {@code localSecondarySign} action.
	 * @see #localSecondarySign
	 */
	public void localSecondarySign() { invoke(localSecondarySign, null, null); } //This sets bits for performing the local secondary authentication.

	/**
	 * Slot for the {@code sendRemoteSecondaryRequest} action.
	 * @see #sendRemoteSecondaryRequest()
	 */
	public static final Action sendRemoteSecondaryRequest = newAction(0, null);

	/**
	 * Invoke the {@code sendRemoteSecondaryRequest} action.
	 * @see #sendRemoteSecondaryRequest
	 */
	public void sendRemoteSecondaryRequest() { invoke(sendRemoteSecondaryRequest, null, null); } //This sets bit for performing the remote secondary authentication.

	@Override
	public Type getType() 
	{ 
		return TYPE; 
	}

	/**
	 * @return the Complete Type representing this class
	 */
	public static final Type TYPE = Sys.loadType(BSecureFacetsFE.class);
	// Lexicon that supplies every label, button text and error message, looked up by keys such as
	// fe.sign.button.
	private static final Lexicon LEX = Lexicon.make(BSecureFacetsFE.class);
	// User name last submitted for authentication; doSign, doPrimarySign and doSecondarySign
	// overwrite it, and the async callbacks read the field when they run, so the details and
	// permission lookups use the latest signer.
	String currentLoggedInUser = "Enter User";
	// Comma-separated roles a secondary signer must hold; it is set from the facet, replaced by
	// the station's secAuthRole when present, and in proxy mode replaced by the signer's
	// authRoles; doSecondarySign splits it on commas.
	String secondaryAuthenticatorRoles = null;
	// isValidUser and isValidManager record the primary and secondary sign outcomes; doSaveValue
	// combines them with isManagerEligible into the facet's isAuthenticated value.
	boolean isValidUser = false;
	boolean isValidManager = false;
	// Taken from the isSecuredSecondary facet, false when absent; it selects the two-tab pane,
	// whether a secondary user and password are saved, and the legal text argument in
	// makeBottomPane.
	boolean isSecondary = false;
	// Becomes true only after a successful primary sign when secondary roles are non-empty; from
	// then on doSaveValue also requires isValidManager.
	boolean isManagerEligible = false;
	BLabel otherReasonLabel;
	BTextEditorPane otherReasonField;  //EnableOnOther Field
	// Password from whichever password field was last signed; its text is sent Base64-encoded
	// after the user name and a semicolon.
	BPassword userEnteredPassword;
	BEdgePane eSignPane;
	BGridPane topPane;
	BTabbedPane centerPane;
	BEdgePane bottomPane;
	BDialog eSignDialogBox;
	BEdgePane secondarySignPane;
	BListDropDown topPaneReasonList;
	BLabel userNamePrimary;
	BLabel passwordPrimary;
	BLabel userNameSecondary;
	BLabel passwordSecondary;
	BTextField userNameFieldPrimary;
	BListDropDown userNameFieldSecondary;
	BPasswordField passwordFieldPrimary;
	BPasswordField passwordFieldSecondary;
	BFacetsEditor facetsEditor;
	// The value being edited, cast in doLoadValue; makeTopPane reads its old facets and the sign
	// actions write the edited facets back as new facets.
	BSecureFacet secureFacet;
	BTextEditorPane commentEditor;
	BTextEditorPane commentEditorS;
	BTextEditorPane leagalTextEditor;
	BButton primarySignButton;
	BButton secondarySignButton;
	BButton signButton;
	BEdgePane primaryEdgePane;
	String managerNameForSecondary = null;
	// Component resolved in doLoadValue; every station call, legal-text lookup and authentication
	// goes through it, so fetchSecondaryUsers and the sign actions need it to be set before they
	// run.
	BComponent component;
	// Performs the credential check and returns a CompletableFuture of the Boolean result, which
	// the sign actions complete into UI updates.
	BUserAuthenticateUtil util = new BUserAuthenticateUtil();
	// Grid returned by BUIUtil.performRemoteSecondarySign; its userNameGrid child wraps the
	// drop-down of remote secondary users that doSaveValue and doChangeLegalText read.
	BGridPane remotesecondaryGrid;
	BGridPane secondaryGrid;
	BListDropDown list = null;
	// Set by doSendRemoteSecondaryRequest and cleared by doLocalSecondarySign; when true,
	// doSaveValue writes a pending remote approval instead of relying on a local secondary
	// signature.
	boolean secondaryRemoteRequested = false;
	// Tells doChangeLegalText whether the secondary tab currently shows the remote drop-down or
	// the local one.
	protected boolean isRemoteVisible = false;
	// OK button of the parent option dialog, captured and disabled by getOkButtonAfterLoad; the
	// sign and remote-request actions enable it.
	BButton okButton;
	// Facets read from the value's secureSlotFacets slot; they supply the license flag, session
	// details, handle, reasons, slot name and customer name for all later steps.
	BFacets secureFacets;
	/**
	 * This method shows the panel having option for primary & secondary
	 * authenticators to sign the electrical transactions on the point.
	 * 
	 * @param signatureLevel boolean - True, if a secondary authenticator
	 *                       is required for signing.
	 * @param pointName      String - Name of the point.
	 * @return BEdgePane
	 */
	public BEdgePane showPopUp(boolean signatureLevel, String pointName) 
	{
		// The top pane is built first because it creates facetsEditor and topPaneReasonList, which
		// the sign actions, validation and doSaveValue read later.
		this.eSignPane = new BEdgePane();
		this.topPane = makeTopPane(pointName);

		// True gives two tabs, primary and secondary, each with its own sign button; false gives
		// one tab whose button runs doSign.
		if (signatureLevel) {
			this.centerPane = makePrimaryAndSecondarySignPane(getLoginUserName());
		} else {
			this.centerPane = makeSingleSignPane(getLoginUserName());
		}
		// makeBottomPane chooses the legal text argument from isSecondary rather than
		// signatureLevel; doLoadValue always passes isSecondary as signatureLevel, so the two
		// agree.
		this.bottomPane = makeBottomPane();
		this.eSignPane.setTop(topPane);
		this.eSignPane.setCenter(centerPane);
		this.eSignPane.setBottom(this.bottomPane);
		// Pre-fills each comment editor from the value's primaryComments or secondaryComments slot
		// when that slot exists and holds a value, otherwise clears it; commentEditorS stays null
		// until a two-tab pane has been built, so its branch is then skipped.
		if(commentEditor!=null && (((BComponent)getCurrentValue()).getSlot("primaryComments")!=null) && (((BComponent)getCurrentValue()).get("primaryComments") !=null))
		{
			commentEditor.setText(((BComponent)getCurrentValue()).get("primaryComments").toString());
		}
		else if (commentEditor!=null) 
		{
			commentEditor.setText("");
		}
		if(commentEditorS!=null && (((BComponent)getCurrentValue()).getSlot("secondaryComments")!=null) && (((BComponent)getCurrentValue()).get("secondaryComments") !=null))
		{
			commentEditorS.setText(((BComponent)getCurrentValue()).get("secondaryComments").toString());
		}
		else if (commentEditorS!=null)
		{
			commentEditorS.setText("");
		}

		return eSignPane;
	}

	// Called by the field-editor framework with the BSecureFacet; everything the dialog later
	// shows depends on the facets and component set up here.
	protected void doLoadValue(BObject value, Context cx) throws Exception 
	{




		// The value must hold a BFacets in its secureSlotFacets slot; the logging line below
		// already dereferences it.
		secureFacets = (BFacets) ((BComponent)value).get("secureSlotFacets");   

		log.finest("doLoadValue: Facets=" + secureFacets.getFacets().toString());

		boolean usesFoxs = secureFacets.getb("usesFoxs",false);
		boolean isLicensed = secureFacets.getb("isLicensed",false);
		boolean withinCountRange = secureFacets.getb("withinCountRange",false);
		// sessionDetails has the form host:port, and the default ":" yields empty parts. Example:
		// "stationHost:5000" gives ipAddress "stationHost"; the port line appends ":" before
		// splitting, so "stationHost:5000:" yields port "5000" and a value without a colon, such
		// as "stationHost", still has an index 1 and yields port "".
		String ipAddress = secureFacets.gets("sessionDetails",":").split(":", -1)[0];
		String port = (secureFacets.gets("sessionDetails",":") + ":").split(":", -1)[1];





		// An unlicensed station gets only an error label; the OK button is still looked up and
		// disabled so the dialog cannot be confirmed.
		if (!isLicensed)
		{ 
			log.log(Level.FINE,"E-Signature license is not present on station.");
			super.setContent(new BLabel(LEX.getText("eSignature.license.error"))); 

			getOkButtonAfterLoad();

			return;
		}

		if (secureFacets.getFacet("secondaryAuthenticatorRoles") != null) 
		{
			secondaryAuthenticatorRoles= secureFacets.getFacet("secondaryAuthenticatorRoles").toString();
		}
		if (secureFacets.getFacet("loginUserName") != null) 
		{
			setLoginUserName(secureFacets.getFacet("loginUserName").toString());
		}                                                                                                                                   
		// Kept so makeTopPane can show the old facets and the sign actions can store the edited
		// ones.
		secureFacet = (BSecureFacet) value;
		if (secureFacets.getFacet("isSecuredSecondary") != null) {
			isSecondary = ((BBoolean)secureFacets.getFacet("isSecuredSecondary")).getBoolean();
		} else { 
			isSecondary = false;
		}
		if (secureFacets.getFacet("Name") != null) 
		{ 
			setPointNameValue(secureFacets.getFacet("Name").toString());
		}
		if (secureFacets.getFacet("componentDisplayName") != null)
		{
			setPointDisplayNameValue(secureFacets.getFacet("componentDisplayName").toString());                    
		}
		setPort(secureFacets.getFacet("port").toString());

		// Three ord forms follow: in proxy mode the value's ip (falling back to canonicalName),
		// supPort and pointOrdProxy slot path; otherwise the handle facet reached through the
		// session host and port. Example: sessionDetails "stationHost:5000" and handle "abc" give
		// ip:stationHost|foxs:5000|station:|h:abc.
		if (((BSecureFacet)value).get("isProxyCall") != null) 
		{
			setIsProxyCall(((BBoolean)((BComponent)value).get("isProxyCall")).getBoolean());

			if (getIsProxyCall())               
			{
				setLoginUserProxy(((BSecureFacet)value).get("loginUserProxy").toString());
				// In proxy mode the target is addressed by slot path through the supPort port
				// instead of by handle.
				String slotPath = ((BOrd)((BSecureFacet)value).get("pointOrdProxy")).toString();
				String supPort = ((BInteger)((BSecureFacet)value).get("supPort")).toString();                 
				try
				{
					this.component = (BComponent)BOrd.make("ip:" + ((BSecureFacet)value).get("ip").toString() + "|foxs:" + supPort + "|station:|" + slotPath).get();
				}
				catch (Exception e)
				{
					// Tried only when resolving through the ip slot throws; an exception here
					// leaves doLoadValue.
					this.component = (BComponent)BOrd.make("ip:" + ((BSecureFacet)value).get("canonicalName").toString() + "|foxs:" + supPort + "|station:|" + slotPath).get();
				}
			}
			else
			{


				try
				{
					// An empty sessionDetails means no session host is known, so the local host
					// address and the port property are used instead.
					if ( secureFacets.getFacet("sessionDetails").toString().equals("")) {
						this.component =  (BComponent) BOrd.make("ip:" + Sys.getLocalHost().getHostAddress() + "|foxs:" + getPort() + "|station:|h:" + secureFacets.getFacet("handle").toString()).get();
					} else {
					this.component = (BComponent)BOrd.make("ip:" + ipAddress + "|foxs:" + port + "|station:|h:" + secureFacets.getFacet("handle").toString()).get();
					}
				}
				catch (Exception e)
				{
					// Reached when the first ord throws; the local canonical host name and the
					// port property are tried, and a further exception leaves doLoadValue.
					this.component = (BComponent)BOrd.make("ip:" + Sys.getLocalHost().getCanonicalHostName() + "|foxs:" + getPort() + "|station:|h:" + secureFacets.getFacet("handle").toString()).get();
				}
			}
		}
		else
		{


			// Same handle-based resolution as the non-proxy branch above, used when the value has
			// no isProxyCall slot at all.
			try
			{
				if ( secureFacets.getFacet("sessionDetails").toString().equals("")) {
					this.component =  (BComponent) BOrd.make("ip:" + Sys.getLocalHost().getHostAddress() + "|foxs:" + getPort() + "|station:|h:" + secureFacets.getFacet("handle").toString()).get();
				} else {
					this.component = (BComponent)BOrd.make("ip:" + ipAddress + "|foxs:" + port + "|station:|h:" + secureFacets.getFacet("handle").toString()).get();
				}
			}
			catch (Exception e)
			{
				this.component = (BComponent)BOrd.make("ip:" + Sys.getLocalHost().getCanonicalHostName() + "|foxs:" + getPort() + "|station:|h:" + secureFacets.getFacet("handle").toString()).get();
			}
		}
		String currentUser = "";
		if (this.component != null) 
		{ 
			// The %user()% format gives the user of the component's session, which then replaces
			// the loginUserName facet as the primary user.
			currentUser = BFormat.format("%user()%", component);
			setLoginUserName(currentUser);                                                    
		}
		// With secondary signing the station is asked up front for eligible secondary users; the
		// sign pane is shown only if that answer lists at least one.
		if (isSecondary)
		{
			if (this.component != null)
			{
				if (currentUser != null && !currentUser.isEmpty() )
				{			  
					BValue result = null;
					try 
					{

						// The call action takes one comma-separated string: command name, primary
						// user and slot name; the returned component carries secUser and
						// secAuthRole.
						result = this.component.invoke(this.component.getAction("call"), BString.make("getSecondaryUsers," + currentUser + "," + secureFacets.getFacet("SlotName").toString()));
					}
					catch (Exception e) 
					{

						log.log(Level.FINE,"Application could not fetch secondary authenticators.");

						super.setContent(new BLabel(LEX.getText("eSignature.secondaryAuthenticators.fetch.error")));
					}
					// A thrown call also leaves result null, so this branch sets the same fetch
					// error label a second time.
					if (result == null)
					{ 

						log.log(Level.FINE, "Application could not fetch secondary authenticators.");

						super.setContent(new BLabel(LEX.getText("eSignature.secondaryAuthenticators.fetch.error"))); 
					}
					else if (((BComponent)result).get("secUser") == null || ((BComponent)result).get("secUser").toString().isEmpty())
					{  
						// With no secondary users, an empty role means roles were never configured
						// for the primary user, and any other role text gives the permission
						// error; String.valueOf turns a missing secAuthRole into the text "null",
						// which is non-empty and so gives the permission error.
						String secAuthRole = String.valueOf(((BComponent)result).get("secAuthRole"));    

						if (secAuthRole.isEmpty())
						{  


							log.log(Level.FINE, "Please configure secondary authenticator roles for primary user.");

							super.setContent(new BLabel(LEX.getText("eSignature.secondaryAuthenticators.configure.error")));

						} 
						else
						{  

							log.log(Level.FINE, "Please configure users with secondary authenticator role with permissions.");

							super.setContent(new BLabel(LEX.getText("eSignature.secondaryAuthenticators.permission.error")));
						} 
					}
					else 
					{
						if (((BComponent)result).get("secAuthRole") != null)
						{
							// Roles reported by the station take precedence over the
							// secondaryAuthenticatorRoles facet read earlier.
							secondaryAuthenticatorRoles = ((BComponent)result).get("secAuthRole").toString();
						}
						super.setContent(showPopUp(isSecondary, getPointNameValue()));
					}
				}
				else 
				{  
					log.log(Level.FINE, "Application could not find currently logged in user.");

					super.setContent(new BLabel(LEX.getText("eSignature.loggedInUser.notFound.error")));
				}
			}
			else
			{
				log.log(Level.FINE, "Application could not find component.");

				super.setContent(new BLabel(LEX.getText("eSignature.component.notFound.error")));
			}
		}
		else 
		{
			// Single-level signing needs no station lookup before the pane is shown.
			super.setContent(showPopUp(isSecondary, getPointNameValue()));
		}

		// Both are deferred on daemon timers so they run after doLoadValue returns: the OK button
		// is disabled after 500 ms and the editor is marked modified after 1000 ms, whichever
		// content was installed.
		setModifiedAfterLoad();
		getOkButtonAfterLoad();


	}
	// Schedules one setModified call on a new daemon java.util.Timer after 1000 ms; it runs on the
	// timer's thread.
	private void setModifiedAfterLoad() {
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				setModified();
			}
		}, 1000);
	}
	// After 500 ms on a new daemon timer, takes the OK button from the parent widget and disables
	// it; the parent must be a BOptionDialog for the cast to succeed.
	private void getOkButtonAfterLoad() {
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				BWidget  widget =getParentWidget();


				okButton=((BOptionDialog)widget).getOkButton();
				okButton.setEnabled(false);	


			}}, 500);
	}
	// Copies the dialog's state onto the value when the dialog is confirmed; it reads
	// userNameFieldPrimary, passwordFieldPrimary and topPaneReasonList, which exist only after
	// showPopUp has built the pane.
	protected BObject doSaveValue(BObject value, Context cx) throws CannotSaveException, Exception 
		{



		BSecureFacet facet = (BSecureFacet) value;
		// Whatever the user edited in facetsEditor becomes the facet's new facets, overwriting
		// what the sign actions stored.
		facet.setNewFacets(this.facetsEditor.save());
		facet.setPrimaryUser(userNameFieldPrimary.getText());


		// The password text is turned into bytes with the platform default charset and
		// Base64-encoded, the same form the sign actions send.
		facet.setPrimaryPassword(Base64.getEncoder().encodeToString(passwordFieldPrimary.getText().getBytes()));   
		// Secondary credentials are saved only in two-level mode, and the secondary drop-down must
		// then have a selected item.
		if (isSecondary)
		{

			facet.setSecondaryUser(userNameFieldSecondary.getSelectedItem().toString());





			facet.setSecondaryPassword( Base64.getEncoder().encodeToString(passwordFieldSecondary.getText().getBytes()));

		}

		// "Other" in any case is replaced by the free text; validate and getErrors reject it when
		// that text is empty.
		String reason = topPaneReasonList.getSelectedItem().toString();
		if(reason.equalsIgnoreCase("other"))
		{
			reason = otherReasonField.getText(); 
		}        








		// Authenticated means the primary sign is valid and, once a secondary sign was required,
		// the secondary sign too. Example: isValidUser true, isManagerEligible true,
		// isValidManager false gives false; with isManagerEligible false the result is just
		// isValidUser.
		boolean uservalid = isValidUser;
		if (isValidUser)
		{
			if (isManagerEligible)
			{

				if (!isValidManager)
				{
					uservalid = false;
				}
			}
		}








		facet.setIsAuthenticated(uservalid);
		facet.setReasonForChange(reason);

		// A remote request is saved as pending: approved and processSecondary start false, the
		// slot name becomes the action name, the selected remote user becomes the secondary user,
		// replacing any local one, and the request time is now.
		if (secondaryRemoteRequested)
		{
			facet.setIsSecondaryRemote(true);
			facet.setIsSecondaryApproved(false);
			facet.setProcessSecondary(false);



			String slotName = secureFacets.getFacet("SlotName").toString();
			facet.setActionName(slotName);





			// Reads the drop-down inside the userNameGrid border pane that
			// BUIUtil.performRemoteSecondarySign placed in remotesecondaryGrid.
			String remoteManager = ((BListDropDown)((BBorderPane)remotesecondaryGrid.get("userNameGrid")).getContent()).getSelectedItem().toString();
			facet.setSecondaryUser(remoteManager);    
			facet.setRequestTime(BAbsTime.now());

		}
		// Comments are written only to values that declare these slots; commentEditorS is null
		// when no two-tab pane has been built.
		if(facet.getSlot("primaryComments")!=null && commentEditor.getText()!=null)
		{
			facet.set("primaryComments", BString.make(commentEditor.getText()));
		}

		if(facet.getSlot("secondaryComments")!=null && commentEditorS !=null && commentEditorS.getText()!=null)
		{
			facet.set("secondaryComments", BString.make(commentEditorS.getText()));
		}

		return facet;
	}	
	/**
	 * This method creates the ui for Sign Tab when only one level of
	 * signoff required.
	 * 
	 * @param name String - Logged In User Name who is doing the
	 *             electronic signature.
	 * @return BTabbedPane
	 */

	private BTabbedPane makeSingleSignPane(String name)
	{
		// Builds a two-column grid with one label and field per row and the sign button in the
		// last cell, shown in a single authorization tab.
		this.centerPane = new BTabbedPane();
		primaryEdgePane = new BEdgePane();
		//signButton                                                            
		signButton = new BButton(LEX.getText("fe.sign.button")); 
		signButton.setHalign(BHalign.right);
		//primary                                           

		BGridPane primaryGrid = new BGridPane(2);
		primaryGrid.setColorRows(true);
		primaryGrid.setColumnAlign(BHalign.left);
		userNamePrimary = new BLabel(LEX.getText("fe.userName.label") + " ");
		if(!getIsProxyCall())
		{
			// The primary user name is shown read-only: loginUserName normally, loginUserProxy in
			// proxy mode.
			userNameFieldPrimary = new BTextFieldEditor(name);                   
			userNameFieldPrimary.setText(getLoginUserName());
		}
		else
		{

			userNameFieldPrimary = new BTextFieldEditor();       
			userNameFieldPrimary.setText(getLoginUserProxy());
		}
		userNameFieldPrimary.setEditable(false);
		// The text field's action event is linked to changeLegalText so the legal text follows the
		// primary user.
		linkTo("LegalText3", userNameFieldPrimary, BTextFieldEditor.textActionPerformed, changeLegalText);

		passwordPrimary = new BLabel(LEX.getText("fe.password.label") + " ");
		passwordFieldPrimary = new BPasswordField();
		passwordFieldPrimary.setEditable(true);




		BLabel comment = new BLabel(LEX.getText("fe.comment.label") + " ");
		commentEditor =   new BTextEditorPane();  
		commentEditor.setVisibleColumns(20); 
		commentEditor.setVisibleRows(3); 


		primaryGrid.add(null, userNamePrimary);
		primaryGrid.add(null, userNameFieldPrimary);
		primaryGrid.add(null, passwordPrimary);
		primaryGrid.add(null, passwordFieldPrimary);
		primaryGrid.add(null, comment);
		primaryGrid.add(null, commentEditor);

		primaryGrid.add(null, 
				new BBorderPane(             
						signButton, BBorder.none, BInsets.make(0.0, 0.0, 0.0, 0.0)));



		primaryEdgePane.setTop(primaryGrid);
		this.centerPane.addPane(LEX.getText("fe.authorization.level1.label"), primaryEdgePane);
		// The button runs doSign, which authenticates the primary user only.
		linkTo("SignBut", signButton, BButton.actionPerformed, sign);
		return centerPane;
	}
	// Rebuilds the reason list from the reasons facet split on ";;;", always appends "Other" last
	// and selects the first entry. Example: "Calibration;;;Maintenance" gives Calibration,
	// Maintenance, Other with Calibration selected; an empty or absent facet leaves only Other,
	// which then enables the free-text field.
	public void fillReasons()
	{
		topPaneReasonList.getList().removeAllItems();          

		if(secureFacets.getFacet("reasons") != null && !secureFacets.getFacet("reasons").toString().isEmpty() )
		{ 

			Arrays.stream(secureFacets.getFacet("reasons").toString().split(";;;")).forEach(reason -> topPaneReasonList.getList().addItem(reason));


		}
		topPaneReasonList.getList().addItem("Other");
		topPaneReasonList.getList().setSelectedIndex(0);
	}
	/**
	 * This method creates the top panel of ui which includes the point name,
	 * its facets, the reason drop down and the other reason field.
	 * 
	 * @param pointName String - Name of the slot for which electronic
	 *                  signature is required.
	 * @return BGridPane
	 */
	public BGridPane makeTopPane(String pointName) 
	{

		topPaneReasonList = new BListDropDown();
		// facetsEditor shows secureFacet's old facets; its edits are saved as the new facets by
		// the sign actions and doSaveValue.
		facetsEditor = new BFacetsEditor(secureFacet.getOldFacets(), false);
		this.topPane = new BGridPane(1);
		this.topPane.setColorRows(true);
		BLabel pointLabelTopMenu = new BLabel(LEX.getText("fe.pointName.label") + " ");
		// Shows the display name, not the pointName argument, and cannot be edited.
		BTextField pointFieldTopMenu = new BTextField(getPointDisplayNameValue());
		pointFieldTopMenu.setEditable(false);


		BLabel reasonLabelTopMenu = new BLabel(LEX.getText("fe.reason.label") + " ");
		fillReasons();
		otherReasonLabel = new BLabel(LEX.getText("fe.otherReason.label") + " "); 
		otherReasonField = new BTextEditorPane();    
		otherReasonField.setVisibleColumns(20); 
		otherReasonField.setVisibleRows(3);
		BLabel spacerLabel=new BLabel();
		// The free-text reason starts disabled; doPopulateReason enables it while "Other" is
		// selected.
		otherReasonField.setEnabled(false);
		otherReasonLabel.setEnabled(false);
		BGridPane pointPane = new BGridPane(2);
		pointPane.add(null, pointLabelTopMenu);
		pointPane.add(null, pointFieldTopMenu);
		this.topPane.add(null, pointPane);
		this.topPane.add(null, facetsEditor);
		BGridPane reasonPane = new BGridPane(2);
		reasonPane.add(null,reasonLabelTopMenu);
		reasonPane.add(null,topPaneReasonList);
		this.topPane.add(null, reasonPane);
		BGridPane otherReasonPane = new BGridPane(2);
		otherReasonPane.add(null,otherReasonLabel );
		otherReasonPane.add(null, otherReasonField);
		this.topPane.add(null, otherReasonPane);
		this.topPane.add(null, spacerLabel);

		// Later list selections run populateReason, and the direct doPopulateReason call applies
		// the selection fillReasons has just made.
		linkTo("listCheck", topPaneReasonList, BListDropDown.listActionPerformed, populateReason);
		doPopulateReason();
		return this.topPane;
	}
	/**
	 * This method creates the ui for Sign Tab when two levels of signoff
	 * are required.
	 * 
	 * @param name String - Logged In User Name who is doing the
	 *             electronic signature.
	 * @return BTabbedPane
	 */
	public BTabbedPane makePrimaryAndSecondarySignPane(String name) 
	{

		// Builds two tabs whose grids have four columns: spacer, label, field, spacer on each row;
		// after three rows the sign button starts a fourth row in the first column.
		this.centerPane = new BTabbedPane();
		primaryEdgePane = new BEdgePane();
		//signButton
		this.primarySignButton = new BButton(LEX.getText("fe.sign1.button"));
		this.secondarySignButton = new BButton(LEX.getText("fe.sign2.button"));	
		this.primarySignButton.setHalign(BHalign.right);
		this.secondarySignButton.setHalign(BHalign.right);
		//primary
		BGridPane primaryGrid = new BGridPane(4);
		primaryGrid.setColorRows(true);
		primaryGrid.setColumnAlign(BHalign.left);
		userNamePrimary = new BLabel(LEX.getText("fe.userName.label") + " ");
		if(!getIsProxyCall())
		{
			userNameFieldPrimary = new BTextFieldEditor(name);
			userNameFieldPrimary.setText(getLoginUserName());
		}
		else
		{

			userNameFieldPrimary = new BTextFieldEditor();
			userNameFieldPrimary.setText(getLoginUserProxy());
		}
		userNameFieldPrimary.setEditable(false); //Set to false. Field needs to be un-editable.
		linkTo("LegalText4", userNameFieldPrimary, BTextFieldEditor.textActionPerformed, changeLegalText);

		passwordPrimary = new BLabel(LEX.getText("fe.password.label") + " ");
		passwordFieldPrimary = new BPasswordField();
		passwordFieldPrimary.setEditable(true);



		BLabel comment = new BLabel(LEX.getText("fe.comment.label") + " ");
		commentEditor = new BTextEditorPane();
		commentEditor.setVisibleColumns(20); 
		commentEditor.setVisibleRows(3);



		// Each spacer is a 75 by 0 canvas, adding width to the outer columns without adding
		// height.
		BCanvasPane spacerPane1=new BCanvasPane();
		spacerPane1.setBackground(BBrush.DEFAULT);
		spacerPane1.setViewSize(BSize.make(75, 0));
		primaryGrid.add(null,spacerPane1 );
		primaryGrid.add(null, userNamePrimary);
		primaryGrid.add(null, userNameFieldPrimary);
		BCanvasPane spacerPane2=new BCanvasPane();
		spacerPane2.setBackground(BBrush.DEFAULT);
		spacerPane2.setViewSize(BSize.make(75, 0));
		primaryGrid.add(null, spacerPane2);
		BCanvasPane spacerPane3=new BCanvasPane();
		spacerPane3.setBackground(BBrush.DEFAULT);
		spacerPane3.setViewSize(BSize.make(75, 0));
		primaryGrid.add(null, spacerPane3);
		primaryGrid.add(null, passwordPrimary);
		primaryGrid.add(null, passwordFieldPrimary);
		BCanvasPane spacerPane4=new BCanvasPane();
		spacerPane4.setBackground(BBrush.DEFAULT);
		spacerPane4.setViewSize(BSize.make(75, 0));
		primaryGrid.add(null, spacerPane4);
		BCanvasPane spacerPane5=new BCanvasPane();
		spacerPane5.setBackground(BBrush.DEFAULT);
		spacerPane5.setViewSize(BSize.make(75, 0));
		primaryGrid.add(null, spacerPane5);
		primaryGrid.add(null, comment);
		primaryGrid.add(null, commentEditor);

		BCanvasPane spacerPane6=new BCanvasPane();
		spacerPane6.setBackground(BBrush.DEFAULT);
		spacerPane6.setViewSize(BSize.make(75, 0));
		primaryGrid.add(null, spacerPane6);

		primaryGrid.add(null, 
				new BBorderPane(             primarySignButton
						, BBorder.none, BInsets.make(0.0, 0.0, 0.0, 0.0)));



		primaryEdgePane.setTop(primaryGrid);
		//secondary
		secondarySignPane = new BEdgePane();
		secondaryGrid = new BGridPane(4);
		secondaryGrid.setColorRows(true);
		userNameSecondary = new BLabel(LEX.getText("fe.userName.label") + " ");
		this.userNameFieldSecondary = new BListDropDown();
		userNameFieldSecondary.setDropDownEnabled(true);
		// Fills the secondary user drop-down from the station now, which needs the component
		// resolved by doLoadValue.
		fetchSecondaryUsers();
		passwordSecondary = new BLabel(LEX.getText("fe.password.label") + " ");
		passwordFieldSecondary = new BPasswordField();
		passwordFieldSecondary.setEditable(true);



		BLabel commentS = new BLabel(LEX.getText("fe.comment.label") + " ");
		commentEditorS = new BTextEditorPane();
		commentEditorS.setVisibleColumns(20); 
		commentEditorS.setVisibleRows(3);



		BCanvasPane spacerPane7=new BCanvasPane();
		spacerPane7.setBackground(BBrush.DEFAULT);
		spacerPane7.setViewSize(BSize.make(75, 0));
		secondaryGrid.add(null,spacerPane7 );
		secondaryGrid.add(null, userNameSecondary);
		secondaryGrid.add(null, userNameFieldSecondary);
		BCanvasPane spacerPane8=new BCanvasPane();
		spacerPane8.setBackground(BBrush.DEFAULT);
		spacerPane8.setViewSize(BSize.make(75, 0));
		secondaryGrid.add(null, spacerPane8);
		BCanvasPane spacerPane9=new BCanvasPane();
		spacerPane9.setBackground(BBrush.DEFAULT);
		spacerPane9.setViewSize(BSize.make(75, 0));
		secondaryGrid.add(null, spacerPane9);
		secondaryGrid.add(null, passwordSecondary);
		secondaryGrid.add(null, passwordFieldSecondary);
		BCanvasPane spacerPane10=new BCanvasPane();
		spacerPane10.setBackground(BBrush.DEFAULT);
		spacerPane10.setViewSize(BSize.make(75, 0));
		secondaryGrid.add(null, spacerPane10);
		BCanvasPane spacerPane11=new BCanvasPane();
		spacerPane11.setBackground(BBrush.DEFAULT);
		spacerPane11.setViewSize(BSize.make(75, 0));
		secondaryGrid.add(null, spacerPane11);
		secondaryGrid.add(null, commentS);
		secondaryGrid.add(null, commentEditorS);

		BCanvasPane spacerPane12=new BCanvasPane();
		spacerPane12.setBackground(BBrush.DEFAULT);
		spacerPane12.setViewSize(BSize.make(75, 0));
		secondaryGrid.add(null, spacerPane12);

		secondaryGrid.add(null, 
				new BBorderPane(          secondarySignButton
						, BBorder.none, BInsets.make(0.0, 0.0, 0.0, 0.0)));

		secondarySignPane.setTop(secondaryGrid);
		// The secondary tab starts hidden and disabled; doPrimarySign reveals and selects it after
		// a successful primary sign when secondary roles exist.
		secondarySignPane.setVisible(false);    
		secondarySignPane.setEnabled(false);    
		this.centerPane.addPane(LEX.getText("fe.authorization.level1.label"), primaryEdgePane);
		this.centerPane.addPane(LEX.getText("fe.authorization.level2.label"), secondarySignPane);
		// Changing the secondary user or the selected tab refreshes the legal text for the user
		// that tab now shows.
		linkTo("LegalText", userNameFieldSecondary, BListDropDown.listActionPerformed, changeLegalText);
		linkTo("TabPaneLink", centerPane, BTabbedPane.selectionModified, changeLegalText);
		linkTo("PrimarySign", primarySignButton, BButton.actionPerformed, primarySign);
		linkTo("SecondarySign", secondarySignButton, BButton.actionPerformed, secondarySign);

		return centerPane; 
	}

	// Asks the station's call action for getSecondaryUsers with the primary user and slot name,
	// then splits secUser on commas into the drop-down and selects the first. Example:
	// "userA,userB" adds two items with userA selected; an empty string adds nothing. The call
	// must return a component with a secUser slot.
	protected void fetchSecondaryUsers()
	{

		this.component.loadSlots();
		BComponent result = (BComponent) this.component.invoke(component.getAction("call"), BString.make("getSecondaryUsers," + getPrimaryUserNameFromValue() + "," + secureFacets.getFacet("SlotName").toString())); 
		String secondaryUsers = result.get("secUser").toString();
		if (secondaryUsers != null && !secondaryUsers.contentEquals("")) 
		{
			String[] secondaryUsersList = secondaryUsers.split(",");
			for (int i=0; i<secondaryUsersList.length; i++) 
			{
				this.userNameFieldSecondary.getList().addItem(secondaryUsersList[i]);
			}
			if (secondaryUsersList.length > 0)
			{
				this.userNameFieldSecondary.getList().setSelectedIndex(0);
			}
		}
	}
	// Returns the component resolved in doLoadValue, used by the permission check in
	// doSecondarySign.
	public BComponent getCurrentComponent()

	{
		return component;

	}

	/**
	 * This method creates the bottom ui panel of the Electronic Signature
	 * Panel.
	 * 
	 * @return BEdgePane
	 */
	public BEdgePane makeBottomPane()
	{

		// Builds the acknowledgment label, the legal text and an empty two-column button grid
		// stacked top to bottom.
		this.bottomPane = new BEdgePane();
		BGridPane buttonPane= new BGridPane(2);
		buttonPane.setColumnAlign(BHalign.center);
		leagalTextEditor = new BTextEditorPane();
		leagalTextEditor.setHpolicy(BScrollBarPolicy.never);
		leagalTextEditor.setVpolicy(BScrollBarPolicy.never);
		leagalTextEditor.setBorderPolicy(BScrollBarPolicy.never);
		// The customer name comes from the dashboard configuration manager when it has one,
		// otherwise from the customerName facet, which must then be a BString.
		String customerName = BSecuredDashboardConfigurationManager.getCustomerName();
		if (customerName == null) 
		{
			customerName =((BString)secureFacets.getFacet("customerName")).getString();
		}
		// getLegalText gets the primary user, the customer name, and 50 in two-level mode or 40 in
		// single mode.
		if(isSecondary)
		{
			leagalTextEditor.setText(BUIUtil.getLegalText(component, getPrimaryUserNameFromValue(), customerName, 50));
		}
		else
		{
			leagalTextEditor.setText(BUIUtil.getLegalText(component, getPrimaryUserNameFromValue(), customerName, 40));
		}


		// The legal text is disabled so it is shown but cannot be edited.
		this.leagalTextEditor.setEnabled(false);
		BLabel label = new BLabel(LEX.getText("eSignature.ack.label"));
		label.setHalign(BHalign.left);



		bottomPane.setTop(label);

		bottomPane.setCenter(leagalTextEditor);
		bottomPane.setBottom(buttonPane);
		return this.bottomPane;
	}

	//Actions
	public void doSign() throws Exception 
	{

		// Single-tab signing: a reason error stops here before anything is saved or sent.
		String errors = getErrors();

		if(errors!=null && !errors.contentEquals("")) 
		{
			BDialog.error(this, LEX.getText("validation.error.title"), errors);
			return;
		}

		isValidUser = false;
		// New facets are stored on the value before authentication, whatever its outcome.
		this.secureFacet.setNewFacets(this.facetsEditor.save()); 
		currentLoggedInUser = userNameFieldPrimary.getText();
		userEnteredPassword = passwordFieldPrimary.getPassword();
		// Starts as an already-completed false future, so with a null user or password the
		// callback runs at once and treats the sign as failed.
		CompletableFuture<Boolean> authenticationFuture = CompletableFuture.completedFuture(false);
		if (currentLoggedInUser != null && userEnteredPassword != null) 
		{
			signButton.setText(LEX.getText("fe.signing.button"));
			signButton.setEnabled(false);
			// Credentials are sent as one string: the user, a semicolon and the Base64 of the
			// password bytes. Example: user "op" with password "pw" sends "op;cHc=".
			authenticationFuture = util.authenticateUser(this.component, BString.make(currentLoggedInUser + ";" + Base64.getEncoder().encodeToString(userEnteredPassword.getValue().getBytes())));
		}
		// Runs when the future completes; it restores the button, records the result and on
		// success locks the top pane and enables OK.
		authenticationFuture.thenAccept(futureResult -> 
		{
			signButton.setText(LEX.getText("fe.sign.button"));
			signButton.setEnabled(true);
			isValidUser = futureResult;
			if (!isValidUser)
			{
				try 
				{

					registerFailCase();
					// The exception is thrown and caught at once; the catch block logs it and
					// shows the authentication error dialog.
					throw new Exception();
				} 
				catch (Throwable e)
				{
					log.log(Level.SEVERE, "Authentication Successful, Please click on OK/CANCEL button to continue.", e);
					BDialog.error(this, LEX.getText("authentication.error.title"), LEX.getText("authentication.error.message"), e.getMessage());
				}
			}
			if (isValidUser)
			{
				signButton.setText(LEX.getText("fe.signed.button"));
				topPane.setEnabled(false);
				okButton.setEnabled(true);

				log.log(Level.FINE,"Authentication Successful, Please click on OK/CANCEL button to continue.");
			}
		}).exceptionally((e) -> 
		{
			// On an exceptional completion only the button is reset; isValidUser stays false as
			// set above.
			signButton.setText(LEX.getText("fe.sign.button"));
			signButton.setEnabled(true);

			return null;
		});	
	}

	// Authenticates the selected secondary user, then requires one of their roles to match
	// secondaryAuthenticatorRoles and their permissions to allow read and invoke on the signed
	// slot before OK is enabled.
	public void doSecondarySign() 
	{
		// Comparison ignores case, so "Op" as primary and "op" as secondary are rejected as the
		// same user.
		if (userNameFieldPrimary.getText().toLowerCase().contentEquals(userNameFieldSecondary.getSelectedItem().toString().toLowerCase()))
		{
			isValidManager = false;

			log.log(Level.SEVERE,"Authentication Error", "Primary user cannot use their credentials for secondary authentication."); 
			BDialog.error(this, LEX.getText("authentication.error.title"), LEX.getText("primaryUser.authentication.error"));
			return; 
		}
		this.currentLoggedInUser = userNameFieldSecondary.getSelectedItem().toString();
		this.userEnteredPassword = passwordFieldSecondary.getPassword();
		// Cleared before the async check so a failed or pending sign never keeps an earlier
		// success.
		isValidManager = false;
		CompletableFuture<Boolean> authenticationFuture = CompletableFuture.completedFuture(false);
		if (currentLoggedInUser != null && userEnteredPassword != null)
		{
			secondarySignButton.setText(LEX.getText("fe.signing.button"));
			secondarySignButton.setEnabled(false);
			authenticationFuture = util.authenticateUser(this.component, BString.make(currentLoggedInUser + ";" + Base64.getEncoder().encodeToString(userEnteredPassword.getValue().getBytes())));
		}
		authenticationFuture.thenAccept(futureResult -> 
		{
			secondarySignButton.setText(LEX.getText("fe.sign.button"));
			secondarySignButton.setEnabled(true);
			isValidManager = futureResult;
			boolean showSuccessDialog = true;
			if (!isValidManager)
			{
				try 
				{

					registerFailCase();
					throw new Exception();
				} catch (Throwable e) 
				{
					log.log(Level.SEVERE, "Authentication Error, Please enter correct credentials.", e);
					BDialog.error(this, LEX.getText("authentication.error.title"), LEX.getText("authentication.error.message"), e.getMessage());
				}
			}
			else 
			{
				// secondaryAuthenticatorRoles must be set here; it is split on commas and compared
				// exactly with the user's roles from getSecondaryUserDetails. Example:
				// "Supervisor,QA" against roles "QA" matches, against "qa" does not.
				String[] managerRoles = secondaryAuthenticatorRoles.split(",");
				BComponent details = (BComponent) this.component.invoke(this.component.getAction("call"), BString.make("getSecondaryUserDetails," + currentLoggedInUser));
				if(details.get("roles") != null) 
				{
					String[] secondaryUsersRoles = ((BString)details.get("roles")).getString().split(",");
					// The role match is written to isValidUser, replacing the value the primary
					// sign left there.
					isValidUser = Arrays.stream(managerRoles).anyMatch(role -> Arrays.stream(secondaryUsersRoles).anyMatch(secondaryRole -> { return secondaryRole.contentEquals(role);}));
					if(!isValidUser) {
						showSuccessDialog = false;
						log.log(Level.SEVERE,"Authentication Error", "Secondary user role does not match with primary user's manager role.");
						BDialog.error(this, LEX.getText("authentication.error.title"), LEX.getText("secUser.role.error"));
					} else {
						/*
						 * Permission check of the authenticated secondary user.
						 * If the secondary user does not have the required permission, he will not be able to
						 * authenticate himself.
						 */
						BPermissions permissions = null;

						// In proxy mode BUIUtil computes permissions for the current component and
						// user; otherwise they come from the details component's permission slot.
						if (getIsProxyCall())
						{
							permissions=BUIUtil.getPermissions(getCurrentComponent(), currentLoggedInUser);
						}
						else
						{
							permissions = (BPermissions)details.get("permission");
						}

						if (permissions != null) 
						{
							String slotName = secureFacets.getFacet("SlotName").toString();

							// Operator-flagged slots need operator read and invoke; any other slot
							// needs admin read and invoke.
							if(Flags.isOperator(getCurrentComponent(), getCurrentComponent().getSlot(slotName))) {

								if (!permissions.hasOperatorRead() || !permissions.hasOperatorInvoke()) {
									isValidUser = false;
									showSuccessDialog = false;
									log.log(Level.SEVERE,"Permission Error", "Secondary user does not privilege to perform this operation.");
									BDialog.error(this, LEX.getText("permission.error.title"), LEX.getText("secUser.permission.error.message"));
								}
							} else {
								if (!permissions.hasAdminRead() || !permissions.hasAdminInvoke()) 
								{
									isValidUser = false;
									showSuccessDialog = false;
									log.log(Level.SEVERE,"Permission Error", "Secondary user does not privilege to perform this operation.");
									BDialog.error(this, LEX.getText("permission.error.title"), LEX.getText("secUser.permission.error.message"));
								}
							}
						}
					}

				} else {
					isValidUser = false;
				}
				// OK is enabled only when authentication passed and no role or permission check
				// failed; the secondary user and comment are then locked.
				if (isValidManager && showSuccessDialog)
				{
					secondarySignButton.setText(LEX.getText("fe.signed.button"));
					okButton.setEnabled(true);


					userNameFieldSecondary.setEnabled(false);
					commentEditorS.getEditor().setEditable(false);
					commentEditorS.setEnabled(false);


					log.log(Level.FINE,"Authentication Successful, Please click on OK/CANCEL button to continue.");
				}
			}
		}).exceptionally(e -> {
			secondarySignButton.setText(LEX.getText("fe.sign.button"));
			secondarySignButton.setEnabled(true);
			return null;
		});
	}
	// Primary step of two-level signing: checks the reason, marks the editor modified, stores the
	// new facets and authenticates the primary user; on success with secondary roles it opens the
	// secondary tab.
	public void doPrimarySign() throws CannotSaveException,Exception {

		String errors = getErrors();

		if(errors!=null && !errors.contentEquals("")) 
		{
			BDialog.error(this, LEX.getText("validation.error.title"), errors);
			return;
		}
		this.setModified();//for enabling

		this.secureFacet.setNewFacets(this.facetsEditor.save());
		currentLoggedInUser = userNameFieldPrimary.getText();
		userEnteredPassword = passwordFieldPrimary.getPassword();


		CompletableFuture<Boolean> authenticationFuture = CompletableFuture.completedFuture(false);
		primarySignButton.setText(LEX.getText("fe.signing.button"));
		primarySignButton.setEnabled(false);
		authenticationFuture = 
				util.authenticateUser(this.component, BString.make(currentLoggedInUser + ";" + Base64.getEncoder().encodeToString(userEnteredPassword.getValue().getBytes())));
		authenticationFuture.thenAccept(futureResult -> {
			isValidUser = futureResult;
			primarySignButton.setText(LEX.getText("fe.sign.button"));
			// The button stays disabled after a successful sign and is re-enabled after a failure.
			primarySignButton.setEnabled(!(isValidUser));  
			if (isSecondary && isValidUser) 
			{
						// In proxy mode the secondary roles are re-read from the signing user's
						// authRoles before the empty check below.
						if(getIsProxyCall()) {
							// get secondaryRoles of logged in user.
							BComponent details = (BComponent)component.invoke(component.getAction("call"), BString.make("getSecondaryUserDetails," + currentLoggedInUser));
							if (details.get("authRoles") != null) {
								secondaryAuthenticatorRoles = ((BString)details.get("authRoles")).getString();
							}
						}

				// With no secondary roles the secondary tab stays hidden and isManagerEligible
				// stays false, so doSaveValue accepts the primary sign alone.
				if (secondaryAuthenticatorRoles == null || secondaryAuthenticatorRoles.contentEquals("")) 
				{

				}
				else {

					secondarySignPane.setVisible(true);
					secondarySignPane.setEnabled(true);                    
					try 
					{


						String customerName = BSecuredDashboardConfigurationManager.getCustomerName();
						log.finest("makeBottomPane - customer name [" +customerName +"]");
						if (customerName == null) 
						{
							customerName =((BString)secureFacets.getFacet("customerName")).getString();


						}
						// The legal text switches to the secondary user currently selected in the
						// drop-down.
						leagalTextEditor.setText(BUIUtil.getLegalText(this.component, userNameFieldSecondary.getSelectedItem().toString(),customerName, 50));	

					}  catch (Exception ex) 
					{
						log.log(Level.SEVERE,"error while setting legal text",ex);
					}
					this.centerPane.selectPane(secondarySignPane);
					// From here on doSaveValue also requires isValidManager, and the top pane with
					// reason and facets is locked against edits.
					isManagerEligible = true;
					this.topPane.setEnabled(false);
				}
			} 

			if (!isValidUser) 
			{
				try 
				{

					registerFailCase();
					throw new Exception();
				} catch (Throwable e) 
				{  //NOT AUTHENTICATED.

					log.log(Level.SEVERE, "Authentication Error,Please enter correct credentials.", e);
					BDialog.error(this, LEX.getText("authentication.error.title"), LEX.getText("authentication.error.message"), e.getMessage());
				}
			}
			if (isValidUser) {          //AUTHENTICATED.
				
				primarySignButton.setText(LEX.getText("fe.signed.button"));
			}
		}).exceptionally((e) -> {
			// On an exceptional completion the button is reset and enabled so the user can try
			// again.
			primarySignButton.setText(LEX.getText("fe.sign.button"));
			primarySignButton.setEnabled(true);
			return null;
		});
	}

	private void registerFailCase() {

	}

	// Enables the other-reason label and field only while "Other", in any case, is selected; the
	// cast relies on fillReasons having added only Strings.
	public void doPopulateReason()
	{

		String selectedValue = (String)topPaneReasonList.getList().getSelectedItem();
		log.finest("doPopulateReason - selected Value [" +selectedValue +"]");
		if(selectedValue.equalsIgnoreCase("other") )
		{



			otherReasonField.setEnabled(true);
			otherReasonLabel.setEnabled(true);

		}
		else
		{

			otherReasonField.setEnabled(false);
			otherReasonLabel.setEnabled(false);
		}
	}

	// BUIUtil builds the remote request grid on the secondary tab; the returned grid is kept for
	// later reads, OK stays disabled until a request is sent, and the legal text follows the
	// remote user.
	public void doRemoteSecondarySign() 
	{
		try 
		{
			remotesecondaryGrid = BUIUtil.performRemoteSecondarySign(remotesecondaryGrid, null, userNameFieldPrimary.getText(), secondarySignPane, this, this.component);
			okButton.setEnabled(false);
			isRemoteVisible = true;

			doChangeLegalText();

		} 
		catch (Exception e) 
		{
			// Only the NO-SECONDARY-USERS message is reported to the user; other failures leave
			// the dialog as it was.
			if (e.getMessage().contentEquals("NO-SECONDARY-USERS"))
			{
				log.log(Level.SEVERE, "Authentication Error", "Primary user does not have any secondary users that can perform this action."); 
				BDialog.error(this, LEX.getText("authentication.error.title"), LEX.getText("remote.request.noSecUserConfigured.error"));
			}
		}
	}

	// Puts the local secondary grid back on the secondary tab, cancels a remote request, and
	// enables OK only if both primary and secondary signs have already succeeded.
	public void doLocalSecondarySign() {	
		secondarySignPane.setTop(secondaryGrid);
		secondaryRemoteRequested = false;
		if (isValidUser && isValidManager) {
			okButton.setEnabled(true);
		} else {
			okButton.setEnabled(false);
		}
		isRemoteVisible = false;
		doChangeLegalText();
	}

	// Marks the remote request for doSaveValue and enables OK without any local secondary sign.
	public void doSendRemoteSecondaryRequest()
	{
		secondaryRemoteRequested = true;
		okButton.setEnabled(true);	
	}

	// Picks the user for the legal text from the selected tab: the local secondary drop-down, the
	// remote secondary drop-down, or the primary user on any other tab; failures are logged and
	// leave the text unchanged.
	public void doChangeLegalText() 
	{
		try
		{
			String customerName = BSecuredDashboardConfigurationManager.getCustomerName();
			if (customerName == null) 
			{
				customerName =((BString)secureFacets.getFacet("customerName")).getString();


			}
			String userName = "";
			if (centerPane.getSelectedPane() == secondarySignPane && !isRemoteVisible)
			{
				userName = userNameFieldSecondary.getSelectedItem().toString();
			}
			else if (centerPane.getSelectedPane() == secondarySignPane && isRemoteVisible)
			{
				userName = ((BListDropDown)((BBorderPane)remotesecondaryGrid.get("userNameGrid")).getContent()).getSelectedItem().toString();
			} 
			else
			{
				userName = userNameFieldPrimary.getText();
			}

			log.finest("doChangeLegalText - customer name [" +customerName +"] - user name[" + userName +"]");

			leagalTextEditor.setText(BUIUtil.getLegalText(this.component,userName,  customerName,50));
		}
		catch (Exception ex) 
		{
			log.log(Level.SEVERE,"Error while setting legal text",ex);
		}
	}

	// Prefers the user of the resolved component's session and falls back to loginUserName when no
	// component was resolved.
	protected String getPrimaryUserNameFromValue()
		{
		if (this.component != null) 
		{ 
			return BFormat.format("%user()%", component);
		}
		else
		{
			return getLoginUserName();
		}
		}

	//iValidator implementation
	public void validate(BObject bObject, Context context) throws CannotValidateException 
	{

		// Rejects "Other" with an empty reason; unlike getErrors it does not trim, so text of only
		// spaces passes here.
		if((this.topPaneReasonList.getSelectedItem().toString().equalsIgnoreCase("other")) && (this.otherReasonField.getText().contentEquals("") ))
		{
			log.log(Level.SEVERE, "Please choose reason from available list. Else provide the exact reason.");
			throw new CannotValidateException(LEX.getText("eSignature.reason.error"));
		}

	}

	// Returns the lexicon error text when "Other" is chosen and the reason is empty or only
	// whitespace, else an empty string; the sign actions show a non-empty result and stop.
	// Example: "   " gives the error, " x " does not.
	public String getErrors() 
	{
		String errors ="";
		if((this.topPaneReasonList.getSelectedItem().toString().equalsIgnoreCase("other")) && ((this.otherReasonField.getText().contentEquals("")) 
				|| (this.otherReasonField.getText().trim().length()==0))
				)
		{

			errors = LEX.getText("eSignature.reason.error");
		}
		log.log(Level.FINE, "Please choose reason from available list. Else provide the exact reason.");


		return errors;

	}
	// Shared logger named after the editor's type; FINE and FINEST messages trace loading, legal
	// text and sign failures.
	protected static final Logger log = Logger.getLogger("electronicSignature:SecureFacetsFE");

}
