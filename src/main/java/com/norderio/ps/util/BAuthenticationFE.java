/*
 * Workbench field editor that puts an electronic-signature prompt in front of a change to a
 * station component. doLoadValue reads the value's secureSlotFacets and shows only a message label
 * when the connection is not secure fox, is not connected, is unlicensed, is over the point count
 * or is misconfigured. Otherwise it resolves the target station component through a foxs ord and
 * builds the prompt, checking level-2 signers first when two levels are needed. Sign buttons fire
 * actions whose do methods authenticate asynchronously, authorize, and unlock the OK button that
 * callAfterLoad found. doSaveValue then writes credentials, reason, comments and remote-request
 * flags into the value's slots.
 */
package com.norderio.ps.util;

import com.quarero.ui.mgr.secureddashboard.BSecuredDashboardConfigurationManager;
import com.tridium.ui.BOptionDialog;
import com.tridium.workbench.shell.BNiagaraWbShell;
import com.tridium.workbench.shell.BPasswordField;

import java.io.IOException;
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
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPermissions;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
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
 * The running code reads and writes slots through the static Property and Action fields declared
 * further down, which match these annotations.
 */
@NiagaraType
@NiagaraProperties
({
  // Editor-side state loaded from the facets in doLoadValue. isProxyCall and isRejected are
  // annotated as BBoolean, but their static declarations below use plain boolean defaults and are
  // read with getBoolean.
  @NiagaraProperty(
    name = "pointNameValue",
    type = "String",
    defaultValue = ""
  ),
  @NiagaraProperty(
    name = "oldValue",
    type = "String",
    defaultValue = ""
  ),
  @NiagaraProperty(
    name = "oldValueString",
    type = "String",
    defaultValue = ""
  ),
  @NiagaraProperty(
    name = "loginUserName",
    type = "String",
    defaultValue = ""
  ),
  @NiagaraProperty(
    name = "conn",
    type = "String",
    defaultValue = ""
  ),
  @NiagaraProperty(
    name = "loginUserProxy",
    type = "String",
    defaultValue = "",
    flags = 1
  ),
  @NiagaraProperty(
    name = "port",
    type = "String",
    defaultValue = "new String(\"\")"
  ),
  @NiagaraProperty(
    name = "secondaryAuthenticatorRoles",
    type = "String",
    defaultValue = ""
  ),
  @NiagaraProperty(
    name = "isProxyCall",
    type = "BBoolean",
    defaultValue = "BBoolean.make(false)"
  ),
  @NiagaraProperty(
    name = "needSecondaryAuthentication",
    type = "boolean",
    defaultValue = "false"
  ),
  @NiagaraProperty(
    name = "isRemote",
    type = "boolean",
    defaultValue = "false"
  ),
  @NiagaraProperty(
    name = "comments",
    type = "BString",
    defaultValue = "BString.DEFAULT"
  ),
  @NiagaraProperty(
    name = "pointDisplayNameValue",
    type = "String",
    defaultValue = ""
  ),
  @NiagaraProperty(
    name = "isRejected",
    type = "BBoolean",
    defaultValue = "BBoolean.make(false)"
  )
  

})
@NiagaraActions
({
  // Invoking one of these actions runs the matching doXxx method. The linkTo calls in the pane
  // builders wire buttons and drop-downs to these actions, which is how a click reaches doSign,
  // doPrimarySign and the rest.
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
  ) 
})



public class BAuthenticationFE<T extends BComplex> extends BWbFieldEditor implements BIValidator{ 


 //BEdgePane Pane in which the complete E Sign Pop up window is added.
 protected BEdgePane eSignPane;


 //Bdege Pane in which the acknowledgement message is added
 protected BEdgePane bottomPane ; 


 //They top panes of eSign Pop up dialog box where the reason drop down list is appended.
 protected BGridPane topPane ; 
 // Replaced by the grid that BUIUtil.performRemoteSecondarySign returns. getRemoteSecondaryUser,
 // doSaveValue and doChangeLegalText read the drop-down inside its child named userNameGrid, so
 // they need doRemoteSecondarySign to have run first.
 protected BGridPane remotesecondaryGrid;


 //Tabbed pane holding the level 1 and level 2 authorization panes.
 protected BTabbedPane centerPane ;


 //Label for the user name for the secondary authenticator.
 protected BLabel userNameSecondary;  


 //Label for the Password entry for the secondary authenticator.
 protected BLabel passwordSecondary;  


 //Label for the other reason field in the top pane.
 protected BLabel otherReasonLabel;  


 //text field for the user name for the primary authenticator.
 protected BTextField userNameFieldPrimary ; 


 //Drop down list for the user name for the secondary authenticator.
 protected BListDropDown userNameFieldSecondary ; 


 //Password Field for the primary authenticator.
 protected BPasswordField passwordFieldPrimary ; 


 //Password Field for the secondary authenticator.
 protected BPasswordField passwordFieldSecondary ; 


 //Multi line Text field for Other reason entry.
 protected BTextEditorPane otherReasonField ; 


 //Multi line pane for secondary comment entry.
 protected BTextEditorPane commentEditorS ; 


 //Multi line pane for primary comment entry.
 protected BTextEditorPane commentEditor ; 


 //Multi line text pane.
 protected BTextEditorPane multiline ; 


 //Multi line pane to display the Legal text.
 protected BTextEditorPane leagalTextEditor ; 


 //Button used to sign the activity.
 protected BButton signButton ;
 // Created only by makePrimaryAndSecondarySignPane, so these stay null in the single-sign layout,
 // which uses signButton instead.
 protected BButton primarySignButton;
 protected BButton secondarySignButton;
 protected BButton remoteButton;


 //Dialog box of the eSign prompt.
 protected BDialog eSignDialogBox; 


 //Drop down list of the reasons that are displayed for selection.
 protected BListDropDown topPaneReasonList ; 


 //pane for secondary levels.
 protected BEdgePane secondarySignPane ; 


 //pane for primary levels.
 protected BEdgePane primaryEdgePane ; 


 //grid for secondary levels.
 protected BGridPane secondaryGrid ; 




