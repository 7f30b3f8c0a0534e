/*
 * Builds an electronic-signature pane for alarm handling and runs the sign-in behind it. The pane
 * has a reason drop-down at the top, one or two sign tabs in the middle and read-only legal text
 * at the bottom. Sign buttons are linked to this component's actions. Each handler sends
 * "user;base64(password)" to station components and records the outcome per point in
 * resultListUtil, a map from station name to point to status string, where the key "Sup" means the
 * supervisor. Callers invoke showPopUp first, place the returned pane in the dialog made by open,
 * and then read isValidUser(), isValidManager(), the comments, the reason and getResultList().
 */
package com.norderio.ps.util;

import com.quarero.model.config.BSecureUserMixIn;
import com.quarero.ui.mgr.secureddashboard.BSecuredDashboardConfigurationManager;
import com.tridium.ui.BOptionDialog;
import com.tridium.workbench.shell.BPasswordField;
import com.norderio.ps.model.BSecuredDashboardConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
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
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPassword;
import javax.baja.security.BPermissions;
import javax.baja.sys.Action;
import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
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
 * Registers the class as a Niagara type whose four actions are the UI callbacks linked to the sign
 * buttons and the reason drop-down.
 */
@NiagaraType
@NiagaraActions({
        @NiagaraAction(name = "primarySign"),
        @NiagaraAction(name = "secondarySign"),
        @NiagaraAction(name = "sign"),
        @NiagaraAction(name = "populateReason")
})
public class BUserAuthenticateAlarmUtil extends BComponent
{
  // By the Niagara action convention, invoking primarySign dispatches to doPrimarySign. The same
  // holds for secondarySign to doSecondarySign, sign to doSign and populateReason to
  // doPopulateReason. The linkTo calls in the pane builders connect widget events to these
  // actions.
  public void primarySign(){invoke(primarySign,null,null);}
  public static final Action primarySign = newAction(0, null);
  public void secondarySign(){invoke(secondarySign,null,null);}
  public static final Action secondarySign = newAction(0, null);
  public void sign(){invoke(sign,null,null);}
  public static final Action sign = newAction(0, null);
  public void populateReason(){invoke(populateReason,null,null);}
  public static final Action populateReason = newAction(0, null);
  //region Type
  @Override public Type getType() { return TYPE; }
  // Type registration that the framework needs for getType() and for slot and action lookup.
  public static final Type TYPE = Sys.loadType(BUserAuthenticateAlarmUtil.class);
  // Every label, button and error text is looked up by key in this lexicon rather than written in
  // code.
  private static final Lexicon LEX = Lexicon.make(BUserAuthenticateAlarmUtil.class);
  //endregion

  BSecuredDashboardConfiguration dashboardConfiguration;

  // Starts one authentication future per station entry in resultListUtil and returns a future that
  // completes when all of them have. With an empty map the returned future is already complete and
  // no list or flag changes. If an invoke inside the loop throws, the error is printed and the
  // returned future covers only the stations started before it.
  public CompletableFuture<Void> authenticateUser(BComponent consoleRecipient, BString credentials, boolean isPrimary) throws ActionInvokeException {
    ArrayList<CompletableFuture<Boolean>> futureList = new ArrayList<>();
    try {
      for (Map.Entry<String, Map<String, String>> entry : resultListUtil.entrySet()) {
        String jace = entry.getKey(); // Station name
        Map<String, String> pointOrdAndLevel = entry.getValue(); // Map of point and result
        // Each future rewrites that station's point statuses as it finishes, so the map is being
        // changed while other stations are still pending.
        futureList.add(updateResultList(consoleRecipient, credentials, isPrimary, jace, pointOrdAndLevel));
      }
    }
    catch (Exception e) {
      System.out.println("Error on Authenticating User");
    }
    return CompletableFuture.allOf(futureList.toArray(new CompletableFuture[futureList.size()]));
  }

  // Sends the credentials to one station and returns a future for whether they were accepted. A
  // station other than "Sup" whose points include the "Unable to fetch authentication level"
  // status is skipped with an already-false future, and its statuses stay unchanged. Stations go
  // through the console's jaceAuthenticateForAlarms action, with the station name prefixed by
  // ";;;". The supervisor goes through dashboardConfiguration's call action, so that field must be
  // set when a "Sup" entry exists.
  private CompletableFuture<Boolean> updateResultList(BComponent consoleRecipient,
                                                      BString credentials,
                                                      boolean isPrimary,
                                                      String jace,
                                                      Map<String, String> pointOrdAndLevel){
    CompletableFuture<Boolean> authenticationFuture;
    if(!jace.equals("Sup")) // Jace
    {
      if (!pointOrdAndLevel.containsValue("false%%%Unable to fetch authentication level for point"))
      {
        BComponent result = (BComponent) consoleRecipient.asComponent().invoke(
                consoleRecipient.asComponent().getAction("jaceAuthenticateForAlarms"),
                BString.make(jace + ";;;" + "authenticateUser" + "," + credentials.toString()));

        authenticationFuture = getAuthenticationResult(result, consoleRecipient, jace, pointOrdAndLevel, isPrimary);
      }
      else
        return CompletableFuture.completedFuture(false);
    }
    else // Supervisor
    {
      // Slots are loaded before the call action is looked up on the configuration component.
      dashboardConfiguration.loadSlots();
      BComponent result = (BComponent) dashboardConfiguration.invoke(
              dashboardConfiguration.getAction("call"),
              BString.make("authenticateUser" + "," + credentials.toString()));
      authenticationFuture = getAuthenticationResult(result, dashboardConfiguration, jace, pointOrdAndLevel, isPrimary);
    }
    return authenticationFuture;
  }