 // Filled from the Name facet and copied into the value's pointName slot on save.
 public static final Property pointNameValue = newProperty(0, "", null);
 /**
  * Get the value from eSign prompt dialog box that is set to 
  * value of the propety
  */
 public String getPointNameValue() { return getString(pointNameValue); }
 /**
  * Set the value on eSign point menu
  */
 public void setPointNameValue(String v) { setString(pointNameValue, v,null); }
 public static final Property oldValue = newProperty(0, "", null);
 /**
  * Get the Old value form the field editor
  */
 public String getOldValue() { return getString(oldValue); }
 /**
  * Set the old value.
  */
 public void setOldValue(String v) { setString(oldValue, v,null); }
 public static final Property oldValueString = newProperty(0, "", null);
 /**
  * Thsi returns the old value in String.
  */
 public String getOldValueString() { return getString(oldValueString); }
 /**
  * Set the old value String.
  */
 public void setOldValueString(String v) { setString(oldValueString, v,null); }
 // Overwritten in doLoadValue by the user formatted from the resolved component. In the remote
 // case it is also the preselected, locked entry of the level-2 drop-down.
 public static final Property loginUserName = newProperty(0, "", null);
 /**
  * Get the logged in user name.
  */
 public String getLoginUserName() { return getString(loginUserName); }
 /**
  * set the logged in user name.
  */
 public void setLoginUserName(String v) { setString(loginUserName, v,null); }
 // Taken from the Conn facet, or the empty string when that facet is absent.
 public static final Property conn = newProperty(0, "", null);
 /**
  * Get the connection type.
  */
 public String getConn() { return getString(conn); }
 /**
  * Set the connection type.
  */
 public void setConn(String v) { setString(conn, v,null); }
 // The only property created with a nonzero flag mask. getPrimaryUserNameFromValue uses it as the
 // user name when no component was resolved and the call is a proxy call.
 public static final Property loginUserProxy = newProperty(1, "", null);
 /**
  * Get the logged in user proxy.
  */
 public String getLoginUserProxy() { return getString(loginUserProxy); }
 /**
  * set the logged in user proxy
  */
 public void setLoginUserProxy(String v) { setString(loginUserProxy, v,null); }
 // Holds the port parsed from sessionDetails. It is empty when that facet was absent or had no
 // port, and it is then used as the foxs port in the local-host fallback ords.
 public static final Property port = newProperty(0, new String(""), null);
 /**
  * This method returns the Port 
  */
 public String getPort() { return getString(port); }
 /**
  * This will set the Port to given value
  */
 public void setPort(String v) { setString(port, v,null); }
 // A comma-separated role list. doSecondarySign accepts a level-2 signer only if one of that
 // signer's roles equals one of these exactly, and doPrimarySign reveals the level-2 tab only when
 // this list is non-empty.
 public static final Property secondaryAuthenticatorRoles = newProperty(0, "", null);
 /**
  * This method will return the secondary Authenticator
  */
 public String getSecondaryAuthenticatorRoles() { return getString(secondaryAuthenticatorRoles); }
 /**
  * This method will set the Secondary Authenticator to the specified value
  */
 public void setSecondaryAuthenticatorRoles(String v) { setString(secondaryAuthenticatorRoles, v,null); } 
 // Set first from the isProxyCall facet, then overridden in doLoadValue by the value's own
 // isProxyCall slot when that slot exists.
 public static final Property isProxyCall = newProperty(0, BBoolean.make(false).getBoolean(), null);
 /**
  * This method used to get the Status of the Proxy
  */
 public boolean getIsProxyCall() { return getBoolean(isProxyCall); }
 /**
  * Sets the status of the Proxy
  */
 public void setIsProxyCall(boolean v) { setBoolean(isProxyCall, v,null); }
 // Turned on by the mere presence of the isSecuredSecondary facet. It picks the two-level layout
 // in showPopUp, and isAuthenticated then needs both signers.
 public static final Property needSecondaryAuthentication = newProperty(0, false, null);
 /**
  * This method returns the status of the secondary Authentication
  */
 public boolean getNeedSecondaryAuthentication() { return getBoolean(needSecondaryAuthentication); }
 /**
  * This Method set the status for the seconday authentication
  */
 public void setNeedSecondaryAuthentication(boolean v) { setBoolean(needSecondaryAuthentication, v,null); }
 // Turned on by the presence of the IsRemoteRequest facet. It marks this prompt as the level-2
 // signer answering a request, so primary fields are locked and the user comes from the value's
 // userName slot.
 public static final Property isRemote = newProperty(0, false, null);
 /**
  * This method returns the status of the remote call
  */
 public boolean getIsRemote() { return getBoolean(isRemote); }
 /**
  * This Method set the Status of the remote call
  */
 public void setIsRemote(boolean v) { setBoolean(isRemote, v,null); }
 // Written only in the remote-responder branch of doSaveValue, from the level-2 comment pane.
 public static final Property comments = newProperty(0, BString.DEFAULT, null);
 /**
  * This method returns the comments by authenticator
  */
 public String getComments() { return getString(comments); }
 /**
  * This method will set the Comments by authenticator to a field
  */
 public void setComments(String v) { setString(comments, v,null); }
 // Shown read-only in the top pane's point field.
 public static final Property pointDisplayNameValue = newProperty(0, "", null);
 /**
  * This property has the value of the display name of point-ord
 */
 public String getPointDisplayNameValue() { return getString(pointDisplayNameValue); }
 /**
 * This property has the value of the display name of point-ord
 */
 public void setPointDisplayNameValue(String v) { setString(pointDisplayNameValue, v,null); }
 // When true, a remote level-2 sign is refused until the level-2 comment is non-empty.
 public static final Property isRejected = newProperty(0, BBoolean.make(false).getBoolean(), null);
 public boolean getIsRejected() { return getBoolean(isRejected); }
 public void setIsRejected(boolean v) { setBoolean(isRejected, v,null); }
 // Linked to primarySignButton and runs doPrimarySign.
 public static final Action primarySign = newAction(0, null);
 /**
  * This method processes the Primary Sign Button
  */
 public void primarySign() { invoke( primarySign, null,null); }
 // Linked to secondarySignButton and runs doSecondarySign.
 public static final Action secondarySign = newAction(0, null);
 /**
  * This method is invoked for Secondary authentication
  */
 public void secondarySign() { invoke( secondarySign, null,null); }
 // Fired by the primary user field, the level-2 user drop-down and tab changes, so the legal text
 // always names the signer of the visible level.
 public static final Action changeLegalText = newAction(0, null);
 /**
  * This Action can be used to change the text that appears on the E sign at
  * the time of single sign 
  */
 public void changeLegalText() { invoke( changeLegalText, null,null); }
 // Linked to signButton in the single-sign layout and runs doSign.
 public static final Action sign = newAction(0, null);
	/**
	 * This Method Invokes the sign action
	 */
 public void sign() { invoke( sign, null,null); }
 // Fired whenever the reason drop-down reports a list action.
 public static final Action populateReason = newAction(0, null);
	/**
	 * This method populate the reason that is to be set in the pop up
	 */
 public void populateReason() { invoke( populateReason, null,null); }
 // Linked to remoteButton and swaps the level-2 grid for the remote-request grid.
 public static final Action remoteSecondarySign = newAction(0, null);
	/**
	 * TThis method invoke the Remote secondary Sign Method.
	 */
 public void remoteSecondarySign() { invoke( remoteSecondarySign, null,null); }
 public static final Action localSecondarySign = newAction(0, null);
	/**
	 * This is invoked to switch back to the local secondary sign.
	 */
 public void localSecondarySign() { invoke( localSecondarySign, null,null); }
 // Runs doSendRemoteSecondaryRequest, which marks the value as a remote level-2 request.
 public static final Action sendRemoteSecondaryRequest = newAction(0, null);
	/**
	 * This will send the remote request to the Remote Secondary for a Signature.
	 */
 public void sendRemoteSecondaryRequest() { invoke( sendRemoteSecondaryRequest, null,null); } 

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAuthenticationFE.class);

 
  // Every user-facing message and label below is looked up here by key.
  private static final Lexicon LEX = Lexicon.make(BAuthenticationFE.class);
  // The station component resolved through a foxs ord in doLoadValue. It is the target of every
  // call action (reasons, secondary users, user details) and of the legal-text lookups.
  protected BComponent component;
  // The facets read from the value's secureSlotFacets slot. Layout, license checks, slot name,
  // handle and customer-name fallback all come from here.
  BFacets secureFacets;
  @SuppressWarnings("unchecked")
	public T getCurrentValueAs()
  {
    // Because of erasure, this cast checks only against the BComplex bound. A wrong concrete type
    // shows up later, when a slot is read.
    return (T)getCurrentValue();
  }
  
  // Applies the same rule as getErrors. The check only fires when the "Other" reason is chosen.
  public void validate(BObject bObject, Context context) throws CannotValidateException
  {
      // The reason is compared case-insensitively. For example, "OTHER" with a field holding only
      // spaces trims to length 0 and is rejected.
      if ((topPaneReasonList.getSelectedItem().toString().equalsIgnoreCase("other")) && ((otherReasonField.getText().contentEquals("")) || (otherReasonField.getText().trim().length() == 0)))
      {

          log.log(Level.FINE, "Please choose reason from available list. Else provide the exact reason.");
          throw new CannotValidateException(LEX.getText("eSignature.reason.error"));

      }

  }
  /**
 * Function doLoadValue initialize all the parameters form loaded variable e-sign pop-up dialog box.
 * This is used to initialize e-sign pop-up dialog box.
 */
@SuppressWarnings("unchecked")
protected void doLoadValue(BObject value,Context cx) throws Exception
  {

	  // The value must be a BComponent with an isProxyCall slot and a secureSlotFacets slot.
	  BBoolean isProxy = (BBoolean)((BComponent) value).get("isProxyCall");
      secureFacets = (BFacets)((BComponent) value).get("secureSlotFacets");
      // Both flags default to false, so a value whose facets lack them is always stopped by the
      // checks below.
      boolean isLicensed = secureFacets.getb("isLicensed", false);
      boolean withinCountRange = secureFacets.getb("withinCountRange", false);
      String ipAddress ="";
      String port="";
      // sessionDetails is read as "host:port", and the ":" default stands for "not supplied". For
      // "stationhost:4911" this gives ipAddress "stationhost" and port "4911"; a host without a port
      // leaves the port empty. Otherwise both stay empty.
      if (!secureFacets.gets("sessionDetails", ":").contentEquals(":")) {
       ipAddress=secureFacets.gets("sessionDetails", ":").split(":")[0];
       // Appending ":" guarantees an element at index 1 after the split with limit -1, so a
       // port-less host gives "" rather than an index error.
       port=(secureFacets.gets("sessionDetails", ":") + ":").split(":", -1)[1];
      }
      boolean usesFoxs = secureFacets.getb("usesFoxs", false);
      
      // A proxy call must use secure fox twice over: the proxy's connection type must not be plain
      // "fox:", and the most recent workbench history ord must contain "foxs".
      if (isProxy.getBoolean()) {
    	  log.finest("Proxy Conn Type"+secureFacets.get("proxyConnType").toString());
    	  if (secureFacets.get("proxyConnType").toString().toLowerCase().contentEquals("fox:")) {
              setContent(new BLabel(LEX.getText("fe.fox.message")));
              log.log(Level.FINE, "Please Configure Secure Fox Connection.");
              // Every early exit still calls callAfterLoad, so the dialog's OK button is located
              // and disabled even when only a message is shown.
              callAfterLoad();
          return;
    	  }
    	  else if (!BNiagaraWbShell.getWbHistory().recentList()[0].ord.toString().toLowerCase().contains("foxs")) {
    		  setContent(new BLabel(LEX.getText("fe.fox.message")));
              log.log(Level.FINE, "Please Configure Secure Fox Connection.");
              callAfterLoad();
          return;
    	  }
      }
      else if (!usesFoxs) {
    	setContent(new BLabel(LEX.getText("fe.fox.message")));
        log.log(Level.FINE, "Please Configure Secure Fox Connection.");
        callAfterLoad();
    return;
      }
      // The edited value carries its own connected flag, which is checked before any license
      // facet.
      if (!((BBoolean) getCurrentValueAs().get("connected")).getBoolean()) {
    	  setContent(new BLabel(LEX.getText("fox.connection.msg")));
          callAfterLoad();
      return;
  	}
      if (!isLicensed) {
        setContent(new BLabel(LEX.getText("eSignature.license.error")));
        log.log(Level.FINE, "E-Signature license is not present on station.");
        callAfterLoad();
    return;
      }
      if (!withinCountRange) {
          setContent(new BLabel(LEX.getText("eSignature.license.maximum.pointCountExceeded")));
          log.log(Level.FINE, "E-Signature licensed maximum point count exceeded.");
          callAfterLoad();
      return;
      }
      //To check if the Property has the sign option or not if not then it returns without
      //displaying the E sign pop up Dialog box.
      if(!((BBoolean) getCurrentValueAs().get("isProxyCall")).getBoolean() && secureFacets.getFacet("invokedFromProxy")!= null && !((BBoolean)getCurrentValueAs().get("isSecondaryRemote")).getBoolean())
      {
    		  setContent(new BLabel(LEX.getText("eSignature.license.configuration.error")));
    		  callAfterLoad();
    		  return;
      
      }
      // isRejected is copied only when the value actually has that slot; otherwise the editor
      // keeps its previous setting.
      if(((BComponent)value).get("isRejected")!=null)
    	  setIsRejected((((BBoolean) ((BComponent)value).get("isRejected")).getBoolean()));
      //Initializing the Secondary Authenticatorroles.
	  if (secureFacets.getFacet("secondaryAuthenticatorRoles")!= null) {
		  setSecondaryAuthenticatorRoles(secureFacets.getFacet("secondaryAuthenticatorRoles").toString());
	  }
	  //Initialising the Secondary Authentication as per the Annotation on the Slot.
	  if(secureFacets.getFacet("isSecuredSecondary")!= null) {
		  setNeedSecondaryAuthentication(true);
	  }
      //Initializing the Proxy Variable
      if(secureFacets.getFacet("isProxyCall")!= null) {
    	  setIsProxyCall(((BBoolean)secureFacets.getFacet("isProxyCall")).getBoolean());
      }
      //Initialising Is Remote Request variable
      if(secureFacets.getFacet("IsRemoteRequest")!= null) {
    	  setIsRemote(true);
      }
      //Initialising Login User name.
      if(secureFacets.getFacet("loginUserName")!= null) {
    	  setLoginUserName(secureFacets.getFacet("loginUserName").toString());
      }
      //Initialising component Name
      if(secureFacets.getFacet("Name")!= null) {
    	  setPointNameValue(secureFacets.getFacet("Name").toString());
      }
      //Initialising Component Display Name.
      if(secureFacets.getFacet("componentDisplayName")!= null) {
    	  setPointDisplayNameValue(secureFacets.getFacet("componentDisplayName").toString());
      }
      setConn(secureFacets.gets("Conn", ""));
      setPort(port);
      //Initialising the component.
      if(getCurrentValueAs().get("isProxyCall")!= null) { 
    	  setIsProxyCall(((BBoolean)getCurrentValueAs().get("isProxyCall")).getBoolean());
    	  // A proxy call is resolved through the proxy's slot path, unless it is a
    	  // secondary-remote request without a remoteJace slot; that case falls through to the
    	  // handle-based ord below.
    	  if (getIsProxyCall() && (!((BBoolean)getCurrentValueAs().get("isSecondaryRemote")).getBoolean() || (getCurrentValueAs().getSlot("remoteJace")!=null))) {
    		  setLoginUserProxy(getCurrentValueAs().get("loginUserProxy").toString()); 
              String slotPath = getCurrentValueAs().get("pointOrdProxy").toString();
              String supPort = getCurrentValueAs().get("supPort") .toString();
              try {
                  // For example, ip "hostA", supPort "4911" and slot path "slot:/x" give
                  // "ip:hostA|foxs:4911|station:|slot:/x". If that fails, the same ord is retried
                  // with the value's canonicalName.
                  component = (BComponent) BOrd.make("ip:" + getCurrentValueAs().get("ip").toString()
                          + "|foxs:" + supPort + "|station:|" + slotPath).get();
              } catch (Exception e) {
                  component = (BComponent) BOrd.make("ip:" + getCurrentValueAs().get("canonicalName").toString()
                          + "|foxs:" + supPort + "|station:|" + slotPath).get();
              }
        }
    	  else { 
          try { 
        	  // An empty sessionDetails uses the local host address with getPort(); otherwise the
        	  // parsed host and port are used. Both address the component by its handle,
        	  // "station:|h:<handle>". A missing sessionDetails facet makes toString throw, which
        	  // lands in the catch.
        	  if(secureFacets.getFacet("sessionDetails").toString().equals("")) { 
        		  component = (BComponent) BOrd.make("ip:" + 
		  			  Sys.getLocalHost().getHostAddress() + "|foxs:" +
		  			  getPort() + "|station:|h:" + secureFacets.getFacet("handle").toString()).get(); 
        	  }
        	  else {
        		  component = (BComponent) BOrd.make("ip:" + 
    		  			  ipAddress + "|foxs:" +
    		  			  port + "|station:|h:" + secureFacets.getFacet("handle").toString()).get();
        		  
        	  }
          } 
          catch (Exception e) { 
        	  // The last resort is the local canonical host name with the stored port. An
        	  // exception here propagates out of doLoadValue.
        	  component = (BComponent) BOrd.make("ip:" + Sys.getLocalHost().getCanonicalHostName() +
          	  		   "|foxs:" + getPort() + "|station:|h:" + secureFacets.getFacet("handle").toString()).get(); 
          }
        } 
	  }
      else {
    	  try { 
        	  if(secureFacets.getFacet("sessionDetails").toString().equals("")) { 
        		  component = (BComponent) BOrd.make("ip:" + 
		  			  Sys.getLocalHost().getHostAddress() + "|foxs:" +
		  			  getPort() + "|station:|h:" + secureFacets.getFacet("handle").toString()).get(); 
        	  }
        	  else if(!secureFacets.getFacet("sessionDetails").toString().equals("")) {
        		  component = (BComponent) BOrd.make("ip:" + 
    		  			  ipAddress + "|foxs:" +
    		  			  port + "|station:|h:" + secureFacets.getFacet("handle").toString()).get();
        		  
        	  }
    	  } 
          catch (Exception e) { 
        	  component = (BComponent) BOrd.make("ip:" + Sys.getLocalHost().getCanonicalHostName() +
          "|foxs:" + getPort() + "|station:|h:" + secureFacets.getFacet("handle").toString()).get(); 
          }
      }
      // When a component was found, the station-side user, formatted with %user()%, replaces any
      // login name taken from the facets.
      String currentUser = "";
      if (component != null) { 
    	  currentUser = BFormat.format("%user()%", component);
      setLoginUserName(currentUser);
      }
      // Two-level signing first asks the station whether the user has any level-2 signers. The
      // prompt is built only if that check passes; otherwise a message label is set instead.
      if (getNeedSecondaryAuthentication()) { 
    	  if (component != null) { 
    		  currentUser = BFormat.format("%user()%", component);
    		  if (getIsRemote()) {
    			  // A remote responder signs as the user stored in the value, not as the session
    			  // user.
    			  currentUser = ((BComponent) value).get("userName").toString(); 
    		  }
    		  if (currentUser == null || currentUser.isEmpty()) {
    			  setContent(new BLabel(LEX.getText("eSignature.loggedInUser.notFound.error")));
    		  } else { 
    			  checkSecondaryUserValidity(currentUser, false);
    		  } 
    	  } else
    	  { 
    		  setContent(new BLabel(LEX.getText("eSignature.component.notFound.error")));
    	  }
    	}
    else { 
    	setContent(showPopUp()); 
    	}
      // Reached on every path that did not return early, so the OK button handling matches the
      // early exits.
      callAfterLoad();
      log.log(Level.FINEST, "doLoadValue Executed successfully:");
    
    
  }
	/**
	 * This method used to validate the secondary User 
	 * @param currentUser : CurrentUser
	 * @param showResultAsDialog whether to display the results as a dialog
	 * (like it does in primary login) or to set it directly in the contents.
	 * (like some validation in doLoad)
	 */
 private boolean checkSecondaryUserValidity(String currentUser, boolean showResultAsDialog){
   // Returns true only when the station reports at least one secondary user. On success it also
   // stores the reported role list, and in inline mode it builds the prompt.
   BValue result = null;
   try { 
	   // The call action receives one comma-joined string, such as
	   // "getSecondaryUsers,op1,setPoint", and returns a component with secUser and secAuthRole
	   // slots.
	   result = component.invoke(component.getAction("call"), BString.make("getSecondaryUsers,"+ currentUser + ","+ secureFacets.getFacet("SlotName").toString())); 
   }
   catch (Exception e){ 
	   showResult(showResultAsDialog, new BLabel(LEX.getText("eSignature.secondaryAuthenticators.fetch.error")));
	   return  false;
	 } 
   if (result != null) { 
	   if (((BComponent)result).get("secUser") == null || (((BComponent)result).get("secUser").toString().isEmpty())) { 
		  // String.valueOf turns an absent secAuthRole into the text "null", which is not empty,
		  // so that case reports the permission error rather than the configure error.
		  String secAuthRole= String.valueOf(((BComponent)result).get("secAuthRole"));
		   if(secAuthRole.isEmpty()) {
			     showResult(showResultAsDialog, new BLabel(LEX.getText("eSignature.secondaryAuthenticators.configure.error")));
		   }else {
			   showResult(showResultAsDialog, new BLabel(LEX.getText("eSignature.secondaryAuthenticators.permission.error")));
		   }
		   return false; 
	   } 
	  // An absent role slot clears the stored roles to "", which later keeps doPrimarySign from
	  // revealing the level-2 tab.
	  if (((BComponent)result).get("secAuthRole")!= null) {
		  setSecondaryAuthenticatorRoles(((BComponent)result).get("secAuthRole").toString()); 
	  } 
	  else {
		  setSecondaryAuthenticatorRoles("");
	  }
	  // In dialog mode (called from doPrimarySign) the existing prompt stays as it is; only inline
	  // mode replaces the content.
	  if(!showResultAsDialog){ 
		  	setContent(showPopUp());
	   }
			return true; 
	} 
   else {
		// A null result from the call counts as a fetch failure.
		showResult(showResultAsDialog, new BLabel(LEX.getText("eSignature.secondaryAuthenticators.fetch.error"))); 
	}
	return false;
  } 
  // Routes a message either into an error dialog over the open prompt or into the editor content
  // itself, which replaces the prompt.
  private void showResult(boolean showResultAsDialog, BWidget content){
   if(showResultAsDialog) {
	   BDialog.error(this,content);
   } 
   else { 
	  setContent(content); 
	} 
  }
  
  /**
 * This method used to save the values of the fields that are user input into the field editor slots
 * @param value
 * @param cx
 * @return
 * @throws Exception
 */