  // Moves secondary-level statuses after the second signer's credentials are checked. On success,
  // a point waiting on the first signer's pass ("Pretrue") or on an earlier failed second attempt
  // ("Secfalse") becomes "Secondary%%%true". On failure, "Pretrue" points become
  // "Secondary%%%Secfalse%%%Authentication" so that a later success can still promote them. Trace:
  // "Secondary%%%Pretrue", then a failed attempt gives "...Secfalse%%%Authentication", then a
  // successful retry gives "Secondary%%%true". Only existing keys are rewritten.
  private void updateListSecondary(String jace, Map<String, String> pointOrdAndLevel, boolean isValid){
    if (isValid)
    {
      for(Map.Entry<String, String> en:pointOrdAndLevel.entrySet())
      {
        if((en.getValue().contains("Secondary") && en.getValue().contains("Pretrue"))
                ||en.getValue().contains("Secfalse"))
          pointOrdAndLevel.put(en.getKey(),"Secondary%%%true");
      }
      // Only success writes isValidManager. doSecondarySign clears the flag before authenticating,
      // so a failure leaves it false.
      isValidManager = isValid;
    }
    else
    {
      for(Map.Entry<String, String> en:pointOrdAndLevel.entrySet())
      {
        if((en.getValue().contains("Secondary") && en.getValue().contains("Pretrue")))
          pointOrdAndLevel.put(en.getKey(),"Secondary%%%Secfalse%%%Authentication");

      }

    }
    // Writes the edited map back under its station key. The caller's map holds the same object, so
    // it sees the change.
    resultListUtil.put(jace,pointOrdAndLevel);

  }
  // After the first signer's credentials are checked, a point that also needs a second signer
  // becomes "Secondary%%%Pretrue". A first-level-only point becomes "Primary%%%true", and on
  // failure both kinds are marked "false%%%Authentication". "Secondary" is tested first, so a
  // value containing both words is treated as secondary.
  private void updateListPrimary(Map<String, String> pointOrdAndLevel, boolean isValid, String jace){
    if(isValid)
    {
      for(Map.Entry<String,String> en: pointOrdAndLevel.entrySet())
      {
        if(en.getValue().contains("Secondary"))
        {
          pointOrdAndLevel.put(en.getKey(),"Secondary%%%Pretrue");
        }
        else if(en.getValue().contains("Primary"))
        {
          pointOrdAndLevel.put(en.getKey(),"Primary%%%true");
        }
      }
      // With several stations, each successful future sets this flag, and a failed one leaves it
      // as it was.
      isValidUser=isValid;
    }
    else
    {
      for(Map.Entry<String,String> en: pointOrdAndLevel.entrySet())
      {
        if(en.getValue().contains("Secondary"))
        {
          pointOrdAndLevel.put(en.getKey(),"Secondary%%%false%%%Authentication");
        }
        else if(en.getValue().contains("Primary"))
        {
          pointOrdAndLevel.put(en.getKey(),"Primary%%%false%%%Authentication");
        }

      }
    }
    resultListUtil.put(jace,pointOrdAndLevel);
  }