@SuppressWarnings("unchecked")
protected BObject doSaveValue(BObject value,Context cx) throws Exception{
      // Copies everything the signers entered into the value's slots. Each slot is written only if
      // the value has it, except isSecondaryRemote, which is read without a presence check and so
      // must exist.
      BComponent v = (BComponent)value;
      log.finest("doSaveValue - inside doSaveValue Start:");
	  try {
	   String username = null;
	   String manager = "";
	   if (!getNeedSecondaryAuthentication()) {
	    username = userNameFieldPrimary.getText();
	    // The password bytes are Base64-encoded with the platform default charset; "pw", for
	    // example, becomes "cHc=". The level-2 password is stored the same way below.
	    v.set("primaryPassword", BString.make(
	    		Base64.getEncoder().encodeToString(passwordFieldPrimary.getText().getBytes())));
	   } else {
	    username = userNameFieldPrimary.getText();
	    // manager stays "" for single-level signing and otherwise takes the chosen level-2 user.
	    manager = userNameFieldSecondary.getSelectedItem().toString();
	    v.set("primaryPassword", BString.make(
	    	      Base64.getEncoder().encodeToString(passwordFieldPrimary.getText().getBytes())));
	    v.set("secondaryPassword", BString.make(
	      Base64.getEncoder().encodeToString(passwordFieldSecondary.getText().getBytes())));
	   }
	   String reason = topPaneReasonList.getSelectedItem().toString();
	   // Choosing "Other" stores the free text instead of the list entry.
	   if (reason.equalsIgnoreCase("other")) {
	    reason = otherReasonField.getText(); 
	   }
	   // The same validity value goes into isValidUser and, as text, into statusValue.
	   boolean uservalid = isAuthenticated();
	   log.finest("doSaveValue - is valid user "+uservalid+ "");
	   if (v.getSlot("isValidUser") != null) {
	    v.set("isValidUser", BBoolean.make(uservalid));
	   }
	   if (v.getSlot("userName") != null) {
	    v.set("userName", BString.make(username));
	   }
	   if (v.getSlot("manager") != null) {
	    v.set("manager", BString.make(manager));
	   }
	   if (v.getSlot("pointName") != null) {
	    v.set("pointName", BString.make(getPointNameValue()));
	   }
	   if (v.getSlot("reasonForChange") != null) {
	    v.set("reasonForChange", BString.make(reason));
	   }
	   if (v.getSlot("statusValue") != null) {
	    v.set("statusValue", BString.make(String.valueOf(uservalid)));
	   }
	   // isSecondaryRemote is set by doSendRemoteSecondaryRequest when a request is sent, or is
	   // already true on the value a remote responder opens.
	   if (((BBoolean) v.get("isSecondaryRemote")).getBoolean()) {
	    // Remote responder branch: the request is marked approved and ready to process, and the
	    // responder's comment and chosen manager are kept.
	    if (getIsRemote()) {
	     if (v.getSlot("isSecondaryRemote") != null) {
	      v.set("isSecondaryRemote", BBoolean.TRUE);
	     }
	     if (v.getSlot("isSecondaryApproved") != null) {
	      v.set("isSecondaryApproved", BBoolean.TRUE);
	     }
	     if (v.getSlot("processSecondary") != null) {
	      v.set("processSecondary", BBoolean.TRUE);
	     }
	     if (v.getSlot("isPending") != null) {
	      v.set("isPending", BBoolean.TRUE);
	     }
	     setComments(commentEditorS.getText());
	     if (v.getSlot("manager") != null) {
	      v.set("manager", BString.make(manager));
	     }
	    } else {
	     // Requester branch: the request is stored as pending and not yet approved. It carries the
	     // action slot name, the chosen remote signer, the request time, and this editor's type
	     // spec in a new feType slot.
	     if (v.getSlot("isSecondaryRemote") != null) {
	      v.set("isSecondaryRemote", BBoolean.TRUE);
	     }
	     if (v.getSlot("isSecondaryApproved") != null) {
	      v.set("isSecondaryApproved", BBoolean.FALSE);
	     }
	     if (v.getSlot("processSecondary") != null) {
	      v.set("processSecondary", BBoolean.FALSE);
	     }
	     if (v.getSlot("isPending") != null) {
	      v.set("isPending", BBoolean.TRUE);
	     }
	     if (v.getSlot("actionName") != null) {
	      // The slot name comes from the SlotName facet, the same one used in the secondary-user
	      // calls.
	      String slotName = secureFacets.getFacet("SlotName").toString();
	      v
	        .set(
	          "actionName",
	          BString.make(slotName));
	     }
	     if (v.getSlot("manager") != null) {
	      // The remote signer is read from the drop-down wrapped in the remote grid's userNameGrid
	      // cell.
	      String remoteManager = ((BListDropDown) ((BBorderPane) remotesecondaryGrid
	        .get("userNameGrid")).getContent())
	        .getSelectedItem().toString();
	      v.set("manager", BString
	        .make(remoteManager));
	     }
	     if (v.getSlot("requestTime") != null) {
	      v.set("requestTime", BAbsTime.now());
	     }
	     v.add("feType", getType().getTypeSpec());
	    }
	   }
	   // commentEditor is assumed built; both layouts create it in showPopUp.
	   if (v.getSlot("primaryComments") != null
	     && commentEditor.getText() != null) {
	    v.set("primaryComments", BString.make(commentEditor
	      .getText()));
	   }
	   if (v.getSlot("secondaryComments") != null
	     && commentEditorS != null
	     && commentEditorS.getText() != null) {
	    v.set("secondaryComments", BString.make(commentEditorS
	      .getText()));
	   }
	   log.finest("doSaveValue - execution completed successfully");
	   return value;
	  } catch (Exception e) {
	   log.log(Level.SEVERE, "Exception in doSaveValue:", e);
	   throw e;
	  }
	 }
 
  /** 
	 * Method doPopulateReason show other text edit if other selectin reason selected.
	 */
@SuppressWarnings("unchecked")
public void doPopulateReason() 
	{
	try
	{
   log.finest("doPopulateReason - inside doPopulateReason start:");
   // Enables the free-text reason only while "Other" is selected. Leaving "Other" clears any typed
   // text, so a stale reason cannot be saved.
   String selectedValue = (String) topPaneReasonList.getList().getSelectedItem();
   log.finest("doPopulateReason - selected value is: "+selectedValue+ "");

   if(selectedValue.equalsIgnoreCase(otherText))
   {
    otherReasonField.setEnabled(true);
    otherReasonLabel.setEnabled(true);
   }
   else
   {
    otherReasonField.setText("");
    otherReasonField.setEnabled(false);
    otherReasonLabel.setEnabled(false);
   }
   log.finest("doPopulateReason - inside doPopulateReason End:");
	}
	 catch (Exception e){
		 log.log(Level.SEVERE, "Exception in doPopulateReason:", e);
     }
	}
  
  /** 
	 * Method doSign will first validates the user name & password & after authentication enables the ok
	 * button so that it can be clicked after the authentication of the user.
	 */

  public void doSign() throws Exception
	{
	  // A non-empty error string from getErrors blocks signing before any authentication request
	  // is sent.
	  String errors = getErrors();
	  if (errors != null && !errors.contentEquals("")) { 
		  BDialog.error(this, LEX.getText("validation.error.title"),errors);
			return; 
		}
	  // Marking the editor modified makes sure doSaveValue runs when OK is pressed.
	  setModified();
	  // The default completed-false future means that, if a field returns null, the callback below
	  // still runs and reports a failed login.
	  CompletableFuture<Boolean> authenticationFuture = CompletableFuture.completedFuture(false);
	  if(userNameFieldPrimary.getText()!=null && passwordFieldPrimary.getPassword()!=null) {
		signButton.setText(LEX.getText("fe.signing.button")); 
		signButton.setEnabled(false); 
		// Credentials go to BUserAuthenticateUtil as "user;Base64(password)"; for example, user
		// "op1" with password "pw" becomes "op1;cHc=".
		authenticationFuture = util.authenticateUser(getCurrentComponent(), BString.make(userNameFieldPrimary.getText() + ';'
				  + Base64.getEncoder().encodeToString(passwordFieldPrimary.getPassword().getValue().getBytes()))); 
	}
	  // thenAccept runs immediately on this thread when the future is already complete, and
	  // otherwise on the thread that completes it.
	  authenticationFuture.thenAccept(futureResult -> { 
		  signButton.setText(LEX.getText("fe.sign.button"));
	 signButton.setEnabled(true); 
	 isValidUser=futureResult; 
	 if (!isValidUser) { 
		 try { 
			 throw new IOException(); 
		 } 
		 	 catch (IOException e) {
		 	 log.log(Level.SEVERE, "Authentication Error Please enter correct credentials", e); 
		 	 BDialog.error(this,LEX.getText("authentication.error.title"), LEX.getText("authentication.error.message"),e.getMessage());
		 } 
		 }
	  // The value must have an actionName slot; its text is the action the user is authorized
	  // against.
	  String actionName = getCurrentValue().asComponent().get(getCurrentValue().asComponent().getSlot("actionName").asProperty()).toString();

	 if(isValidUser) { 
		// Authentication alone is not enough: OK is enabled only after authorizeUser approves this
		// user for the action.
		boolean isAuthorizedUser = util.authorizeUser(getCurrentComponent(),userNameFieldPrimary.getText(),actionName);
		if(isAuthorizedUser) { 
			signButton.setText(LEX.getText("fe.signed.button"));
			// Disabling the top pane locks the chosen reason once the user has signed.
			topPane.setEnabled(false); 
			okButton.setEnabled(true); 
			log.log(Level.FINEST, "Authorization Successful"); } 
		else { 
			String message = String.format(LEX.getText("authorization.error.message"),userNameFieldPrimary.getText(),actionName); 
			BDialog.error(this,message);
			}
		 } 
		 }).exceptionally(e -> { 
			 log.log(Level.SEVERE,"Error occurred while authentication.", e);
				signButton.setText(LEX.getText("fe.sign.button"));
				signButton.setEnabled(true);
			return null; 
		}); 
	  }
	/**
     * Method that checks, if the primary users and secondary users are same or not.
     * 
     */
  
  public void doSecondarySign() throws Exception 
	{
	//Primary user cannot be the secondary signer
	  isValidUser=false;
	  // The same person may not sign both levels; the names are compared ignoring case, so "Op1"
	  // and "op1" count as one user.
	  if(userNameFieldPrimary.getText().toLowerCase().contentEquals(userNameFieldSecondary.getSelectedItem().toString().toLowerCase())) { 
		  isValidManager = false; 
		  BDialog.error(this,LEX.getText("authentication.error.title"), LEX.getText("primaryUser.authentication.error"));
		  log.log(Level.SEVERE, "Authentication Error, Level 1 Authenticator cannot use their credentials for Level 2 authentication.");
		  return; }
	  	// Both flags are cleared before the new attempt. In the local branch below, isValidUser is
	  	// then set again from the role match, while the remote branch leaves it false.
	  	isValidManager = false;
	  	CompletableFuture<Boolean> authenticationFuture = CompletableFuture.completedFuture(false);
	  	if(userNameFieldSecondary.getSelectedItem().toString() !=null && passwordFieldSecondary.getPassword()!=null) {
	  		secondarySignButton.setText(LEX.getText("fe.signing.button")); 
	  		secondarySignButton.setEnabled(false); 
	  		// The same "user;Base64(password)" form as the level-1 sign-in.
	  		authenticationFuture = util.authenticateUser( getCurrentComponent(), BString.make(userNameFieldSecondary.getSelectedItem().toString()+';'
	  				  + Base64.getEncoder().encodeToString(passwordFieldSecondary.getPassword().getValue().getBytes()))); 
	  	}
	  	authenticationFuture.thenAccept(futureResult -> {
	  	secondarySignButton.setText(LEX.getText("fe.sign.button")); 
	  	secondarySignButton.setEnabled(true); 
	  	// isValidManager records only whether the level-2 credentials were accepted.
	  	isValidManager=futureResult; 
	  	if (!isValidManager) { 
	  		try { 
	  			throw new Exception(); } 
	  		catch (Throwable e) {
	  			BDialog.error(this, LEX.getText("authentication.error.title"), LEX.getText("authentication.error.message"),e.getMessage());
	  			log.log(Level.SEVERE, "Authentication Error, Please enter correct credentials.", e);
	  			} 
	  		}
	  	else if(!getIsRemote()) {
					// Local level-2 signing also checks roles and permissions. The failure dialogs
					// clear this flag so that a later step cannot show success.
					boolean showSuccessDialog = true; 
					// Roles are split on commas without trimming, so "A,B" matches a user with
					// "B,C", but "A, B" does not match "B".
					String[] managerRoles =getSecondaryAuthenticatorRoles().split(","); 
					// The station is asked for the signer's roles and permissions through the same
					// call action.
					BComponent details = (BComponent) getCurrentComponent().invoke(getCurrentComponent().getAction("call"), BString.make("getSecondaryUserDetails,"+ userNameFieldSecondary.getSelectedItem().toString()));
					if(details.get("roles")!=null) {
						String[] secondaryUsersRoles = ((BString) details.get("roles")).getString().split(","); 
						isValidUser=Arrays.stream(managerRoles).anyMatch(role -> Arrays.stream(secondaryUsersRoles).anyMatch(secondaryRole -> secondaryRole.contentEquals(role)));
						if(!isValidUser) {
						  showSuccessDialog=false; BDialog.error(this, LEX.getText("authentication.error.title"),
						  LEX.getText("secUser.role.error"));
						  log.log(Level.SEVERE, "Authentication Error, Secondary user role does not match with primary user's manager role.");
						  }
						  else { 
							  BPermissions permissions = (BPermissions) details.get("permission");
							  if(permissions!=null){ 
								  String slotName =secureFacets.getFacet("SlotName").toString(); 
								  // The signer passes when the slot is an operator slot and the
								  // signer has operator read and invoke, or when the slot is not
								  // an operator slot and the signer has admin read and invoke. The
								  // condition here is the negation of that.
								  if((!Flags.isOperator(getCurrentComponent(), getCurrentComponent().getSlot(slotName)) ||! permissions.hasOperatorRead() || ! permissions.hasOperatorInvoke()) && (Flags.isOperator(getCurrentComponent(),getCurrentComponent().getSlot(slotName)) || !permissions.hasAdminRead() || !permissions.hasAdminInvoke() )){
									  isValidUser=false; 
									  showSuccessDialog =false; BDialog.error(this, LEX.getText("permission.error.title"), LEX.getText("secUser.permission.error.message")); log.log(Level.SEVERE,
									  "Permission Error, Secondary user does not privilege to perform this operation.");
									  } 
								  } 
							  }
						  } 
					else {
							 // A signer with no roles slot is treated as a role mismatch.
							 isValidUser=false; 
							 showSuccessDialog=false; BDialog.error(this, LEX.getText("authentication.error.title"),
							  LEX.getText("secUser.role.error"));
							 }
					// On success, the signer, comment and remote option are locked and OK is
					// enabled.
					if(isValidManager && showSuccessDialog) { 
						 secondarySignButton.setText(LEX.getText("fe.signed.button")); 
						 okButton.setEnabled(true); 
						 remoteButton.setEnabled(false); 
						 userNameFieldSecondary.setEnabled(false);
						 commentEditorS.getEditor().setEditable(false); 
						 commentEditorS.setEnabled(false);
						 log.log(Level.FINEST, "Authentication Successful."); 
						 }
					} 
				else {
					// A remote responder rejecting a request must give a comment before signing
					// counts.
					if(getIsRejected() && commentEditorS.getText().contentEquals("")) {
						BDialog.info(this,LEX.getText("text.error.rejectionComments.NotNull"));
				  		log.log(Level.FINEST, "Please enter rejection comments.");
				  		return;
					}
					if(isValidManager) {
				  	secondarySignButton.setText(LEX.getText("fe.signed.button"));
				  	okButton.setEnabled(true); 
				  	remoteButton.setEnabled(false); 
				  	commentEditorS.getEditor().setEditable(false); 
				  	commentEditorS.setEnabled(false);
				  	log.log(Level.FINEST, "Authentication Successful."); } }
				}).exceptionally(e -> { 
					log.log(Level.SEVERE,"Error occurred while authentication.", e); 
					secondarySignButton.setText(LEX.getText("fe.sign.button")); 
					secondarySignButton.setEnabled(true); 
					return null; 
					});
	  	}
  
  /** 
	 * This method authenticates the primary user whether he is valid or not.
	 */

   public void doPrimarySign() throws CannotSaveException,Exception
   {
	// Two-level primary sign: authenticate, authorize, confirm that level-2 signers exist, then
	// open the level-2 tab.
	String errors = getErrors();
 	if (errors != null && !errors.contentEquals("")) { 
 		BDialog.error(this, LEX.getText("validation.error.title"), errors);
          	return; } 
 		setModified();
 		CompletableFuture<Boolean> authenticationFuture = CompletableFuture.completedFuture(false);
 		primarySignButton.setText(LEX.getText("fe.signing.button")); 
 		primarySignButton.setEnabled(false);
 		authenticationFuture = util.authenticateUser( getCurrentComponent(), BString.make(userNameFieldPrimary.getText() + ';'
		  + Base64.getEncoder().encodeToString(passwordFieldPrimary.getPassword().getValue().getBytes()))); 
 		authenticationFuture.thenAccept(futureResult -> {
			 isValidUser=futureResult; 
			 primarySignButton.setText(LEX.getText("fe.sign1.button")); 
			 // The button stays disabled after a successful sign-in and is enabled again only for
			 // a retry after failure.
			 primarySignButton.setEnabled(!isValidUser); 
			 String actionName = getCurrentValue().asComponent().get(getCurrentValue().asComponent().getSlot("actionName").asProperty()).toString(); 
			 if(isValidUser) { 
				 boolean isAuthorizedUser = util.authorizeUser(getCurrentComponent(),userNameFieldPrimary.getText(),actionName); 
				 if(!isAuthorizedUser) { 
					 String message = String.format(LEX.getText("authorization.error.message"),userNameFieldPrimary.getText(),actionName); 
					 BDialog.error(this, message);
					 return; } 
				// Dialog mode keeps the prompt open while reporting a missing or unconfigured
				// level-2 signer.
				boolean hasValidSecondaryUsers = checkSecondaryUserValidity(userNameFieldPrimary.getText(), true); 
				if(!hasValidSecondaryUsers) { 
					return; } 
				// The level-2 drop-down is refilled for the name actually typed, which may differ
				// from the one used when the prompt was built.
				fetchSecondaryUsers(userNameFieldPrimary.getText()); 
				}
 			// The level-2 tab is revealed only when roles are known. An empty role list leaves it
 			// hidden even after a valid sign-in.
 			if (getNeedSecondaryAuthentication() && isValidUser ) { 
 				log.finest("doPrimarySign - isProxyCall [" + getIsProxyCall() +"]");
 				 if (getSecondaryAuthenticatorRoles() != null &&
				  !getSecondaryAuthenticatorRoles().contentEquals("")) { 
				  secondarySignPane.setVisible(true); 
				  secondarySignPane.setEnabled(true);
				 try { 
					 // The customer name comes from the dashboard configuration when available,
					 // otherwise from the customerName facet.
					 String customerName = BSecuredDashboardConfigurationManager.getCustomerName(); 
					 log.finest("makeBottomPane - customer name ["+customerName+"]"); 
					 if(customerName == null){ 
						 customerName = ((BString)secureFacets.getFacet("customerName")).getString(); 
					 }
				// The legal text switches to the first selected level-2 signer, since that tab is
				// about to be selected.
				leagalTextEditor.setText(BUIUtil.getLegalText(component,
				  userNameFieldSecondary.getSelectedItem().toString(),customerName, 50)); 
				}
				catch (Exception ex) {
					log.log(Level.SEVERE, "error while setting legal text", ex);
					} 
				centerPane.selectPane(secondarySignPane); 
				topPane.setEnabled(false); }
				}
				if (!isValidUser) { 
					try { 
						throw new Exception(); 
					}
					catch (Throwable e) {
						log.log(Level.SEVERE, "Authentication Error, Please enter correct credentials", e); 
						BDialog.error(this, LEX.getText("authentication.error.title"), LEX.getText("authentication.error.message"),e.getMessage());
				} 
			} 
		  if(isValidUser) { 
			  primarySignButton.setText(LEX.getText("fe.signed.button"));
		  } 
		  }).exceptionally(e -> { 
			   log.log(Level.SEVERE,"Error occurred while authentication.", e);
			   primarySignButton.setText(LEX.getText("fe.sign1.button"));
			   primarySignButton.setEnabled(true);
			   return null; 
		  }); 
   }
	/**
	 * This method will send the remote request to the remote Secondary Authenticator
	 */
  
  public void doSendRemoteSecondaryRequest(){
	// BUIUtil.validateRemoteUser returns error text; null or "" means the remote request may be
	// sent.
	String result = BUIUtil.validateRemoteUser(this); 
	if(result != null && !result.contentEquals("")) {
	  BDialog.error(this, LEX.getText("permission.error.title"),result); 
	  log.log(Level.WARNING, "Permissions Error",result);
	  } 
	else { 
	  // Setting isSecondaryRemote on the value makes doSaveValue take the requester branch when OK
	  // is pressed.
	  getCurrentValueAs().set("isSecondaryRemote", BBoolean.TRUE);
	  okButton.setEnabled(true); 
	  BDialog.info(this,
	  LEX.getText("remote.request.title"),LEX.getText("remote.request.success.message")+ " "+getRemoteSecondaryUser()); 
				  }
	}
  
  public void doRemoteSecondarySign(){
	  try {
	  // Swaps the level-2 pane to the remote grid. OK stays disabled until the request is sent.
	  remotesecondaryGrid= BUIUtil.performRemoteSecondarySign(remotesecondaryGrid,null,
	  userNameFieldPrimary.getText(), secondarySignPane, this,component);
	  okButton.setEnabled(false); 
	  // isRemoteVisible tells doChangeLegalText to read the user from the remote grid.
	  isRemoteVisible=true; doChangeLegalText();
	}
   catch (Exception e) {
		// Only this exception message produces a dialog; any other exception from the remote setup
		// is dropped.
		if("NO-SECONDARY-USERS".equals(e.getMessage())) {
		 log.log(Level.SEVERE, "Authentication Error, Level 1 Authenticator does not have any Level 2 Authenticator that can perform this action.",e);
		 BDialog.error(this,LEX.getText("authentication.error.title"),LEX.getText("remote.request.noSecUserConfigured.error"));
		} } 
  		}
	/**
	 * This method will be called when secondary sign for the local authenticator happens.
	 */
  public void doLocalSecondarySign()
  	{
		// Restores the local level-2 grid and clears the remote-request mark on the value.
		secondarySignPane.setTop(secondaryGrid); 
		getCurrentValueAs().set("isSecondaryRemote", BBoolean.FALSE);
		// OK is re-enabled only if both levels had already signed locally.
		if(isValidUser && isValidManager) { 
			okButton.setEnabled(true); 
			} 
		else { 
			okButton.setEnabled(false);
			}
		isRemoteVisible=false; doChangeLegalText(); 
	}
	private void callAfterLoad() {
		// The editor is not yet inside its dialog during load, so a daemon timer checks again
		// after 500 ms.
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			public void run() {
				BWidget widget = getParentWidget();
				// Walks up the widget parents until it reaches the enclosing option dialog.
				while (widget != null && !(widget instanceof BOptionDialog))
					widget = widget.getParentWidget();
				// While the editor is still detached, the check is rescheduled every 500 ms with a
				// new timer.
				if (widget == null)
					callAfterLoad();
				else {
					// okButton stays null until this runs. The sign methods enable it later; here
					// it starts disabled.
					okButton = ((BOptionDialog) widget).getOkButton();
					okButton.setEnabled(false);
					setModified();
				}
			}
		}, 500);
	}
	public BEdgePane showPopUp(){ 
		eSignPane=new BEdgePane(); 
		// The top pane is built first because the two-level builder disables topPane in remote
		// mode.
		topPane=makeTopPane();
		if(getNeedSecondaryAuthentication()) {
			centerPane=makePrimaryAndSecondarySignPane(); 
			} 
		else {
			centerPane=makeSingleSignPane(getLoginUserName());
			} 
		// The bottom pane is built after the center pane because in remote mode it calls
		// doChangeLegalText, which reads the selected tab.
		bottomPane=makeBottomPane(); 
		eSignPane.setTop(topPane);
		eSignPane.setCenter(centerPane); 
		eSignPane.setBottom(bottomPane); 
		// Comments already stored on the value are shown again; otherwise the panes start empty.
		if(commentEditor!=null && ((BComponent)getCurrentValueAs()).getSlot("primaryComments")!= null && ((BComponent)getCurrentValueAs()).get("primaryComments")!=null) 
			{
			commentEditor.setText(((BComponent)getCurrentValueAs()).get("primaryComments").toString()); 
			}
		else if(commentEditor!=null) {
			commentEditor.setText(""); 
			}
		if(commentEditorS!=null && ((BComponent)getCurrentValueAs()).getSlot("secondaryComments")!= null && ((BComponent)getCurrentValueAs()).get("secondaryComments")!=null) 
			{ 
			commentEditorS.setText(((BComponent)getCurrentValueAs()).get("secondaryComments").toString()); 
			}
		else if(commentEditorS!=null) {
			commentEditorS.setText("");
			} 
		return eSignPane; 
		}
  /**
   * This method builds the top pane with the point name and the reason list.
   * 
   * @return
   */
	public BGridPane makeTopPane() {
		// The reason drop-down is created first because fillReasons fills it.
		topPaneReasonList = new BListDropDown();
		topPane = new BGridPane(2);
		topPane.setColorRows(true);
		topPane.setColumnAlign(BHalign.left);
		BLabel pointLabelTopMenu = new BLabel(LEX.getText("fe.pointName.label") + " ");
		BTextField pointFieldTopMenu = new BTextField(getPointDisplayNameValue());
		pointFieldTopMenu.setEditable(false);
		BLabel reasonLabelTopMenu = new BLabel(LEX.getText("fe.reason.label") + " ");
		// fillReasons calls the station through component, so component must already be resolved.
		fillReasons();
		otherReasonLabel = new BLabel(LEX.getText("fe.otherReason.label") + " ");
		otherReasonField = new BTextEditorPane();
		otherReasonField.setVisibleColumns(20);
		otherReasonField.setVisibleRows(3);
		otherReasonField.setEnabled(false);
		otherReasonLabel.setEnabled(false);
		BLabel spacerLabel = new BLabel();
		topPane.add(null, pointLabelTopMenu);
		topPane.add(null, pointFieldTopMenu);
		// Adds one cell to topPane. The spacer label at the end then fills the last cell of the
		// two-column grid.
		addValueEditor(topPane);
		topPane.add(null, reasonLabelTopMenu);
		topPane.add(null, topPaneReasonList);
		topPane.add(null,otherReasonLabel);
		topPane.add(null,otherReasonField);
		topPane.add(null, spacerLabel);
		// Each list action on the drop-down fires populateReason, which runs doPopulateReason.
		linkTo("listCheck", topPaneReasonList, BListDropDown.listActionPerformed, populateReason);
		// Sets the initial enabled state of the "Other" field for the preselected reason.
		doPopulateReason();
		handleRemoteReason();
		return topPane;
	}
	/** For a remote request the stored reason is preselected and the top pane is locked. */
	protected void handleRemoteReason() {
		if (getIsRemote()) {
	  		// The stored reason is looked up in the list; a reason not in the list selects "Other"
	  		// and is shown as free text.
	  		int index =  topPaneReasonList.getList().indexOfItem(getCurrentValueAs().get("reasonForChange").toString());
	  		if(index!=-1) {
	  			topPaneReasonList.getList().setSelectedIndex(index);
	  		} else {
	  			index = topPaneReasonList.getList().indexOfItem(otherText);
	  			if(index!=-1) {
	  				topPaneReasonList.getList().setSelectedIndex(index);
	  			}
	  			otherReasonField.setText(getCurrentValueAs().get("reasonForChange").toString());
	  		}
	  		// A remote responder cannot change the requester's reason.
	  		topPane.setEnabled(false); 
	  	}  
	}
	
  /** 
	 * Method addValueEditor label & status editor.
	 * @param pane grid pane were editor added.
	 */
  public void addValueEditor(BGridPane pane)
 	{
	  BLabel newValueLabelTopMenu = new BLabel(LEX.getText("fe.newValue.label")+" ");

	  // Writes to the topPane field rather than the pane argument, so topPane must already be
	  // assigned.
	  topPane.add(null , newValueLabelTopMenu);
	}
	/**
	 * This method will setup the panel for the single sign.
	 * @return
	 */
  
	private BTabbedPane makeSingleSignPane(String name) {
		// Single-level layout: a two-column grid of user, password and comment, followed by the
		// sign button.
		centerPane= new BTabbedPane();
		primaryEdgePane = new BEdgePane();
		signButton= new BButton(LEX.getText("fe.sign.button"));
		signButton.setHalign(BHalign.right);
		BGridPane primaryGrid = new BGridPane(2);
		primaryGrid.setColorRows(true); 
		primaryGrid.setColumnAlign(BHalign.left);
		BLabel userNamePrimary = new BLabel(LEX.getText("fe.userName.label")+" ");

		// The field is prefilled with the session or remote user from getPrimaryUserNameFromValue.
		userNameFieldPrimary = new BTextFieldEditor(getPrimaryUserNameFromValue());
		linkTo("LegalText3", userNameFieldPrimary, BTextFieldEditor.textActionPerformed, changeLegalText);

		BLabel passwordPrimary = new BLabel(LEX.getText("fe.password.label")+" ");
		passwordFieldPrimary = new BPasswordField();
		passwordFieldPrimary.setEditable(true);
		BLabel comment = new BLabel(LEX.getText("fe.comment.label")+" ");
		commentEditor = new BTextEditorPane();
		commentEditor.setVisibleColumns(20); 
		commentEditor.setVisibleRows(3);
		primaryGrid.add(null, userNamePrimary); 
		primaryGrid.add(null, userNameFieldPrimary); 
		primaryGrid.add(null, passwordPrimary); 
		primaryGrid.add(null, passwordFieldPrimary);
		primaryGrid.add(null, comment);
		primaryGrid.add(null, commentEditor);
		primaryGrid.add(null, new BBorderPane(signButton,BBorder.none,BInsets.make(0.0D, 0.0D, 0.0D, 0.0D)));
		primaryEdgePane.setTop(primaryGrid); 
		centerPane.addPane(LEX.getText("fe.authorization.level1.label"), primaryEdgePane); 
		// The button fires the sign action, which runs doSign.
		linkTo("SignBut", signButton, BButton.actionPerformed, sign);
		return centerPane; 
		}
	/**
	 * This method will set up  the Edge pane which has the layout for the secondary sign panel
	 * @return
	 */
	   public BTabbedPane makePrimaryAndSecondarySignPane()
		  {
		 	// Two-level layout: a level-1 tab and a level-2 tab, with the level-2 tab hidden until
		 	// doPrimarySign succeeds, except in remote mode.
		 	centerPane= new BTabbedPane();
		 	primaryEdgePane = new BEdgePane();
		 	primarySignButton= new BButton(LEX.getText("fe.sign1.button"));
		 	secondarySignButton = new BButton(LEX.getText("fe.sign2.button"));
		 	remoteButton=new BButton(LEX.getText("fe.remote.button"));
		 	primarySignButton.setHalign(BHalign.right);
		 	secondarySignButton.setHalign(BHalign.right);
		 	// The four-column grids use 65-wide, zero-height canvas spacers in the first and last
		 	// columns to indent each label and field pair.
		 	BGridPane primaryGrid = new BGridPane(4);
		 	primaryGrid.setColorRows(true);
		 	primaryGrid.setColumnAlign(BHalign.left);
		 	BLabel userNamePrimary = new BLabel(LEX.getText("fe.userName.label")+" ");
		 	userNameFieldPrimary = new BTextFieldEditor(getPrimaryUserNameFromValue());
		  	linkTo("LegalText2", userNameFieldPrimary, BTextFieldEditor.textActionPerformed, changeLegalText);
		 	BLabel passwordPrimary = new BLabel(LEX.getText("fe.password.label")+" ");
		 	passwordFieldPrimary = new BPasswordField();
		 	passwordFieldPrimary.setEditable(true);
		 	BLabel comment = new BLabel(LEX.getText("fe.comment.label")+" ");
		 	commentEditor = new BTextEditorPane();
		 	commentEditor.setVisibleColumns(20);
		 	commentEditor.setVisibleRows(3);
		 	BCanvasPane spacerPane1 = new BCanvasPane();
		 	spacerPane1.setBackground(BBrush.DEFAULT);
		 	spacerPane1.setViewSize(BSize.make(65D, 0.0D));
		 	primaryGrid.add(null, spacerPane1);      
		 	primaryGrid.add(null, userNamePrimary);        
		 	primaryGrid.add(null, userNameFieldPrimary);        
		 	BCanvasPane spacerPane2 = new BCanvasPane();       
		 	spacerPane2.setBackground(BBrush.DEFAULT);       
		 	spacerPane2.setViewSize(BSize.make(65.0D, 0.0D));        
		 	primaryGrid.add(null, spacerPane2);        
		 	BCanvasPane spacerPane3 = new BCanvasPane();
		 	spacerPane3.setBackground(BBrush.DEFAULT);
		 	spacerPane3.setViewSize(BSize.make(65D, 0.0D));
		 	primaryGrid.add(null, spacerPane3);
		 	primaryGrid.add(null, passwordPrimary);
		 	primaryGrid.add(null, passwordFieldPrimary);
		 	BCanvasPane spacerPane4 = new BCanvasPane();
		 	spacerPane4.setBackground(BBrush.DEFAULT);
		 	spacerPane4.setViewSize(BSize.make(65.0D, 0.0D));
		 	primaryGrid.add(null, spacerPane4);
		 	BCanvasPane spacerPane5 = new BCanvasPane();
		 	spacerPane5.setBackground(BBrush.DEFAULT);
		 	spacerPane5.setViewSize(BSize.make(65D, 0.0D));
		 	primaryGrid.add(null, spacerPane5);
		 	primaryGrid.add(null, comment);
		 	primaryGrid.add(null, commentEditor);
		 	BCanvasPane spacerPane6 = new BCanvasPane();
		 	spacerPane6.setBackground(BBrush.DEFAULT);
		 	spacerPane6.setViewSize(BSize.make(65.0D, 0.0D));
		 	primaryGrid.add(null, spacerPane6);
		 	primaryGrid.add(null, new BBorderPane(primarySignButton, BBorder.none, BInsets.make(0.0D, 0.0D, 0.0D, 0.0D)));
		 	primaryEdgePane.setTop(primaryGrid);
		 	secondarySignPane= new BEdgePane();
		 	secondaryGrid = new BGridPane(4);
		 	secondaryGrid.setColorRows(true);
		 	userNameSecondary = new BLabel(LEX.getText("fe.userName.label")+" ");
		 	userNameFieldSecondary= new BListDropDown();
		 	userNameFieldSecondary.setDropDownEnabled(true); 
		 	// The drop-down is filled from the station through component before any selection is
		 	// made.
		 	fetchSecondaryUsers();
		 	// A remote responder is fixed to the logged-in user as the level-2 signer.
		 	if (getIsRemote()) {
		 		userNameFieldSecondary.setSelectedItem(getLoginUserName());
		 		userNameFieldSecondary.setDropDownEnabled(false);
		 	}
		 	passwordSecondary= new BLabel(LEX.getText("fe.password.label")+" ");
		 	passwordFieldSecondary = new BPasswordField();
		 	passwordFieldSecondary.setEditable(true);
		 	BLabel commentS = new BLabel(LEX.getText("fe.comment.label")+" ");
		 	commentEditorS = new BTextEditorPane();
		 	commentEditorS.setVisibleColumns(20);
		 	commentEditorS.setVisibleRows(3);
		 	BCanvasPane spacerPane7 = new BCanvasPane();
		 	spacerPane7.setBackground(BBrush.DEFAULT);
		 	spacerPane7.setViewSize(BSize.make(65D, 0.0D));
		 	secondaryGrid.add(null, spacerPane7);
	        secondaryGrid.add(null, userNameSecondary);            
	        secondaryGrid.add(null, userNameFieldSecondary);            
	        BCanvasPane spacerPane8 = new BCanvasPane();            
	        spacerPane8.setBackground(BBrush.DEFAULT);            
	        spacerPane8.setViewSize(BSize.make(65.0D, 0.0D));           
	        secondaryGrid.add(null, spacerPane8);            
	        BCanvasPane spacerPane9 = new BCanvasPane();          
	        spacerPane9.setBackground(BBrush.DEFAULT);           
	        spacerPane9.setViewSize(BSize.make(65D, 0.0D));           
	        secondaryGrid.add(null, spacerPane9);           
	        secondaryGrid.add(null, passwordSecondary);           
	        secondaryGrid.add(null, passwordFieldSecondary);            
	        BCanvasPane spacerPane10 = new BCanvasPane();           
	        spacerPane10.setBackground(BBrush.DEFAULT);             
	        spacerPane10.setViewSize(BSize.make(65.0D, 0.0D));           
	        secondaryGrid.add(null, spacerPane10);          
	        BCanvasPane spacerPane11 = new BCanvasPane();          
	        spacerPane11.setBackground(BBrush.DEFAULT);          
	        spacerPane11.setViewSize(BSize.make(65D, 0.0D));            
	        secondaryGrid.add(null, spacerPane11);            
	        secondaryGrid.add(null, commentS);           
	        secondaryGrid.add(null, commentEditorS);            
	        BCanvasPane spacerPane12 = new BCanvasPane();           
	        spacerPane12.setBackground(BBrush.DEFAULT);           
	        spacerPane12.setViewSize(BSize.make(65.0D, 0.0D));            
	        secondaryGrid.add(null, spacerPane12);            
	        secondaryGrid.add(null, new BBorderPane(secondarySignButton, BBorder.none, BInsets.make(0.0D, 0.0D, 0.0D, 0.0D)));            
	        secondaryGrid.add(null, new BBorderPane(remoteButton, BBorder.none, BInsets.make(0.0D, 0.0D, 0.0D, 0.0D)));           
	        secondarySignPane.setTop(secondaryGrid);          
	        centerPane.addPane(LEX.getText("fe.authorization.level1.label"), primaryEdgePane);           
	        centerPane.addPane(LEX.getText("fe.authorization.level2.label"), secondarySignPane);           
	        // Remote mode opens straight onto the level-2 tab with level 1 and the reason locked.
	        if (getIsRemote()) 
	        	{           
	        		remoteButton.setEnabled(false);           
	        		primaryEdgePane.setEnabled(false);           
	        		secondarySignPane.setEnabled(true);           
	        		secondarySignPane.setVisible(true);           
	        		centerPane.selectPane(secondarySignPane);          
	        		topPane.setEnabled(false);      
	        	} 
	        	else 
	        	{           
	        		secondarySignPane.setVisible(false);           
	        		secondarySignPane.setEnabled(false);        
	        	}     
	        	// The links keep the legal text in step with the chosen signer and tab, and route
	        	// the buttons to their actions.
	        	linkTo("LegalText", userNameFieldSecondary, BListDropDown.listActionPerformed, changeLegalText);     
	        	linkTo("TabPaneLink", centerPane, BTabbedPane.selectionModified, changeLegalText); 
	        	linkTo("PrimarySign", primarySignButton, BButton.actionPerformed, primarySign);        
	        	linkTo("SecondarySign", secondarySignButton, BButton.actionPerformed, secondarySign);    
	        	linkTo("RemoteSecondarySign?", remoteButton, BButton.actionPerformed, remoteSecondarySign);       
	        	return centerPane;
		  }

	   protected void fetchSecondaryUsers() {
		   fetchSecondaryUsers(getPrimaryUserNameFromValue()); 
		   }
	   protected void fetchSecondaryUsers(String primaryUser) {
	   // Slots are loaded before the component's call action is looked up.
	   component.loadSlots();
	   BComponent result = (BComponent)
	   component.invoke(component.getAction("call"),BString.make("getSecondaryUsers,"	+ primaryUser + "," + secureFacets.getFacet("SlotName").toString()));
	  // When secUser is empty, the list keeps its previous entries.
	  String secondaryUsers = result.get("secUser").toString(); if(secondaryUsers != null && !secondaryUsers.contentEquals("")){ 
		  // The user list is comma-split; for example, "a,b" gives two entries and "a," gives one.
		  String[] secondaryUsersList = secondaryUsers.split(","); userNameFieldSecondary.getList().removeAllItems(); for (int
		  i =0; i<secondaryUsersList.length; i++) {
	   userNameFieldSecondary.getList().addItem(secondaryUsersList[i]);
	  }
	   // A value of only commas splits to an empty array, which leaves the list cleared and
	   // nothing selected.
	   if(secondaryUsersList.length>0) { 
	   userNameFieldSecondary.getList().setSelectedIndex(0); } } }
	  /** 
		 * Method makeBottomPane create create bottom panel to add legal text for acknowledgement.
		 */
	    
		public BEdgePane makeBottomPane()
		{
			bottomPane = new BEdgePane(); 
			BGridPane buttonPane = new BGridPane(2); 
			buttonPane.setColumnAlign(BHalign.center);
			// The legal-text pane has no scroll bars and is disabled, so it is read-only.
			leagalTextEditor = new BTextEditorPane();
			leagalTextEditor.setHpolicy(BScrollBarPolicy.never);
			leagalTextEditor.setVpolicy(BScrollBarPolicy.never);
			leagalTextEditor.setBorderPolicy(BScrollBarPolicy.never);
			// Same customer-name fallback as doPrimarySign; if both sources are missing, the facet
			// cast throws.
			String customerName = BSecuredDashboardConfigurationManager.getCustomerName(); 
			log.finest("makeBottomPane - customer name ["+customerName+"]"); 
			if(customerName == null){ 
				customerName = ((BString)secureFacets.getFacet("customerName")).getString();
				}
			if(getNeedSecondaryAuthentication()) {
		  		leagalTextEditor.setText(BUIUtil.getLegalText(component, getPrimaryUserNameFromValue(), customerName, 50));
		  	}
			else
			{
		  		leagalTextEditor.setText(BUIUtil.getLegalText(component, getPrimaryUserNameFromValue(), customerName, 40));
			}
		  	leagalTextEditor.setEnabled(false);
		  	BLabel label = new BLabel(LEX.getText("eSignature.ack.label"));
		  	label.setHalign(BHalign.left);
		  	bottomPane.setTop(label);
		  	bottomPane.setCenter(leagalTextEditor);
		  	bottomPane.setBottom(buttonPane); 
		  	// In remote mode the legal text is refreshed at once for the level-2 signer.
		  	if(getIsRemote()) { 
		  		doChangeLegalText(); 
		  		}
		  		return bottomPane;
		  	}
	  /** 
		 * Method fillReasons will fill drop down list with reasons. 
		 */
	    
		public void fillReasons() 
		{
		 try{
		  // The list is rebuilt from scratch on every call.
		  topPaneReasonList.getList().removeAllItems();
		  // Without a component only "Other" is offered.
		  if (component != null) {
		   BComponent result = (BComponent)
		   component.invoke(component.getAction("call"),BString.make("getreasons"));
		   if (result.getSlot("reasons")!= null) {
		    if(result.get("reasons").toString().length() >0)
		    {
		    
		     // Reasons are separated by ";;;"; for example, "Calibration;;;Repair" adds two
		     // entries ahead of "Other".
		     Arrays.stream(result.get("reasons").toString().split(";;;")).forEach(reason -> topPaneReasonList.getList().addItem(reason));
		    }
		                
		   } 
		}
		   // "Other" is always appended last, and index 0 is selected: the first station reason,
		   // or "Other" when there is none.
		   topPaneReasonList.getList().addItem(otherText);
		   topPaneReasonList.getList().setSelectedIndex(0);
		  }
		  catch (Exception e){
			  log.log(Level.SEVERE, "Exception in fillReasons:", e);
		  }
		 }

		public BComponent getCurrentComponent(){ 
			return component; }
		///////////////////////////////////////////////////////////////////////
	    //  Old and New Values
	    ///////////////////////////////////////////////////////////////////////
		public String getNewValue(){
			// Returns the empty string.
			return ""; 
			}
	  /** 
		 * Method returns the current user name. 
		 */
	    
		protected String getPrimaryUserNameFromValue() {
		 // With a resolved component, the session user is used, or the value's userName in remote
		 // mode.
		 if (component != null) { 
			 String currentUser = BFormat.format("%user()%", component);
		 if(getIsRemote()){ 
			 currentUser =  ((BComplex) getCurrentValue()).get("userName").toString(); 
		 		}
		 	return currentUser; 
		 	}
		  	// Without a component, the facet login name is used, replaced by the proxy user for
		  	// proxy calls or by the value's userName in remote mode.
		  	String userName = getLoginUserName();
		  	if (getIsProxyCall()){ 
		  		userName = getLoginUserProxy(); 
		  		}
		  	else if (getIsRemote()){
		  		userName =  ((BComplex) getCurrentValue()).get("userName").toString(); 
		  		} 
		  	return userName; 
		  	}
	   public String getRemoteSecondaryUser() {
		  	// Requires doRemoteSecondarySign to have replaced remotesecondaryGrid.
		  	return ((BListDropDown)((BBorderPane)remotesecondaryGrid.get("userNameGrid")).getContent()).getSelectedItem().toString(); 
		  	}
	    
		 public boolean isAuthenticated(){
		   // Single-level signing needs only the primary flag; two-level signing needs both flags.
		   return (!getNeedSecondaryAuthentication())? isValidUser : (isValidUser && isValidManager);
		  }
		 public String getErrors()
			{
				String errors ="";
				// Returns "" when the reason is acceptable; doSign and doPrimarySign refuse to
				// sign on any other result.
				if((topPaneReasonList.getSelectedItem().toString().equalsIgnoreCase("other"))&&((otherReasonField.getText().contentEquals("")) || (otherReasonField.getText().trim().length() == 0)) )
				{
				errors = LEX.getText("eSignature.reason.error");
				}
				log.log(Level.FINE, "Please choose reason from available list. Else provide the exact reason.");
				return errors;
			}
		      // The last reason entry, matched case-insensitively wherever the free-text reason is
		      // enabled or read.
		      protected final String otherText= "Other";
	  // Source of the asynchronous authentication future and of the per-action authorization
	  // check.
	  protected BUserAuthenticateUtil util = new BUserAuthenticateUtil();
		    // Set by the sign callbacks and read by isAuthenticated when saving.
		    protected boolean isValidUser = false;
		    protected boolean isValidManager = false;
		    // Chooses which level-2 grid doChangeLegalText reads the signer from.
		    protected boolean isRemoteVisible=false;
			// Assigned by callAfterLoad once the enclosing option dialog is found.
			protected BButton okButton;
	    /** 
		 * Updates the legal text for the user of the currently selected authorization pane.
		 */
	    
		public void doChangeLegalText()
		{
		 try{

		   String customerName = BSecuredDashboardConfigurationManager.getCustomerName(); 
		 if(customerName == null){ 
			 customerName = ((BString)secureFacets.getFacet("customerName")).getString(); 
		 	}
		 String userName = "";
		 // For example, with the level-2 tab selected and the remote grid showing, the legal text
		 // names the remote drop-down's user; on the level-1 tab it names the typed primary user.
		 if(centerPane.getSelectedPane() == secondarySignPane 
		  && !isRemoteVisible) { 
			 userName = userNameFieldSecondary.getSelectedItem().toString(); 
			} 
		else if(centerPane.getSelectedPane() ==
		  secondarySignPane && isRemoteVisible) {
		  userName =((BListDropDown)((BBorderPane)remotesecondaryGrid.get("userNameGrid")).getContent()).getSelectedItem().toString();
		  }
		  else {
			  userName = userNameFieldPrimary.getText(); 
			  }
		  log.finest("doChangeLegalText - customer name ["+customerName+"] - user name["+userName+"]");
		   // Errors here, including a missing customer name, are only logged.
		   leagalTextEditor.setText (BUIUtil.getLegalText(component, userName, customerName, 50)); 
		  }
		  catch (Exception ex) {
		   log.log(Level.SEVERE, "Error while setting legal text", ex); 
		  }
		}
	    /** Function logger used initiating and logging E sign messages. */
	    protected static final Logger log = Logger.getLogger("electronicSignature:AuthenticationFE");
		    

}