  // Turns a station's reply into a boolean future that runs on the default async pool. A reply
  // with an authenticationJobOrd slot starts a directory job: after one second its job ord is sent
  // back with "LDAPAuthentication", and the query repeats every second while the job is running.
  // The credentials count as valid only when the final state is success. Any other reply is read
  // from its isValidUser BBoolean. Either way, the primary or secondary list is updated before the
  // future completes.
  private CompletableFuture<Boolean> getAuthenticationResult(BComponent result, BComponent base, String jace, Map<String, String> pointOrdAndLevel, boolean isPrimary){
    if (result.getSlot("authenticationJobOrd") != null) {
      return CompletableFuture.supplyAsync(() -> {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        BComponent returnValue;
        // The same station-versus-"Sup" routing as updateResultList, with the command built from
        // the job ord the first reply returned.
        if (!jace.contentEquals("Sup")) {
          returnValue = (BComponent) base.invoke(
                  base.getAction("jaceAuthenticateForAlarms"),
                  BString.make(jace + ";;;" + "LDAPAuthentication" + "," + result.get("authenticationJobOrd").toString()));
        } else {
          returnValue = (BComponent) base.invoke(
                  base.getAction("call"),
                  BString.make("LDAPAuthentication" + "," + result.get("authenticationJobOrd").toString()));
        }

        // Each poll gets a fresh reply component, and its jobStatus slot decides whether to keep
        // waiting.
        BJobState jobState = (BJobState) returnValue.get("jobStatus");
        while (jobState.isRunning()) {
          try {
            Thread.sleep(1000);
            if (!jace.contentEquals("Sup")) {
              returnValue = (BComponent) base.invoke(
                      base.getAction("jaceAuthenticateForAlarms"),
                      BString.make(jace + ";;;" + "LDAPAuthentication" + "," + result.get("authenticationJobOrd").toString()));
            } else {
              returnValue = (BComponent) base.invoke(
                      base.getAction("call"),
                      BString.make("LDAPAuthentication" + "," + result.get("authenticationJobOrd").toString()));
            }
            jobState = (BJobState) returnValue.get("jobStatus");
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        // Any terminal state other than success, for example failed or canceled, counts as
        // rejected credentials.
        boolean futureResult = jobState == BJobState.success;
        if (isPrimary) {
          updateListPrimary(pointOrdAndLevel, futureResult, jace);
        } else {
          updateListSecondary(jace, pointOrdAndLevel, futureResult);
        }
        return futureResult;
      });
    }
    else{
      return CompletableFuture.supplyAsync(() -> {
        // Without a job, the station decided at once and put the answer in the reply's isValidUser
        // slot.
        boolean futureResult = ((BBoolean) result.get("isValidUser")).getBoolean();
        if (isPrimary) {
          updateListPrimary(pointOrdAndLevel, futureResult, jace);
        } else {
          updateListSecondary(jace, pointOrdAndLevel, futureResult);
        }
        return futureResult;
      });
    }
  }

  // Asks whether the credentials may perform actionName, by sending
  // "authorization,<credentials>,<actionName>" through a call action and reading the reply's
  // isAuthenticatedUser slot. The given component receives the request only while
  // dashboardConfiguration is null, which holds until the five-argument showPopUp has supplied
  // one. Otherwise the configuration receives it and the component argument is ignored.
  public boolean authorizeUser(BComponent component, String credentials, String actionName) throws ActionInvokeException
  {
    BComponent result;
    if(dashboardConfiguration == null)
    {
      component.loadSlots();
      result = (BComponent) component.invoke(
              component.getAction("call"),
              BString.make("authorization" + "," + credentials + "," + actionName));
      return ((BBoolean)result.get("isAuthenticatedUser")).getBoolean();

    }else
    {
      dashboardConfiguration.loadSlots();
      result = (BComponent) dashboardConfiguration.invoke(
              dashboardConfiguration.getAction("call"),
              BString.make("authorization" + "," + credentials + "," +actionName));
      return ((BBoolean)result.get("isAuthenticatedUser")).getBoolean();
    }

  }


  // Single-signer tab: a two-column label/field grid with the user name fixed to the logged-in
  // user and editable only for the password. The comment row appears only when showNotes is true,
  // and the sign button is linked to the sign action, which runs doSign.
  private BTabbedPane makeSingleSignPane()
  {
    centerPane = new BTabbedPane();
    primaryEdgePane = new BEdgePane();
    signButton = new BButton(LEX.getText("fe.sign.button"));
    signButton.setHalign(BHalign.right);
    BGridPane primaryGrid = new BGridPane(2);
    primaryGrid.setColorRows(true);
    primaryGrid.setColumnAlign(BHalign.left);
    userNamePrimary = new BLabel(LEX.getText("fe.userName.label")+" ");
    userNameFieldPrimary = new BTextField(LEX.getText("user.name.text"));
    userNameFieldPrimary.setText(loginUserName);
    userNameFieldPrimary.setEditable(false);
    passwordPrimary = new BLabel(LEX.getText("fe.password.label")+" ");
    passwordFieldPrimary = new BPasswordField();
    passwordFieldPrimary.setEditable(true);
    BLabel comment = new BLabel(LEX.getText("fe.comment.label")+" ");
    commentEditor = new BTextEditorPane();
    commentEditor.setVisibleColumns(20);
    commentEditor.setVisibleRows(3);
    primaryGrid.add(null,userNamePrimary);
    primaryGrid.add(null,userNameFieldPrimary);
    primaryGrid.add(null,passwordPrimary);
    primaryGrid.add(null,passwordFieldPrimary);
    if (showNotes){
      primaryGrid.add(null,comment);
      primaryGrid.add(null,commentEditor);
    }
    // Wrapping the button in a pane with zero insets lets it sit in a grid cell without extra
    // border or padding.
    primaryGrid.add(null,new BBorderPane(signButton,BBorder.none,BInsets.make(0,0,0,0)));
    primaryEdgePane.setTop(primaryGrid);

    centerPane.addPane(LEX.getText("fe.authorization.level1.label"),primaryEdgePane);
    linkTo("SignBut", signButton, BButton.actionPerformed, sign);
    return centerPane;
  }

  // Two-signer tabs: the second tab starts hidden and disabled until doPrimarySign accepts the
  // first signer. The first signer's name is fixed to the logged-in user, while the second signer
  // types theirs. Each tab's button is linked to its own action.
  public BTabbedPane makePrimaryAndSecondarySignPane()
  {
    centerPane = new BTabbedPane();
    primaryEdgePane = new BEdgePane();
    primarySignButton = new BButton(LEX.getText("fe.sign1.button"));
    secondarySignButton = new BButton(LEX.getText("fe.sign2.button"));
    primarySignButton.setHalign(BHalign.right);
    secondarySignButton.setHalign(BHalign.right);
    BGridPane primaryGrid = new BGridPane(4);
    primaryGrid.setColorRows(true);
    primaryGrid.setColumnAlign(BHalign.left);
    userNamePrimary = new BLabel(LEX.getText("fe.userName.label")+" ");
    userNameFieldPrimary = new BTextField(LEX.getText("user.name.text"));
    userNameFieldPrimary.setText(loginUserName);
    userNameFieldPrimary.setEditable(false);
    passwordPrimary = new BLabel(LEX.getText("fe.password.label")+" ");
    passwordFieldPrimary = new BPasswordField();
    passwordFieldPrimary.setEditable(true);
    BLabel comment = new BLabel(LEX.getText("fe.comment.label")+" ");
    commentEditor = new BTextEditorPane();
    commentEditor.setVisibleColumns(20);
    commentEditor.setVisibleRows(3);

    // Spacer cells that keep the grid columns aligned
    BCanvasPane spacerPane = new BCanvasPane();
    spacerPane.setBackground(BBrush.DEFAULT);
    spacerPane.setViewSize(BSize.make(75, 0));
    // In four columns the cells fill row by row: spacer, name label, name field, spacer; then
    // spacer, password label, password field, spacer; then spacer, comment label, editor, spacer.
    // The sign button lands in the first cell of the fourth row. Adding or removing a cell shifts
    // every later one.
    primaryGrid.add(null, spacerPane);
    primaryGrid.add(null, userNamePrimary);
    primaryGrid.add(null, userNameFieldPrimary);

    spacerPane = new BCanvasPane();
    spacerPane.setBackground(BBrush.DEFAULT);
    spacerPane.setViewSize(BSize.make(75, 0));
    primaryGrid.add(null, spacerPane);
    spacerPane = new BCanvasPane();
    spacerPane.setBackground(BBrush.DEFAULT);
    spacerPane.setViewSize(BSize.make(75, 0));
    primaryGrid.add(null, spacerPane);

    primaryGrid.add(null,passwordPrimary);
    primaryGrid.add(null,passwordFieldPrimary);


    spacerPane = new BCanvasPane();
    spacerPane.setBackground(BBrush.DEFAULT);
    spacerPane.setViewSize(BSize.make(75, 0));
    primaryGrid.add(null, spacerPane);
    spacerPane = new BCanvasPane();
    spacerPane.setBackground(BBrush.DEFAULT);
    spacerPane.setViewSize(BSize.make(75, 0));
    primaryGrid.add(null, spacerPane);

    primaryGrid.add(null,comment);
    primaryGrid.add(null,commentEditor);

    spacerPane = new BCanvasPane();
    spacerPane.setBackground(BBrush.DEFAULT);
    spacerPane.setViewSize(BSize.make(75, 0));
    primaryGrid.add(null, spacerPane);
    primaryGrid.add(null,new BBorderPane(primarySignButton,BBorder.none,BInsets.make(0,0,0,0)));

    primaryEdgePane.setTop(primaryGrid);
    secondarySignPane = new BEdgePane();
    // Built with the same twelve-cell pattern as the first grid so that both tabs line up.
    BGridPane secondaryGrid = new BGridPane(4);
    secondaryGrid.setColorRows(true);
    userNameSecondary = new BLabel(LEX.getText("fe.userName.label")+" ");
    userNameFieldSecondary = new BTextField(LEX.getText("user.name.text"));
    userNameFieldSecondary.setEditable(true);
    BDialog permissionDialog = new BDialog();

    permissionDialog.setBoundsCenteredOnOwner();
    permissionDialog.setScreenSizeToPreferredSize();
    passwordSecondary = new BLabel(LEX.getText("fe.password.label")+" ");
    passwordFieldSecondary = new BPasswordField();
    passwordFieldSecondary.setEditable(true);
    BLabel commentS = new BLabel(LEX.getText("fe.comment.label")+" ");
    commentEditorS = new BTextEditorPane();
    commentEditorS.setVisibleColumns(20);
    commentEditorS.setVisibleRows(3);

    spacerPane = new BCanvasPane();
    spacerPane.setBackground(BBrush.DEFAULT);
    spacerPane.setViewSize(BSize.make(75, 0));
    secondaryGrid.add(null, spacerPane);
    secondaryGrid.add(null,userNameSecondary);
    secondaryGrid.add(null,userNameFieldSecondary);
    spacerPane = new BCanvasPane();
    spacerPane.setBackground(BBrush.DEFAULT);
    spacerPane.setViewSize(BSize.make(75, 0));
    secondaryGrid.add(null, spacerPane);
    spacerPane = new BCanvasPane();
    spacerPane.setBackground(BBrush.DEFAULT);
    spacerPane.setViewSize(BSize.make(75, 0));
    secondaryGrid.add(null, spacerPane);
    secondaryGrid.add(null,passwordSecondary);
    secondaryGrid.add(null,passwordFieldSecondary);
    spacerPane = new BCanvasPane();
    spacerPane.setBackground(BBrush.DEFAULT);
    spacerPane.setViewSize(BSize.make(75, 0));
    secondaryGrid.add(null, spacerPane);
    spacerPane = new BCanvasPane();
    spacerPane.setBackground(BBrush.DEFAULT);
    spacerPane.setViewSize(BSize.make(75, 0));
    secondaryGrid.add(null, spacerPane);

    secondaryGrid.add(null,commentS);
    secondaryGrid.add(null,commentEditorS);
    spacerPane = new BCanvasPane();
    spacerPane.setBackground(BBrush.DEFAULT);
    spacerPane.setViewSize(BSize.make(75, 0));
    secondaryGrid.add(null, spacerPane);
    secondaryGrid.add(null,new BBorderPane(secondarySignButton,BBorder.none,BInsets.make(0,0,0,0)));
    secondarySignPane.setTop(secondaryGrid);
    // Hidden and disabled together, so the second signer cannot act before the first has passed.
    secondarySignPane.setVisible(false);
    secondarySignPane.setEnabled(false);
    //Adding Tabs
    centerPane.addPane(LEX.getText("fe.authorization.level1.label"),primaryEdgePane);
    centerPane.addPane(LEX.getText("fe.authorization.level2.label"),secondarySignPane);
    // The preferred size is computed while the second tab is still hidden.
    centerPane.computePreferredSize();

    linkTo("PrimarySign", primarySignButton, BButton.actionPerformed, primarySign);
    linkTo("SecondarySign", secondarySignButton, BButton.actionPerformed, secondarySign);

    return centerPane;
  }
  // Bottom pane: an acknowledgement label over a disabled, scroll-free text editor holding the
  // legal text, above an empty two-column grid. The customer name comes from the manager, or from
  // the shown component when that returns null. This pane reads component and loginUserName, so
  // showPopUp sets both before calling it.
  public BEdgePane makeBottomPane(){
    bottomPane = new BEdgePane();
    BGridPane buttonPane = new BGridPane(2);
    buttonPane.setColumnAlign(BHalign.center);

    BTextEditorPane leagalTextEditor = new BTextEditorPane();
    leagalTextEditor.setHpolicy(BScrollBarPolicy.never);
    leagalTextEditor.setVpolicy(BScrollBarPolicy.never);
    leagalTextEditor.setBorderPolicy(BScrollBarPolicy.never);

    String customerName = BSecuredDashboardConfigurationManager.getCustomerName();
    if (customerName == null)
    {
      customerName = BUIUtil.getCustomerName(component);
    }
    // The legal text is built from the configuration, the logged-in user and the customer name,
    // plus the number 50 passed through as given.
    leagalTextEditor.setText(BUIUtil.getLegalText(dashboardConfiguration, loginUserName, customerName,50));

    leagalTextEditor.setEnabled(false);
    BLabel label = new BLabel(LEX.getText("eSignature.ack.label"));
    label.setHalign(BHalign.left);
    bottomPane.setTop(label);
    bottomPane.setCenter(leagalTextEditor);
    bottomPane.setBottom(buttonPane);
    return bottomPane;
  }



  // A static setting, so it applies to every instance. Only makeSingleSignPane reads it; the
  // two-signer tabs always show comments.
  static boolean showNotes = true;

  // Stores the caller's result map by reference, along with the configuration, before the pane is
  // built. Later status changes and clearResultList() therefore act on the caller's own map. The
  // configuration also decides where authorizeUser sends requests and supplies the reasons and
  // legal text.
  public BEdgePane showPopUp(BComponent component, boolean signatureLevel, String secondaryRoles, BSecuredDashboardConfiguration configuration, Map<String,Map<String,String>> resultsList) {
    this.resultListUtil = resultsList;
    this.dashboardConfiguration = configuration;
    return showPopUp(component, signatureLevel, secondaryRoles);
  }

  // Assembles the whole pane and returns it without showing it. signatureLevel true gives the
  // two-signer tabs. The logged-in name comes from formatting %user()% against the component.
  // Characters 7 to 10 of the component's nav ord are checked for "foxs" to choose the conn
  // prefix. The top pane is built after the center and bottom panes, but its reason list depends
  // only on dashboardConfiguration. Finally, a timer is scheduled to disable the enclosing
  // dialog's OK button.
  public BEdgePane showPopUp(BComponent component, boolean signatureLevel, String secondaryRoles){
    this.component = component;
    this.loginUserName = BFormat.format("%user()%",component);
    this.isSecondary = signatureLevel;
    if(!component.getNavOrd().toString().substring(7,11).contains("foxs")){
      this.conn = "fox:";
    }else{
      this.conn = "foxs:";
    }
    this.secondaryAuthenticatorRoles = secondaryRoles;

     eSignPane = new BEdgePane();

    if(signatureLevel){
       centerPane = makePrimaryAndSecondarySignPane();
    }else{
       centerPane = makeSingleSignPane();
    }
     bottomPane = makeBottomPane();
     topPane = makeTopPane();
      eSignPane.setTop(topPane);
      eSignPane.setCenter(centerPane);
      eSignPane.setBottom(bottomPane);
      eSignPane.computePreferredSize();
    getOkButtonAfterLoad();

    return eSignPane;
  }

  // Reason area: a drop-down filled by fillReasons and a three-row "other reason" editor, disabled
  // by default. The editor starts enabled only when the list holds exactly one item and that item
  // is the empty string. Choosing an item fires populateReason, which runs doPopulateReason.
  public BGridPane makeTopPane() {
    topPaneReasonList = new BListDropDown();
    otherReasonLabel = new BLabel(LEX.getText("fe.otherReason.label")+" ");
    otherReasonEditor = new BTextEditorPane();
    otherReasonEditor.setVisibleColumns(20);
    otherReasonEditor.setVisibleRows(3);
    otherReasonEditor.setEnabled(false);
    topPane = new BGridPane(2);
    topPane.setColorRows(true);
    topPane.setColumnAlign(BHalign.left);
    BLabel reasonLabelTopMenu = new BLabel(LEX.getText("fe.reason.label")+" ");
    this.fillReasons();
    if(topPaneReasonList.getList().getItemCount() == 1 && topPaneReasonList.getList().getItem(0).toString().contentEquals("")){
      otherReasonEditor.setEnabled(true);
    }
    topPane.add(null, reasonLabelTopMenu);
    topPane.add(null, topPaneReasonList);
    topPane.add(null, otherReasonLabel);
    topPane.add(null, otherReasonEditor);

    linkTo("listCheck2", topPaneReasonList, BListDropDown.listActionPerformed, populateReason);

    return topPane;
  }

  public void doPopulateReason() {
    // The editor is enabled only while the selected item equals "Other", ignoring case. Any other
    // choice disables it again.
    otherReasonEditor.setEnabled(topPaneReasonList.getSelectedItem().toString().equalsIgnoreCase("Other"));
  }

  // Refills the drop-down from the configuration's comma-separated alarm reasons, leasing and
  // loading it first when it is not subscribed. The entry "All" is skipped, ignoring case, and
  // "Other" is always appended last. For example, "All,Maintenance,Test" gives Maintenance, Test,
  // Other. Entries are not trimmed, so "A, B" yields " B". With no configuration the list stays
  // empty, and any exception is logged with nothing rethrown.
  public void fillReasons() {
    try {
      topPaneReasonList.getList().removeAllItems();
      if(dashboardConfiguration != null)
      {

          if(!dashboardConfiguration.isSubscribed()){
              dashboardConfiguration.lease();
              dashboardConfiguration.loadSlots();
          }


          Arrays.stream(dashboardConfiguration.getAlarmReasons().toString().split(",")).forEach(reason -> {
              if(!reason.equalsIgnoreCase("All"))
                  topPaneReasonList.getList().addItem(reason);
          });
          topPaneReasonList.getList().addItem("Other");

      }
    } catch (Exception e) {
      log.log(Level.SEVERE, "Exception in fillReasons:", e);
    }
  }


  // Non-widget content is shown as a left-aligned label of String.valueOf(content), so a null
  // content reads "null".
  private static BOptionDialog make(BWidget parent, String title, Object content, int buttons, BImage icon, String details) {
    BWidget c = null;
    if (content instanceof BWidget) c = (BWidget) content;
    else
      c = new BLabel(String.valueOf(content), BHalign.left);
    return new BOptionDialog(parent, title, c, buttons, icon, details);
  }

  // If the dialog came back with result 0 while still showing, it is closed with CANCEL before
  // the result is read. A widget given as content is then detached by putting a BNullWidget in its
  // parent slot, since a widget has only one parent.
  public int open(BWidget parent, String title, Object content, int buttons, BImage icon, String details) {
    BOptionDialog dialog = make(parent, title, content, buttons, icon, details);
    dialog.setBoundsCenteredOnOwner();
    // Kept as the owner for every error dialog that the sign handlers raise.
    this.dialog = dialog;
    dialog.open();
    if(dialog.getResult() == 0 && dialog.isShowing()){
      dialog.close(BDialog.CANCEL);
    }

    // if content is a widget that was given a property, reset it
    if (content instanceof BWidget) {
      BWidget w = (BWidget) content;
      if (w.getPropertyInParent() != null) {
        BWidget wp = w.getParentWidget();
        wp.set(w.getPropertyInParent(), new BNullWidget());
      }
    }

    // The result is read after the cancel step, so a result of 0 from a dialog still showing is
    // reported as CANCEL.
    return dialog.getResult();
  }


  // After 500 ms, on a daemon timer thread, looks two widget levels above eSignPane for the
  // BOptionDialog made by open, stores its OK button and disables it. okButton stays null until
  // this runs. Only a completed signature enables it: doSign on success, or doSecondarySign after
  // authorization. The cast expects the pane to be that dialog's content by then.
  private void getOkButtonAfterLoad() {
    // Create a Timer
    Timer timer = new Timer(true);
    // Disable the dialog's OK button once the dialog has been built
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        BWidget widget = eSignPane.getParentWidget().getParentWidget();
        okButton = ((BOptionDialog)widget).getOkButton();
        okButton.setEnabled(false);
      }
    }, 500);


  }

  //secondary sign
  public void doSecondarySign() {
    // The names are compared ignoring case, so one person cannot fill both signer roles just by
    // changing letter case.
    if(userNameFieldPrimary.getText().toLowerCase().contentEquals(userNameFieldSecondary.getText().toLowerCase()))
    {
      this.isValidManager=false;
      log.log(Level.SEVERE,"Authentication Error, Primary user cannot use their credentials for secondary authentication.");

      BDialog.error(this.dialog,LEX.getText("authentication.error.title"),LEX.getText("primaryUser.authentication.error"));
    }else{
      // Since && binds tighter than ||, a reason exists when a non-"Other" item is selected, or
      // when the other-reason editor holds non-empty text.
      if(topPaneReasonList.getSelectedItem() != null && !topPaneReasonList.getSelectedItem().toString().equalsIgnoreCase("Other") || otherReasonEditor.getText() != null && !otherReasonEditor.getText().contentEquals("")){
        currentLoggedInUser = userNameFieldSecondary.getText();
        userEnteredPassword = passwordFieldSecondary.getPassword();
        // Cleared first so that only a later successful check in updateListSecondary or an
        // authorized point below can set it.
        isValidManager = false;
        CompletableFuture<Void> authenticationFuture = null;
        if(currentLoggedInUser != null && userEnteredPassword != null) {
          secondarySignButton.setText(LEX.getText("fe.signing.button"));
          secondarySignButton.setEnabled(false);
          // The credentials travel as "name;" followed by the Base64 of the password's bytes in
          // the platform default charset.
          authenticationFuture = authenticateUser(component, BString.make(currentLoggedInUser + ";" + Base64.getEncoder().encodeToString(userEnteredPassword.getValue().getBytes())),false);
        }

        assert authenticationFuture != null;
        // The callback runs on whichever thread finishes the last station future, or on this
        // thread if they are all already done, for example when the result map is empty.
        authenticationFuture.thenAccept(futureResult -> {
          secondarySignButton.setEnabled(true);
          if(!isValidManager)
          {
            try {
              // The exception exists only to give the log record a stack trace. Its message is
              // null, so the error dialog gets no details.
              throw new Exception();
            } catch (Throwable e) {
              log.log(Level.SEVERE,"Authentication Error, Please enter correct credentials",e);
              secondarySignButton.setText(LEX.getText("fe.sign2.button"));
              BDialog.error(this.dialog,LEX.getText("authentication.error.title"),LEX.getText("authentication.error.message"),e.getMessage());
            }
          }
          else{
            // Authentication alone does not sign: only a point authorized below sets it again.
            isValidManager = false;
            // Credentials alone are not enough: each station must now confirm that the second
            // signer may sign for the first signer's points.
            for(Map.Entry<String, Map<String, String>> entry: resultListUtil.entrySet()){
              String jace = entry.getKey();
              Map<String,String> pointOrdAndLevel = entry.getValue();
              if(!jace.contentEquals("Sup")) // Jace
              {
                // Stations whose authentication level could not be fetched are left out of the
                // authorization round.
                if(!pointOrdAndLevel.containsValue("false%%%Unable to fetch authentication level for point"))
                {
                  BString result;
                  StringBuilder pointOrd = new StringBuilder();
                  for(Map.Entry<String,String> en : pointOrdAndLevel.entrySet()){
                    String point = en.getKey();
                    String pointStatus = en.getValue();
                    if(pointStatus.contains("Secondary") && pointStatus.contains("true")){
                      if(pointOrd.length() == 0){
                        pointOrd = new StringBuilder(point);
                      }else{
                        pointOrd.append("%%%").append(point);
                      }
                    }
                  }
                  // Request layout: the points whose status has both "Secondary" and "true",
                  // joined by "%%%", then ";;;first;;;second;;;station". For points p1 and p2 with
                  // signers userA and userB on station J1, this gives
                  // "p1%%%p2;;;userA;;;userB;;;J1". With no matching point, the string begins with
                  // ";;;".
                  pointOrd.append(";;;").append(primaryLoggedInUserName).append(";;;").append(currentLoggedInUser).append(";;;").append(jace);


                  result = (BString) component.asComponent().invoke(component.asComponent().getAction("checkAuthorizationOfPoints"), BString.make(pointOrd.toString()));
                  // A null or "false" reply leaves that station's statuses as they were and does
                  // not set isValidManager.
                  if(result == null || result.getString().contentEquals("false")){
                    continue;
                  }
                  // The reply is "point;;;result" pairs joined by "%%%". A result containing
                  // "true" authorizes its point, and any other result marks it as failing at
                  // Authorization.
                  String[] pointAndResult = result.getString().split("%%%");
                  for(String pointResult: pointAndResult)
                  {
                    String point = pointResult.split(";;;")[0];
                    String results = pointResult.split(";;;")[1];
                    if(results.contains("true"))
                    {
                      pointOrdAndLevel.put(point,"Secondary%%%true");
                      isValidManager = true;
                    }else
                      pointOrdAndLevel.put(point,"Secondary%%%false%%%Authorization");
                  }
                }
              }
              else // Supervisor
              {
                // The supervisor checks roles locally. The first signer's level-two authenticator
                // roles, split on commas, must exactly match at least one of the second signer's
                // roles. The second signer is looked up as a slot of the user service by the typed
                // name.
                BUserService userService = ((BUserService) dashboardConfiguration.invoke(dashboardConfiguration.getAction("getUserServices"),null));
                String[] managerRoles = ((BSecureUserMixIn) userService.getUser(primaryLoggedInUserName).getMixIn(BSecureUserMixIn.TYPE)).getLevel2AuthenticatorRole().split(",");
                userService.loadSlots();
                if (userService.get(currentLoggedInUser) != null)
                {
                  BUser secondaryUser = (BUser) userService.get(currentLoggedInUser);
                  secondaryUser.loadSlots();
                  String[] secondaryUsersRoles = secondaryUser.getRoles().split(",");
                  // This overwrites isValidUser, the flag doPrimarySign set, so from here on
                  // isValidUser() reports the second signer's role and permission result.
                  isValidUser = Arrays.stream(managerRoles).anyMatch(role -> Arrays.stream(secondaryUsersRoles).anyMatch(secondaryRole -> secondaryRole.contentEquals(role)));
                  if(!isValidUser)
                  {
                    log.log(Level.SEVERE,"Authentication Error, Secondary user role does not match with primary user's manager role.");
                    BDialog.error(this.dialog,LEX.getText("authentication.error.title"),LEX.getText("secUser.role.error"));
                  }
                  else
                  {
                    BPermissions permissions =  secondaryUser.getPermissionsFor(component);
                    // With null permissions, the role match alone decides. Otherwise the second
                    // signer needs operator read and write, or admin read and write, on the
                    // component.
                    if(permissions != null){
                      isValidUser = (permissions.hasOperatorRead() && permissions.hasOperatorWrite()) || (permissions.hasAdminRead() && permissions.hasAdminWrite());
                      if(!isValidUser){
                        log.log(Level.SEVERE,"Permission Error ,Secondary user does not have privilege to perform this operation.");
                        BDialog.error(this.dialog,LEX.getText("permission.error.title"),LEX.getText("secUser.permission.error.message"));
                      }
                    }

                    if(isValidUser) {
                      // Every secondary point already marked true stays "Secondary%%%true", and
                      // one such point is enough to mark the manager valid.
                      for(Map.Entry<String,String> en : pointOrdAndLevel.entrySet()){
                        if(en.getValue().contains("true") && en.getValue().contains("Secondary")) {
                          pointOrdAndLevel.put(en.getKey(), "Secondary%%%true");
                          isValidManager = true;
                        }
                      }
                    }
                    else
                    {
                      for(Map.Entry<String,String> en : pointOrdAndLevel.entrySet()){
                        if(en.getValue().contains("true") && en.getValue().contains("Secondary")) {
                          pointOrdAndLevel.put(en.getKey(), "Secondary%%%false%%%Authorization");
                        }
                      }
                    }
                  }
                }else{
                  // Level 2 user not found
                  isValidUser = false;
                }

              }
              // Writes the station's map back whether or not anything in it changed.
              resultListUtil.put(jace,pointOrdAndLevel);
            }

            // The OK button is enabled only when at least one point on any station was authorized
            // for the second signer.
            if (isValidManager)
            {
              secondarySignButton.setText(LEX.getText("fe.signed.button"));
              secondarySignButton.setEnabled(false);
              okButton.setEnabled(true);
              log.log(Level.FINE,"Authentication Successful, Please click on OK/CANCEL button to continue.");
            }
            else
              secondarySignButton.setText(LEX.getText("fe.sign2.button"));
          }
        }).exceptionally(e -> {
          // Resets the button and re-enables the reason list, which doPrimarySign locked, so that
          // the signers can retry.
          secondarySignButton.setText(LEX.getText("fe.sign2.button"));
          secondarySignButton.setEnabled(true);
          topPaneReasonList.setEnabled(true);

          return null;
        });
      }else {
        // Without a reason the second signature is refused before any credentials are sent.
        BDialog.error(this.dialog,LEX.getText("primary.error.title"),LEX.getText("primUser.comment.error.reason"));
      }
    }
  } //secondary sign

  //primary sign
  public void doPrimarySign() {
    if (commentsRequired && commentEditor.getText().contentEquals("")){ // Checking if the comment is mandatory and field is empty.
      BDialog.error(this.dialog,LEX.getText("primary.error.title"),LEX.getText("primUser.comment.error.message"));
      return; // The method would not proceed ahead if criteria are not met.
    } if(!(topPaneReasonList.getSelectedItem() != null && !topPaneReasonList.getSelectedItem().toString().equalsIgnoreCase("Other") || otherReasonEditor.getText() != null && !otherReasonEditor.getText().contentEquals(""))) // Checking if a reason is given.
    {
      BDialog.error(this.dialog,LEX.getText("primary.error.title"),LEX.getText("primUser.comment.error.reason"));
      return ;
     }else{
      CompletableFuture<Void> authenticationFuture = null;
      currentLoggedInUser = userNameFieldPrimary.getText();
      userEnteredPassword = passwordFieldPrimary.getPassword();
      try {

        primarySignButton.setText(LEX.getText("fe.signing.button"));
        primarySignButton.setEnabled(false);
        authenticationFuture = authenticateUser(component, BString.make(currentLoggedInUser + ";" + Base64.getEncoder().encodeToString(userEnteredPassword.getValue().getBytes())),true);
        // Recorded only after the authentication request has been issued. doSecondarySign later
        // uses it to reject the same user and to name the first signer in the authorization
        // request.
        primaryLoggedInUserName = currentLoggedInUser;
      } catch (ActionInvokeException e) { // If the primary user does not have sufficient permission
        BDialog.error(this.dialog,LEX.getText("permission.error.title"),LEX.getText("primUser.permission.error.message"));
        return;
      }
      // Completes in the same way as doSecondarySign's callback. The button stays enabled only
      // after a failure. Success never enables OK here, because in the two-signer flow that waits
      // for the second signature.
      authenticationFuture.thenAccept(futureResult -> {
        primarySignButton.setText(LEX.getText("fe.sign1.button"));
        primarySignButton.setEnabled(!isValidUser);
        // Revealing and selecting the second tab hands over to the second signer. The reason list
        // is locked so that both signatures carry the same reason.
        if(isSecondary && isValidUser){
          secondarySignPane.setVisible(true);
          secondarySignPane.setEnabled(true);
          centerPane.selectPane(secondarySignPane);
          isManagerEligible = true;
          topPaneReasonList.setEnabled(false);
        }
        // With an empty result map no station runs, isValidUser keeps its previous value, and a
        // first attempt reports an authentication error.
        if(!isValidUser) // If the user cannot be authenticated
        {
          try {
            throw new Exception();

          } catch (Throwable e) {
            log.log(Level.SEVERE,"Authentication Error, Please enter correct credentials",e);
            BDialog.error(this.dialog,LEX.getText("authentication.error.title"),LEX.getText("authentication.error.message"),e.getMessage());
          }
        }
        if(isValidUser)
        {
          primarySignButton.setText(LEX.getText("fe.signed.button"));
        }


      }).exceptionally(ex -> {
        primarySignButton.setText(LEX.getText("fe.sign1.button"));
        primarySignButton.setEnabled(true);
        return null;
      });
    }
  } // primary sign

  //primary sign for non secondary
  public void doSign() {
    if (commentsRequired && commentEditor.getText().contentEquals("")){ // Checking if the comment is mandatory and field is empty.
      BDialog.error(this.dialog,LEX.getText("primary.error.title"),LEX.getText("primUser.comment.error.message"));
      return; // The method would not proceed ahead if criteria are not met.
    } if(!(topPaneReasonList.getSelectedItem() != null
            && !topPaneReasonList.getSelectedItem().toString().equalsIgnoreCase("Other")
            || otherReasonEditor.getText() != null && !otherReasonEditor.getText().contentEquals(""))) // Checking if a reason is given.
    {
      BDialog.error(this.dialog,LEX.getText("primary.error.title"),LEX.getText("primUser.comment.error.reason"));
      return ;
     }else{
      CompletableFuture<Void> authenticationFuture = null;
      currentLoggedInUser = userNameFieldPrimary.getText();
      userEnteredPassword = passwordFieldPrimary.getPassword();
      // The request is sent only when both the name and the password are present.
      if(currentLoggedInUser != null && userEnteredPassword != null) {
        try {
          signButton.setText(LEX.getText("fe.signing.button"));
          signButton.setEnabled(false);
          authenticationFuture = authenticateUser(component, BString.make(currentLoggedInUser + ";" + Base64.getEncoder().encodeToString(userEnteredPassword.getValue().getBytes())),true);
          primaryLoggedInUserName = currentLoggedInUser;
        } catch (ActionInvokeException e) { // If the primary user does not have sufficient permission
          BDialog.error(this.dialog,LEX.getText("permission.error.title"),LEX.getText("primUser.permission.error.message"));
          return;
        }
      }

      assert authenticationFuture != null;
      authenticationFuture.thenAccept(futureResult -> {
        signButton.setText(LEX.getText("fe.sign.button"));
        signButton.setEnabled(!isValidUser);
        if(!isValidUser) // If the user cannot be authenticated
        {
          try {
            throw new Exception();

          } catch (Throwable e) {
            log.log(Level.SEVERE,"Authentication Error, Please enter correct credentials",e);
            BDialog.error(this.dialog,LEX.getText("authentication.error.title"),LEX.getText("authentication.error.message"),e.getMessage());
          }
        }
        if(isValidUser)
        {
          signButton.setText(LEX.getText("fe.signed.button"));
          okButton.setEnabled(true);
          log.log(Level.FINE,"Authentication Successful, Please click on OK/CANCEL button to continue");

        }


      }).exceptionally(ex -> {
        signButton.setText(LEX.getText("fe.sign.button"));
        signButton.setEnabled(true);
        return null;
      });
    }
  } // primary sign for non secondary

  // Callers read this after the dialog closes to learn whether the last sign check passed. After a
  // supervisor second-signer check it holds that check's result.
  public boolean isValidUser()
  {
    return isValidUser;
  }

  // True only after a second signature has been authenticated and authorized for at least one
  // point.
  public boolean isValidManager()
  {
    return isValidManager;
  }

  // Returns "" until a sign pane has created the editor.
  public String getPrimaryComment(){

     if (commentEditor != null){
       return commentEditor.getText();
     }else{
       return "";
     }

  }

  // The second signer's editor exists only in the two-signer layout, so the single-signer layout
  // returns "".
  public String getSecondaryComment(){

    if (commentEditorS != null){
      return commentEditorS.getText();
    }else{
      return "";
    }

  }

  // A selected item other than "Other" wins; otherwise the other-reason text is returned, or ""
  // when there is none. This comparison with "Other" is case-sensitive, unlike the
  // case-insensitive checks in the handlers and in doPopulateReason.
  public String getSelectedReason(){

     if(topPaneReasonList.getSelectedItem() != null && !topPaneReasonList.getSelectedItem().toString().contentEquals("Other")){
        return topPaneReasonList.getSelectedItem().toString();
      }else if(otherReasonEditor.getText() != null) {
        return otherReasonEditor.getText();
      }

    return "";
  }

  // Returns "" in the single-signer layout or when the name field is empty.
  public String getSecondarySignerName(){

    if(userNameFieldSecondary == null){
      return "";
    }else if(!userNameFieldSecondary.getText().contentEquals("")){
      return userNameFieldSecondary.getText();
    }else{
      return "";
    }
  }

  // Returns the live map that the sign handlers change, not a copy.
  public Map<String, Map<String, String>> getResultList(){
    return resultListUtil;
  }

  // Clears the shared map. After the five-argument showPopUp, that is the caller's own map.
  public void clearResultList(){
    resultListUtil.clear();
  }

  //region Instance variables

  /** Name of the user currently signing. */

  String currentLoggedInUser = "Enter User Name";
  // Set from %user()% in showPopUp and shown, not editable, as the first signer's name and in the
  // legal text.
  String loginUserName = "";
  /** Whether user is authenticated  */
  boolean isValidUser = false;
  // Set only by successful secondary authentication or authorization. doSecondarySign clears it
  // before each attempt.
  boolean isValidManager = false;
  /** Whether comments are required  */
  public boolean commentsRequired = false;

  /** Comment Text field for Primary. */
  BTextEditorPane commentEditor;

  /** Comment Text field for Secondary. */
  BTextEditorPane commentEditorS;

  /** Store password entered*/
  BPassword userEnteredPassword;

  // Root pane returned by showPopUp. The OK-button timer starts its search for the enclosing
  // dialog here.
  BEdgePane eSignPane;
  /** Top pane for electronic signature. */
  BGridPane topPane;
  /** Reason Drop Down*/
  BListDropDown topPaneReasonList;
  /** Other Reason Text field for Primary. */
  BTextEditorPane otherReasonEditor;
  /** Center pane for electronic signature. */
  BTabbedPane centerPane;
  /** Bottom pane for electronic signature. */
  BEdgePane bottomPane;
  // Second signer's tab, hidden until doPrimarySign accepts the first signer.
  BEdgePane secondarySignPane;
  /** User name and password labels. */
  BLabel userNamePrimary;
  BLabel passwordPrimary;
  BLabel userNameSecondary;
  BLabel passwordSecondary;
  BLabel otherReasonLabel;

  /** User name text fields. */
  BTextField userNameFieldPrimary;
  BTextField userNameFieldSecondary;
  /** Password Text field for Primary. */
  BPasswordField passwordFieldPrimary;
  /** Password Text field for Secondary. */
  BPasswordField passwordFieldSecondary;
  // Null until the timer in getOkButtonAfterLoad has found the dialog's OK button.
  BButton okButton;
  /** Sign button for single signature. */
  BButton signButton;
  /** Primary sign button for  Primary/secondary.*/
  BButton primarySignButton;
  /** Secondary sign button for  Primary/secondary.*/
  BButton secondarySignButton;
  // True when showPopUp built the two-signer layout. A successful first signature only reveals the
  // second tab when this is true.
  boolean isSecondary = false;
  boolean isManagerEligible = false;
  BEdgePane primaryEdgePane;
  /** Dialog box. */
  BDialog dialog;
  // Target of the station authentication and authorization actions, and the object against which
  // %user()% and the second signer's permissions are evaluated.
  BComponent component;
  // Either "fox:" or "foxs:", chosen in showPopUp from the component's nav ord.
  String conn;
  String secondaryAuthenticatorRoles = null;
  // The first signer's name, used later by doSecondarySign for the same-user check and the role
  // lookup.
  String primaryLoggedInUserName;
  // Maps station name to a map from point to a status string such as "Primary%%%true" or
  // "Secondary%%%Pretrue". Segments are separated by "%%%", and a failure's last segment says
  // whether it failed at Authentication or Authorization.
  Map<String,Map<String,String>> resultListUtil = new HashMap<>();

  // Logger for authentication errors (SEVERE) and successful signatures (FINE).
  protected static final Logger log = Logger.getLogger("electronicSignature:UserAuthenticateUtil");



}
