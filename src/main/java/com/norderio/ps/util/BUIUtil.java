/*
 * Builds and drives an electronic-signature pane for a workbench dialog. showPopUp records the
 * target component and the login user, then builds either one signing tab or a primary/secondary
 * tab pair above a legal-text footer. It links buttons, list selections and tab changes to this
 * component's own actions, so the matching do* handlers run when those widgets fire. Each handler
 * reads the shared username and password fields and sends "user;base64(password)" through
 * BUserAuthenticateUtil. Its completion callback updates button text, the
 * isValidUser/isValidManager flags and the dialog's OK button, which a timer finds half a second
 * after the pane is built. Static helpers get the customer name, legal text, secondary-user
 * details and permissions by invoking the component's "call" action or resolving the station's
 * UserService.
 */
package com.norderio.ps.util;

import com.quarero.model.config.BSecureUserMixIn;
import com.quarero.ui.mgr.secureddashboard.BSecuredDashboardConfigurationManager;
import com.tridium.ui.BOptionDialog;
import com.tridium.workbench.shell.BPasswordField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.gx.BBrush;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.gx.BSize;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPassword;
import javax.baja.security.BPermissions;
import javax.baja.sys.Action;
import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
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
import javax.baja.ui.text.commands.WordWrap;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.util.BFolder;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbPlugin;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Component whose four parameterless actions are link targets for its own widgets; by the Niagara
 * action convention, invoking primarySign, secondarySign, sign or changeLegalText runs
 * doPrimarySign, doSecondarySign, doSign or doChangeLegalText.
 */
@NiagaraType
@NiagaraActions(
		{ @NiagaraAction(name = "primarySign"), @NiagaraAction(name = "secondarySign"), @NiagaraAction(name = "sign"),
				@NiagaraAction(name = "changeLegalText") })
public class BUIUtil extends BComponent {

	// Fired by primarySignButton in the dual-signature layout.
	public static final Action primarySign = newAction(0, null);

	public void primarySign() {
		invoke(primarySign, null, null);
	}

	// Fired by secondarySignButton on the second tab.
	public static final Action secondarySign = newAction(0, null);

	public void secondarySign() {
		invoke(secondarySign, null, null);
	}

	// Fired by signButton in the single-signature layout.
	public static final Action sign = newAction(0, null);

	public void sign() {
		invoke(sign, null, null);
	}

	// Fired by the primary username field, by the secondary user list and by tab selection, so the
	// legal text follows whichever user is shown.
	public static final Action changeLegalText = newAction(0, null);

	public void changeLegalText() {
		invoke(changeLegalText, null, null);
	}

	@Override
	public Type getType() {
		return TYPE;
	}

	// Registered once when the class loads; getType returns it so the framework knows the declared
	// actions.
	public static final Type TYPE = Sys.loadType(BUIUtil.class);

	// Source of every visible string, keyed like "fe.sign.button".
	private final static Lexicon LEX = Lexicon.make(BUIUtil.class);

	// Holds the placeholder until a sign handler overwrites it with the username being
	// authenticated, from the primary text field or the secondary selection.
	String currentLoggedInUser = "Enter User Name";

	// Set by showPopUp from the %user()% format against the component; panes built before that
	// show an empty name.
	String loginUserName = "";

	// Result of primary authentication; doSecondarySign1 also overwrites it with its role and
	// permission checks. Callers read it through isValidUser().
	boolean isValidUser = false;
	// Result of secondary authentication; reset to false at the start of each secondary attempt
	// before the future completes.
	boolean isValidManager = false;

	BPassword userEnteredPassword;

	// Root pane returned by showPopUp: tabs in the center, legal text at the bottom.
	BEdgePane eSignPane;

	BTabbedPane centerPane;

	BEdgePane bottomPane;

	// Second tab; it stays hidden and disabled until doPrimarySign succeeds in dual mode.
	BEdgePane secondarySignPane;

	BLabel userNamePrimary;

	BLabel passwordPrimary;

	BLabel userNameSecondary;

	BLabel passwordSecondary;

	BTextField userNameFieldPrimary;

	// Filled by fetchSecondaryUsers; it stays null in single-signature mode, and showPopUp and
	// getDetailsForHistoryLogging test for that.
	BListDropDown userNameFieldSecondary;

	BPasswordField passwordFieldPrimary;

	BPasswordField passwordFieldSecondary;

	BButton signButton;

	BButton primarySignButton;

	BButton secondarySignButton;

	// True for dual signatures; it chooses the legal-text wrap width and whether primary success
	// opens the secondary tab.
	boolean isSecondary = false;

	// Set when primary signing succeeds in dual mode and the secondary tab is opened.
	boolean isManagerEligible = false;

	BEdgePane primaryEdgePane;

	// Last dialog opened by open(); error dialogs use it as owner. It stays null until open()
	// runs.
	BDialog dialog;

	// Target component; every remote request goes through its "call" action.
	BComponent component;

	// Either "fox:" or "foxs:", chosen in showPopUp from the component's nav ord.
	String conn;

	// Comma-separated role names read from the secured slot facets, or empty for folders.
	// doPrimarySign handles an empty value like a failed login when it decides whether to show the
	// error dialog.
	String secondaryAuthenticatorRoles = null;

	BUserAuthenticateUtil util = new BUserAuthenticateUtil();

	// formatString pads labels shorter than this length; see the worked example there.
	static int maxLableLength = 97;

	static String nonPrintableCharacter = " ";

	static double multiplicationFactor = 0.7;

	// Primary comment box; getDetailsForHistoryLogging reads it, and commentEditorS is its
	// counterpart on the secondary tab.
	BTextEditorPane commentEditor;
	BTextEditorPane commentEditorS;
	// Read-only legal text, filled in makeBottomPane and refreshed by doChangeLegalText.
	BTextEditorPane leagalTextEditor;
	// The dialog's OK button, found by getOkButtonAfterLoad; it is null until that timer task
	// runs.
	BButton okButton;
	// Static, so it is shared by every instance. makeBottomPane overwrites it from the dashboard
	// configuration each time, and getCustomerName queries the station only while it is still
	// null.
	public static String customerName;

	// Builds the single-signature tab. New widgets are created on every call and the fields are
	// reassigned, so the handlers always act on the latest pane.
	private BTabbedPane makeSingleSignPane() {
		centerPane = new BTabbedPane();
		primaryEdgePane = new BEdgePane();
		signButton = new BButton(LEX.getText("fe.sign.button"));
		signButton.setHalign(BHalign.right);

		BGridPane primaryGrid = new BGridPane(2);
		primaryGrid.setColorRows(true);
		primaryGrid.setColumnAlign(BHalign.left);
		userNamePrimary = new BLabel(LEX.getText("fe.userName.label") + " ");
		userNameFieldPrimary = new BTextFieldEditor(LEX.getText("user.name.text"));
		userNameFieldPrimary.setText(loginUserName);
		// The username is fixed to the logged-in user; only the password and comment can be typed.
		userNameFieldPrimary.setEditable(false);
		// A text action on the username field refreshes the legal text; this link name differs
		// from the one in the dual layout.
		linkTo("LegalText3", userNameFieldPrimary, BTextFieldEditor.textActionPerformed, BUIUtil.changeLegalText);

		passwordPrimary = new BLabel(LEX.getText("fe.password.label") + " ");
		this.passwordFieldPrimary = new BPasswordField();
		passwordFieldPrimary.setEditable(true);

		BLabel comment = new BLabel(LEX.getText("fe.comment.label") + " ");
		commentEditor = new BTextEditorPane();
		commentEditor.setVisibleColumns(20);
		commentEditor.setVisibleRows(3);

		primaryGrid.add(null, userNamePrimary);
		primaryGrid.add(null, userNameFieldPrimary);
		primaryGrid.add(null, passwordPrimary);
		primaryGrid.add(null, passwordFieldPrimary);
		primaryGrid.add(null, comment);
		primaryGrid.add(null, commentEditor);
		// The grid has two columns, so the six label/field widgets fill three rows and this
		// button, as the seventh item, starts row four in the left column.
		primaryGrid.add(null, new BBorderPane(signButton, BBorder.none, BInsets.make(0.0, 0.0, 0, 0.0)));
		primaryEdgePane.setTop(primaryGrid);
		centerPane.addPane(LEX.getText("fe.authorization.level1.label"), primaryEdgePane);
		// Pressing Sign invokes the sign action and so runs doSign.
		linkTo("SignBut", signButton, BButton.actionPerformed, BUIUtil.sign);

		return centerPane;
	}

	// Builds both tabs on four-column grids. A 75-pixel spacer pads the first and last column of
	// each row, so each label/field pair sits in the middle two columns. Trace: spacer, label,
	// field, spacer per row for three rows is twelve items, so the button, the thirteenth, lands
	// in column one of row four.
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
		userNameFieldPrimary = new BTextFieldEditor(LEX.getText("user.name.text"));
		userNameFieldPrimary.setText(loginUserName);
		userNameFieldPrimary.setEditable(false);
		linkTo("LegalText5", userNameFieldPrimary, BTextFieldEditor.textActionPerformed, BUIUtil.changeLegalText);

		passwordPrimary = new BLabel(LEX.getText("fe.password.label") + " ");
		this.passwordFieldPrimary = new BPasswordField();
		passwordFieldPrimary.setEditable(true);

		BLabel comment = new BLabel(LEX.getText("fe.comment.label") + " ");
		commentEditor = new BTextEditorPane();
		commentEditor.setVisibleColumns(20);
		commentEditor.setVisibleRows(3);

		BCanvasPane spacerPane1 = new BCanvasPane();
		spacerPane1.setBackground(BBrush.DEFAULT);
		// Width 75 and height 0: the spacer widens its column without adding row height.
		spacerPane1.setViewSize(BSize.make(75, 0));
		primaryGrid.add(null, spacerPane1);

		primaryGrid.add(null, userNamePrimary);
		primaryGrid.add(null, userNameFieldPrimary);

		BCanvasPane spacerPane2 = new BCanvasPane();
		spacerPane2.setBackground(BBrush.DEFAULT);
		spacerPane2.setViewSize(BSize.make(75, 0));
		primaryGrid.add(null, spacerPane2);

		BCanvasPane spacerPane3 = new BCanvasPane();
		spacerPane3.setBackground(BBrush.DEFAULT);
		spacerPane3.setViewSize(BSize.make(75, 0));
		primaryGrid.add(null, spacerPane3);

		primaryGrid.add(null, passwordPrimary);
		primaryGrid.add(null, passwordFieldPrimary);

		BCanvasPane spacerPane4 = new BCanvasPane();
		spacerPane4.setBackground(BBrush.DEFAULT);
		spacerPane4.setViewSize(BSize.make(75, 0));
		primaryGrid.add(null, spacerPane4);

		BCanvasPane spacerPane5 = new BCanvasPane();
		spacerPane5.setBackground(BBrush.DEFAULT);
		spacerPane5.setViewSize(BSize.make(75, 0));
		primaryGrid.add(null, spacerPane5);

		primaryGrid.add(null, comment);
		primaryGrid.add(null, commentEditor);

		BCanvasPane spacerPane6 = new BCanvasPane();
		spacerPane6.setBackground(BBrush.DEFAULT);
		spacerPane6.setViewSize(BSize.make(75, 0));
		primaryGrid.add(null, spacerPane6);

		primaryGrid.add(null, new BBorderPane(primarySignButton, BBorder.none, BInsets.make(0.0, 0.0, 0, 0.0)));
		primaryEdgePane.setTop(primaryGrid);

		secondarySignPane = new BEdgePane();
		BGridPane secondaryGrid = new BGridPane(4);
		secondaryGrid.setColorRows(true);

		userNameSecondary = new BLabel(LEX.getText("fe.userName.label") + " ");
		// Assigned before fetchSecondaryUsers because that method fills this list.
		this.userNameFieldSecondary = new BListDropDown();
		userNameFieldSecondary.setDropDownEnabled(true);
		BDialog permissionDialog = new BDialog();
		permissionDialog.setBoundsCenteredOnOwner();
		permissionDialog.setScreenSizeToPreferredSize();
		try {
			// If the request fails, the tabbed pane is returned before any tab is added and before
			// the buttons are linked. The secondary list is already set and empty, so showPopUp's
			// item-count check then replaces the center with the privilege message.
			fetchSecondaryUsers();
		} catch (ActionInvokeException e) {

			BDialog.error(permissionDialog, LEX.getText("permission.error.title"),
					LEX.getText("primUser.permission.error.message"));
			return centerPane;
		}

		passwordSecondary = new BLabel(LEX.getText("fe.password.label") + " ");
		this.passwordFieldSecondary = new BPasswordField();
		passwordFieldSecondary.setEditable(true);

		BLabel commentS = new BLabel(LEX.getText("fe.comment.label") + " ");
		commentEditorS = new BTextEditorPane();
		commentEditorS.setVisibleColumns(20);
		commentEditorS.setVisibleRows(3);

		BCanvasPane spacerPane7 = new BCanvasPane();
		spacerPane7.setBackground(BBrush.DEFAULT);
		spacerPane7.setViewSize(BSize.make(75, 0));
		secondaryGrid.add(null, spacerPane7);

		secondaryGrid.add(null, userNameSecondary);
		secondaryGrid.add(null, userNameFieldSecondary);

		BCanvasPane spacerPane8 = new BCanvasPane();
		spacerPane8.setBackground(BBrush.DEFAULT);
		spacerPane8.setViewSize(BSize.make(75, 0));
		secondaryGrid.add(null, spacerPane8);

		BCanvasPane spacerPane9 = new BCanvasPane();
		spacerPane9.setBackground(BBrush.DEFAULT);
		spacerPane9.setViewSize(BSize.make(75, 0));
		secondaryGrid.add(null, spacerPane9);

		secondaryGrid.add(null, passwordSecondary);
		secondaryGrid.add(null, passwordFieldSecondary);

		BCanvasPane spacerPane10 = new BCanvasPane();
		spacerPane10.setBackground(BBrush.DEFAULT);
		spacerPane10.setViewSize(BSize.make(75, 0));
		secondaryGrid.add(null, spacerPane10);

		BCanvasPane spacerPane11 = new BCanvasPane();
		spacerPane11.setBackground(BBrush.DEFAULT);
		spacerPane11.setViewSize(BSize.make(75, 0));
		secondaryGrid.add(null, spacerPane11);

		secondaryGrid.add(null, commentS);
		secondaryGrid.add(null, commentEditorS);

		BCanvasPane spacerPane12 = new BCanvasPane();
		spacerPane12.setBackground(BBrush.DEFAULT);
		spacerPane12.setViewSize(BSize.make(75, 0));
		secondaryGrid.add(null, spacerPane12);
		secondaryGrid.add(null, new BBorderPane(secondarySignButton, BBorder.none, BInsets.make(0.0, 0.0, 0, 0.0)));

		secondarySignPane.setTop(secondaryGrid);

		// The secondary tab starts hidden and inactive; doPrimarySign shows it only after a valid
		// primary login.
		secondarySignPane.setVisible(false);
		secondarySignPane.setEnabled(false);

		centerPane.addPane(LEX.getText("fe.authorization.level1.label"), primaryEdgePane);
		centerPane.addPane(LEX.getText("fe.authorization.level2.label"), secondarySignPane);

		centerPane.computePreferredSize();

		// The links are made last, so they exist only when both tabs were built.
		linkTo("PrimarySign", primarySignButton, BButton.actionPerformed, BUIUtil.primarySign);
		linkTo("SecondarySign", secondarySignButton, BButton.actionPerformed, BUIUtil.secondarySign);
		return centerPane;
	}

	// Invokes the component's "call" action with "getSecondaryUsers,<login user>,delete" and reads
	// the comma-separated names from the result's "secUser" slot. For example, "u1,u2" adds two
	// items and selects u1. An empty string leaves the list empty.
	protected void fetchSecondaryUsers() throws ActionInvokeException {
		// Loads the component's slots so getAction("call") can find the action.
		component.loadSlots();
		BComponent result = (BComponent) component.invoke(component.getAction("call"),
				BString.make("getSecondaryUsers," + loginUserName + "," + "delete"));
		String secondaryUsers = result.get("secUser").toString();
		if (secondaryUsers != null && !secondaryUsers.contentEquals("")) {
			String[] secondaryUsersList = secondaryUsers.split(",");
			for (int i = 0; i < secondaryUsersList.length; i++) {
				userNameFieldSecondary.getList().addItem(secondaryUsersList[i]);
			}
			if (secondaryUsersList.length > 0) {
				userNameFieldSecondary.getList().setSelectedIndex(0);
			}
		}
	}

	// Builds the legal-text footer. The text is wrapped to 50 columns for dual signatures and 40
	// for single ones, and scrollbars are turned off so the whole wrapped text shows at its
	// natural size. The bottom grid is added empty.
	public BEdgePane makeBottomPane() {
		bottomPane = new BEdgePane();
		BGridPane buttonPane = new BGridPane(2);
		buttonPane.setColumnAlign(BHalign.center);
		leagalTextEditor = new BTextEditorPane();
		leagalTextEditor.setHpolicy(BScrollBarPolicy.never);
		leagalTextEditor.setVpolicy(BScrollBarPolicy.never);
		leagalTextEditor.setBorderPolicy(BScrollBarPolicy.never);
		// The configured customer name is used first; the station query runs only if it is null.
		customerName = BSecuredDashboardConfigurationManager.getCustomerName();
		if (customerName == null)
			customerName = BUIUtil.getCustomerName(component);
		if (isSecondary)
			leagalTextEditor.setText(
					BUIUtil.getLegalText(component, loginUserName, customerName, maxLegalTextCharactersForDualSignature));
		else
			leagalTextEditor.setText(
					BUIUtil.getLegalText(component, loginUserName, customerName, maxLegalTextCharactersForSingleSignature));
		// Disabled so the acknowledgement text cannot be edited.
		leagalTextEditor.setEnabled(false);
		BLabel label = new BLabel(LEX.getText("eSignature.ack.label"));
		label.setHalign(BHalign.left);
		bottomPane.setTop(label);
		bottomPane.setCenter(leagalTextEditor);
		bottomPane.setBottom(buttonPane);
		return bottomPane;
	}

	// signatureLevel true requests the primary/secondary layout. component, loginUserName and
	// isSecondary must be set before the builders run, because those builders read them.
	public BEdgePane showPopUp(BComponent component, boolean signatureLevel, String logginName) {
		this.component = component;
		loginUserName = BFormat.format("%user()%", component);
		isSecondary = signatureLevel;

		// Checks characters 7 to 10 of the nav ord string for the secure scheme text; the string
		// must be at least 11 characters long or substring throws.
		if (component.getNavOrd().toString().substring(7, 11).contains("foxs")) {
			conn = "foxs:";
		} else {
			conn = "fox:";
		}

		// A non-folder component must have a "changeFacetsWithAuthentication" action whose default
		// argument is a component holding "secureSlotFacets" with a "secondaryAuthenticatorRoles"
		// facet.
		if (!(component instanceof BFolder)) {
			BValue def = component.getActionParameterDefault(component.getSlot("changeFacetsWithAuthentication").asAction());
			BFacets f = (BFacets) ((BComponent) def).get("secureSlotFacets");
			secondaryAuthenticatorRoles = f.get("secondaryAuthenticatorRoles").toString();
		} else {
			secondaryAuthenticatorRoles = "";
		}

		eSignPane = new BEdgePane();
		if (signatureLevel)
			centerPane = makePrimaryAndSecondarySignPane();
		else
			centerPane = makeSingleSignPane();

		bottomPane = makeBottomPane();
		eSignPane.setCenter(centerPane);
		eSignPane.setBottom(bottomPane);
		eSignPane.computePreferredSize();
		// Incremented before use so each call gets new link names; counter starts at 1, so the
		// first call creates "LegalText2" and "TabPaneLink2".
		counter++;
		if (userNameFieldSecondary != null)
			linkTo("LegalText" + counter, userNameFieldSecondary, BListDropDown.listActionPerformed, BUIUtil.changeLegalText);
		linkTo("TabPaneLink" + counter, centerPane, BTabbedPane.selectionModified, BUIUtil.changeLegalText);

		// In dual mode with no eligible secondary users, the whole pane becomes a message and the
		// footer is cleared, so nothing can be signed.
		if (signatureLevel && userNameFieldSecondary.getList().getItemCount() == 0) {
			eSignPane.setCenter(new BLabel(LEX.get("primUser.privilege.error.pointchooser.message")));
			eSignPane.setBottom(new BWidget());
		}

		// Runs after eSignPane exists, because the timer task walks up from it.
		getOkButtonAfterLoad();

		return eSignPane;
	}

	// Non-widget content is shown as a left-aligned label of its String.valueOf text.
	private static BOptionDialog make(BWidget parent, String title, Object content, int buttons, BImage icon,
			String details) {
		BWidget c = null;
		if (content instanceof BWidget) {
			c = (BWidget) content;
		} else {
			c = new BLabel(String.valueOf(content), BHalign.left);
		}
		return new BOptionDialog(parent, title, c, buttons, icon, details);
	}

	/**
	   * Open a new modal dialog with the specified buttons.
	   * @return the result the dialog was closed with.
	   */
	public int open(BWidget parent, String title, Object content, int buttons, BImage icon, String details) {
		// The dialog is stored before it opens, so error dialogs and the OK-button lookup can find
		// it while it is showing.
		BOptionDialog dialog = make(parent, title, content, buttons, icon, details);
		dialog.setBoundsCenteredOnOwner();
		this.dialog = dialog;
		dialog.open();
		// A result of 0 while the dialog still shows is turned into a CANCEL close, so the caller
		// always gets a closed dialog.
		if (dialog.getResult() == 0 && dialog.isShowing()) {
			dialog.close(BDialog.CANCEL);
		}
		// clear out widget but don't allow program
		// to have multiple parents for same widget
		if (content instanceof BWidget) {
			// The slot is swapped only after the dialog has closed; getResult is read afterwards
			// and is not affected.
			BWidget w = (BWidget) content;
			if (w.getPropertyInParent() != null) {
				BWidget wp = w.getParentWidget();
				wp.set(w.getPropertyInParent(), new BNullWidget());
			}
		}
		return dialog.getResult();
	}

	private void getOkButtonAfterLoad() {

		// Daemon timer, so it never keeps the JVM alive. After 500 ms it expects eSignPane to be
		// two levels below the BOptionDialog and disables OK, so only a successful sign can enable
		// it again.
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				BWidget widget = eSignPane.getParentWidget().getParentWidget();
				okButton = ((BOptionDialog) widget).getOkButton();
				okButton.setEnabled(false);
			}

		}, 500);
	}

	// Checks that the two users differ, authenticates the secondary user, then resolves the
	// station UserService from the "SessionNavOrd" facet to check roles and permissions locally.
	// Operator read+invoke or admin read+invoke is accepted.
	public void doSecondarySign1() {
		// Check that both users aren't the same
		if (userNameFieldPrimary.getText().toLowerCase()
				.contentEquals(userNameFieldSecondary.getSelectedItem().toString().toLowerCase())) {
			isValidManager = false;
			log.log(Level.SEVERE, "Authentication Error, Primary user cannot use their credentials for secondary authentication.");
			BDialog.error(dialog, LEX.getText("authentication.error.title"), LEX.getText("primaryUser.authentication.error"));
			return;
		}

		currentLoggedInUser = userNameFieldSecondary.getSelectedItem().toString();
		userEnteredPassword = passwordFieldSecondary.getPassword();
		isValidManager = false;
		// Default false: if the name or password is null, the callback runs at once and takes the
		// error path.
		CompletableFuture<Boolean> authenticationFuture = CompletableFuture.completedFuture(false);
		if (currentLoggedInUser != null && userEnteredPassword != null) {
			secondarySignButton.setText(LEX.getText("fe.signing.button"));
			secondarySignButton.setEnabled(false);
			authenticationFuture = util.authenticateUser(component,
					BString.make(currentLoggedInUser + ";"
							+ Base64.getEncoder().encodeToString(userEnteredPassword.getValue().getBytes())));
		}
		authenticationFuture.thenAccept(futureResult -> {
			secondarySignButton.setText(LEX.getText("fe.sign.button"));
			secondarySignButton.setEnabled(true);
			isValidManager = futureResult;
			boolean showSuccessDialog = true;
			if (!isValidManager) {
				try {
					// The exception is created only so the log record carries a stack trace; its
					// message is null.
					throw new Exception();
				} catch (Throwable e) {
					log.log(Level.SEVERE, "Authentication Error, Please enter correct credentials", e);
					BDialog.error(dialog, LEX.getText("authentication.error.title"),
							LEX.getText("authentication.error.message"), e.getMessage());
				}
			} else {
				String[] managerRoles = secondaryAuthenticatorRoles.split(",");
				BValue def = component.getActionParameterDefault(component.getSlot("changeFacetsWithAuthentication").asAction());
				BFacets f = (BFacets) ((BComponent) def).get("secureSlotFacets");
				System.out.println(BOrd
						.make(BOrd.make(f.get("SessionNavOrd").toString()), "station:|slot:/Services/UserService").toString());
				BUserService userService = (BUserService) BOrd
						.make(BOrd.make(f.get("SessionNavOrd").toString()), "station:|slot:/Services/UserService").get();
				userService.loadSlots();
				if (userService.get(currentLoggedInUser) != null) {
					BUser secondaryUser = (BUser) userService.get(currentLoggedInUser);
					secondaryUser.loadSlots();
					String[] secondaryUsersRoles = secondaryUser.getRoles().split(",");
					// True when any manager role equals any of the user's roles exactly, with case
					// and spaces kept. "Manager,QA" against "Ops,QA" matches on "QA"; "Ops, QA"
					// would not, because of the leading space.
					isValidUser = Arrays.stream(managerRoles).anyMatch(
							role -> Arrays.stream(secondaryUsersRoles).anyMatch(secondaryRole -> secondaryRole.contentEquals(role)));
					if (!isValidUser) {
						showSuccessDialog = false;
						log.log(Level.SEVERE, "Authentication Error, Secondary user role does not match with primary user's manager role.");
						BDialog.error(dialog, LEX.getText("authentication.error.title"), LEX.getText("secUser.role.error"));
					} else {
						BPermissions permissions = secondaryUser.getPermissionsFor(component);
						// With null permissions the role result stands, so success is still shown.
						if(permissions != null)
						 {
							isValidUser = (permissions.hasOperatorRead() && permissions.hasOperatorInvoke())
									|| (permissions.hasAdminRead() && permissions.hasAdminInvoke());
							if (!isValidUser) {
								isValidUser = false;
								showSuccessDialog = false;
								log.log(Level.SEVERE, "Permission Error ,Secondary user does not have privilege to perform this operation.");
								BDialog.error(dialog, LEX.getText("permission.error.title"), LEX.getText("secUser.permission.error.message"));
							}
						}
					}
				} else {
					isValidUser = false;
				}
				// Success needs both the login and every later check; only then is OK enabled.
				if (isValidManager && showSuccessDialog) {
					secondarySignButton.setText(LEX.getText("fe.signed.button"));
					okButton.setEnabled(true);
					log.log(Level.FINE, "Authentication Successful, Please click on OK/CANCEL button to continue.");
				}
			}
		}).exceptionally(e -> {
			secondarySignButton.setText(LEX.getText("fe.sign.button"));
			secondarySignButton.setEnabled(true);
			return null;
		});
	}

	// Authenticates the logged-in user as the first signer. Unlike doSign, it does not null-check
	// the password before reading its value.
	public void doPrimarySign() {
		//Authenticate user
		currentLoggedInUser = userNameFieldPrimary.getText();
		userEnteredPassword = passwordFieldPrimary.getPassword();
		CompletableFuture<Boolean> authenticationFuture = CompletableFuture.completedFuture(false);
		try {
			primarySignButton.setText(LEX.getText("fe.signing.button"));
			primarySignButton.setEnabled(false);
			authenticationFuture = util.authenticateUser(component,
					BString.make(currentLoggedInUser + ";"
							+ Base64.getEncoder().encodeToString(userEnteredPassword.getValue().getBytes())));
		} catch (ActionInvokeException e) {
			// The button is restored and a permission error shown when the authentication request
			// itself cannot be invoked.
			primarySignButton.setText(LEX.getText("fe.sign1.button"));
			primarySignButton.setEnabled(true);
			BDialog.error(dialog, LEX.getText("permission.error.title"), LEX.getText("primUser.permission.error.message"));
			return;
		}
		authenticationFuture.thenAccept(futureResult -> {
			isValidUser = futureResult;
			primarySignButton.setText(LEX.getText("fe.sign1.button"));
			// Re-enabled only on failure, so an accepted signature cannot be repeated.
			primarySignButton.setEnabled(!isValidUser);
			// The secondary tab opens only in dual mode with configured manager roles.
			if (isSecondary && isValidUser && secondaryAuthenticatorRoles != null
					&& !secondaryAuthenticatorRoles.contentEquals("")) {
				secondarySignPane.setVisible(true);
				secondarySignPane.setEnabled(true);
				centerPane.selectPane(secondarySignPane);
				isManagerEligible = true;
			}
			// The error dialog appears on a failed login and also when no manager roles are
			// configured.
			if (!isValidUser || secondaryAuthenticatorRoles.contentEquals("")) {
				try {
					throw new Exception();
				} catch (Throwable e1) {
					log.log(Level.SEVERE, "Authentication Error, Please enter correct credentials", e1);
					BDialog.error(dialog, LEX.getText("authentication.error.title"),
							LEX.getText("authentication.error.message"), e1.getMessage());
				}
			}
			if (isValidUser) {
				primarySignButton.setText(LEX.getText("fe.signed.button"));
			}

		}).exceptionally(e -> {
			primarySignButton.setText(LEX.getText("fe.sign1.button"));
			primarySignButton.setEnabled(true);
			return null;
		});
	}

	// Callers read this after the dialog closes to decide whether the signature counts.
	public boolean isValidUser() {
		return this.isValidUser;
	}

	public boolean isValidManager() {
		return this.isValidManager;
	}

	// Authenticates the single signer; a successful result enables OK.
	public void doSign() {
		//Authenticate user
		currentLoggedInUser = userNameFieldPrimary.getText();
		userEnteredPassword = passwordFieldPrimary.getPassword();
		CompletableFuture<Boolean> authenticationFuture = CompletableFuture.completedFuture(false);

		if (currentLoggedInUser != null && userEnteredPassword != null) {
			try {
				signButton.setText(LEX.getText("fe.signing.button"));
				signButton.setEnabled(false);
				authenticationFuture = util.authenticateUser(component,
						BString.make(currentLoggedInUser + ";"
								+ Base64.getEncoder().encodeToString(userEnteredPassword.getValue().getBytes())));
			} catch (ActionInvokeException e) {
				signButton.setText(LEX.getText("fe.sign.button"));
				signButton.setEnabled(true);
				BDialog.error(dialog, LEX.getText("permission.error.title"), LEX.getText("primUser.permission.error.message"));
				return;
			}
		}
		authenticationFuture.thenAccept(futureResult -> {
			isValidUser = futureResult;
			signButton.setText(LEX.getText("fe.sign.button"));
			// The button is re-enabled even after success, so the user can sign again.
			signButton.setEnabled(true);
			if (!isValidUser) {
				try {
					throw new Exception();
				} catch (Throwable e1) {
					log.log(Level.SEVERE, "Authentication Error, Please enter correct credentials", e1);
					BDialog.error(dialog, LEX.getText("authentication.error.title"),
							LEX.getText("authentication.error.message"), e1.getMessage());
				}
			} else
				isValidUser = true;
			if (isValidUser) {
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

	public static boolean getIsLicensedObject(BComponent component) {
		boolean isLicensedObject = true;
		return isLicensedObject;
	}

	// Runs the BQL query "select customerName from electronicSignature:Customer" against the
	// component's station. Each row overwrites the value, so the last row wins. With no rows the
	// value stays null and the next call queries again.
	public static String getCustomerName(BComponent component) {
		if (customerName == null) {
			BITable table = (BITable) (BOrd.make(component.getNavOrd(), "station:|slot:|bql:select customerName from electronicSignature:Customer")
					.resolve(component).get());
			Column cust = table.getColumns().get(0);
			try (TableCursor<BIObject> cursor = table.cursor()) {
				while (cursor.next()) {
					customerName = cursor.cell(cust).toString();
				}
			}
		}
		return customerName;
	}

	// Invokes "call" with "getLegalText,<customer>,<user>", customer first, then wraps the
	// "legalText" slot of the result at lineWidth characters.
	public static String getLegalText(BComponent component, String userName, String customerName, int lineWidth) {
		BComponent result = (BComponent) component.invoke(component.getAction("call"),
				BString.make("getLegalText," + customerName + "," + userName));
		String legalText = result.get("legalText").toString();
		return WordWrap.wrap(legalText, lineWidth);
	}

	// Builds the remote-approval grid only when none is passed, asking the component for secondary
	// users of the slot named by the editor's "SlotName" facet. An empty answer throws
	// "NO-SECONDARY-USERS". Reassigning list does not reach the caller, so the new dropdown can be
	// reached only through the returned grid's "userNameGrid" slot.
	public static BGridPane performRemoteSecondarySign(BGridPane remotesecondaryGrid, BListDropDown list, String primaryUserName,
			BEdgePane secondarySignPane, BWbFieldEditor wbFieldEditor, BComponent component) throws Exception {
		if (remotesecondaryGrid == null) {
			component.loadSlots();
			BComponent result = (BComponent) component.invoke(component.getAction("call"),
					BString.make("getSecondaryUsers," + primaryUserName + "," + ((BFacets) ((BComponent) wbFieldEditor.getCurrentValue()).get("secureSlotFacets")).getFacet("SlotName").toString()));
			String secondaryUsers = result.get("secUser").toString();
			if (secondaryUsers == null || secondaryUsers.contentEquals("")) {
				throw new Exception("NO-SECONDARY-USERS");
			} else {
				remotesecondaryGrid = new BGridPane(2);
				remotesecondaryGrid.setColorRows(true);
				BLabel chooseUser = new BLabel(LEX.getText("remote.chooseUser.label") + " ");
				list = new BListDropDown();
				// These links tell the editor its value changed, pass actions on, and refresh the
				// legal text when a user is picked.
				wbFieldEditor.linkTo(null, list, BListDropDown.valueModified, BWbPlugin.setModified);
				wbFieldEditor.linkTo(null, list, BListDropDown.actionPerformed, BWbPlugin.actionPerformed);
				wbFieldEditor.linkTo(null, list, BListDropDown.listActionPerformed, BAuthenticationFE.changeLegalText);

				String[] secondaryUsersList = secondaryUsers.split(",");
				for (int i = 0; i < secondaryUsersList.length; i++) {
					list.getList().addItem(secondaryUsersList[i]);
				}
				if (secondaryUsersList.length > 0) {
					list.getList().setSelectedIndex(0);
				}
				BButton localButton = new BButton(LEX.getText("remote.local.button"));
				// Both buttons call actions that the field editor must declare,
				// "localSecondarySign" and "sendRemoteSecondaryRequest".
				wbFieldEditor.linkTo("link?", localButton, BButton.actionPerformed, wbFieldEditor.getAction("localSecondarySign"));
				BButton sendRequestButton = new BButton(LEX.getText("remote.sendRequest.button"));
				wbFieldEditor.linkTo("link?", sendRequestButton, BButton.actionPerformed,
						wbFieldEditor.getAction("sendRemoteSecondaryRequest"));
				remotesecondaryGrid.add(null, chooseUser);
				remotesecondaryGrid.add("userNameGrid", new BBorderPane(list, BBorder.none, BInsets.make(0.0, 0.0, 0.0, 0.0)));
				remotesecondaryGrid.add(null, new BBorderPane(localButton, BBorder.none, BInsets.make(0.0, 0.0, 0.0, 0.0)));
				remotesecondaryGrid.add(null, sendRequestButton);
			}
		}
		// Runs on every call, so an existing grid is simply attached again.
		secondarySignPane.setTop(remotesecondaryGrid);
		return remotesecondaryGrid;
	}

	// Appends (97 − length) × 0.7 spaces, rounded down, to strings under 97 characters; longer
	// ones are returned unchanged. For example, a 47-character label gets 50 × 0.7 = 35 spaces.
	public static String formatString(String stringToFormat) {
		if (stringToFormat.length() < maxLableLength) {
			int noOfSpaces = (int) (((maxLableLength - stringToFormat.length()) * multiplicationFactor));
			for (int j = 0; j < noOfSpaces; j++)
				stringToFormat += nonPrintableCharacter;
		}
		return stringToFormat;
	}

	// Returns "" when the remote user qualifies, otherwise a lexicon error message. Roles must
	// share an entry with the editor's manager roles. On an operator-flagged secured slot the user
	// needs operator read and invoke; on any other slot, admin read and invoke.
	public static String validateRemoteUser(BAuthenticationFE authenticationFE) {
		String[] managerRoles = authenticationFE.getSecondaryAuthenticatorRoles().split(",");
		BComponent details = (BComponent) authenticationFE.getCurrentComponent().invoke(
				authenticationFE.getCurrentComponent().getAction("call"),
				BString.make("getSecondaryUserDetails," + authenticationFE.getRemoteSecondaryUser() + ","
						+ ((BFacets) ((BComponent) authenticationFE.getCurrentValue()).get("secureSlotFacets")).getFacet("SlotName")
								.toString()));
		String[] secondaryUsersRoles;
		// A missing "roles" slot means the user was not found, and this is reported as a role
		// mismatch.
		if (details.get("roles") != null) {
			boolean isValidUser = false;
			secondaryUsersRoles = ((BString) details.get("roles")).getString().split(",");
			isValidUser = Arrays.stream(managerRoles).anyMatch(
					role -> Arrays.stream(secondaryUsersRoles).anyMatch(secondaryRole -> secondaryRole.contentEquals(role)));
			if (!isValidUser) {
				log.log(Level.SEVERE, "Secondary user role does not match with primary user's manager role.");
				return LEX.getText("secUser.role.error");
			} else {
				BPermissions permissions = (BPermissions) details.get("permission");
				if (permissions != null) {
					String slotName = ((BFacets) ((BComponent) authenticationFE.getCurrentValue()).get("secureSlotFacets"))
							.getFacet("SlotName").toString();
					if ((Flags.isOperator(authenticationFE.getCurrentComponent(), authenticationFE.getCurrentComponent().getSlot(slotName))
							&& permissions.hasOperatorRead() && permissions.hasOperatorInvoke())
							|| (!Flags.isOperator(authenticationFE.getCurrentComponent(),
									authenticationFE.getCurrentComponent().getSlot(slotName)) && permissions.hasAdminRead()
									&& permissions.hasAdminInvoke()))
						return "";
					else {
						log.log(Level.SEVERE, "Secondary user does not privilege to perform this operation.");
						return LEX.getText("secUser.permission.error.message");

					}
				} else {
					log.log(Level.SEVERE, "Secondary user does not privilege to perform this operation.");
					return LEX.getText("secUser.permission.error.message");
				}
			}
		} else {
			log.log(Level.SEVERE, "Secondary user role does not match with primary user's manager role.");
			return LEX.getText("secUser.role.error");
		}
	}

	// Collects the user's roles, their permissions on the component and their level-2
	// authenticator role into a new detached component. An unknown user gives an empty component,
	// which the callers report as a role error.
	public static BComponent getSecondaryUserDetails(BComponent component, String userName) {
		BComponent comp = new BComponent();
		BUserService userService = (BUserService) getUserService(component);
		userService.loadSlots();
		userService.lease();
		if (userService.get(userName) != null) {

			BUser secondaryUser = (BUser) userService.get(userName);
			secondaryUser.loadSlots();
			secondaryUser.lease();
			comp.add("roles", BString.make(secondaryUser.getRoles()));
			// A copy of the permissions is added, not the object returned for the user.
			comp.add("permission", secondaryUser.getPermissionsFor(component).newCopy());
			comp.add("authRoles",
					BString.make(((BSecureUserMixIn) secondaryUser.getMixIn(BSecureUserMixIn.TYPE)).getLevel2AuthenticatorRole()));
		}
		return comp;
	}

	// Returns null if any step throws, for example when the user does not exist.
	public static BPermissions getPermissions(BComponent component, String userName) {
		try {
			BUser user;
			BPermissions permissions;
			BUserService userService = (BUserService) getUserService(component);
			user = userService.getUser(userName);
			permissions = user.getPermissionsFor(component);
			user = null;
			userService = null;
			component = null;
			userName = null;

			return permissions;

		} catch (Exception e) {
		}
		return null;
	}

	// Cached for the class. It is resolved from the first caller's session and then returned for
	// every later component, whatever its session.
	private static BUserService userService = null;

	public static BUserService getUserService(BComponent component) {

		if (BUIUtil.userService == null) {
			BUIUtil.userService = (BUserService) BOrd
					.make(component.getSession().getAbsoluteOrd(), BOrd.make("station:|slot:/Services/UserService")).get();
		}
		return BUIUtil.userService;
	}

	// Secondary handler bound to the secondarySign action. It rejects a secondary user who matches
	// the primary, authenticates, then asks the component for the user's details. It requires a
	// shared manager role plus admin write and operator invoke. On success it locks the user list
	// and the comment box.
	public void doSecondarySign() throws Exception {

		// Atomic so the callback lambda can update it; a plain local would have to be effectively
		// final.
		AtomicBoolean isValidUser = new AtomicBoolean(false);

		// Check that both users aren't the same
		if (userNameFieldPrimary.getText().toLowerCase()
				.contentEquals(userNameFieldSecondary.getSelectedItem().toString().toLowerCase())) {
			isValidManager = false;
			log.log(Level.SEVERE, "Authentication Error", "Primary user cannot use their credentials for secondary authentication.");
			BDialog.error(dialog, LEX.getText("authentication.error.title"), LEX.getText("primaryUser.authentication.error"));
			return;
		}

		isValidManager = false;
		CompletableFuture<Boolean> authenticationFuture = CompletableFuture.completedFuture(false);
		if (userNameFieldSecondary.getSelectedItem().toString() != null && passwordFieldSecondary.getPassword() != null) {
			secondarySignButton.setText(LEX.getText("fe.signing.button"));
			secondarySignButton.setEnabled(false);
			authenticationFuture = util.authenticateUser(component,
					BString.make(userNameFieldSecondary.getSelectedItem().toString() + ";"
							+ Base64.getEncoder().encodeToString(passwordFieldSecondary.getPassword().getValue().getBytes())));
		}
		authenticationFuture.thenAccept(futureResult -> {
			secondarySignButton.setText(LEX.getText("fe.sign.button"));
			secondarySignButton.setEnabled(true);
			isValidManager = futureResult;
			if (!isValidManager) {
				try {
					throw new Exception();
				} catch (Throwable e) {
					log.log(Level.SEVERE, "Authentication Error, Please enter correct credentials", e);
					BDialog.error(dialog, LEX.getText("authentication.error.title"),
							LEX.getText("authentication.error.message"), e.getMessage());
				}
			} else {
				boolean showSuccessDialog = true;
				String[] managerRoles = secondaryAuthenticatorRoles.split(",");
				// The details come from the station through the component's "call" action, not
				// from a local UserService.
				BComponent details = (BComponent) component.invoke(component.getAction("call"),
						BString.make("getSecondaryUserDetails," + userNameFieldSecondary.getSelectedItem().toString()));
				String[] secondaryUsersRoles;
				if (details.get("roles") != null) {
					secondaryUsersRoles = ((BString) details.get("roles")).getString().split(",");
					isValidUser.set(Arrays.stream(managerRoles).anyMatch(
							role -> Arrays.stream(secondaryUsersRoles).anyMatch(secondaryRole -> secondaryRole.contentEquals(role))));
					if (!isValidUser.get()) {
						showSuccessDialog = false;
						log.log(Level.SEVERE, "Authentication Error",
								"Secondary user role does not match with primary user's manager role.");
						BDialog.error(dialog, LEX.getText("authentication.error.title"), LEX.getText("secUser.role.error"));
					} else {
						BPermissions permissions = (BPermissions) details.get("permission");
						if (permissions != null) {
							// This check differs from doSecondarySign1 and validateRemoteUser: it
							// requires admin write together with operator invoke.
							if (!(permissions.hasAdminWrite() && permissions.hasOperatorInvoke())) {
								showSuccessDialog = false;
								log.log(Level.SEVERE, "Permission Error", "Secondary user does not privilege to perform this operation.");
								BDialog.error(dialog, LEX.getText("permission.error.title"),
										LEX.getText("secUser.permission.error.message"));
							}
						} else {
							showSuccessDialog = false;
							BDialog.error(dialog, LEX.getText("permission.error.title"), LEX.getText("secUser.permission.error.message"));
						}
					}
				} else {
					showSuccessDialog = false;
					BDialog.error(dialog, LEX.getText("authentication.error.title"), LEX.getText("secUser.role.error"));
				}

				if (isValidManager && showSuccessDialog) {
					secondarySignButton.setText(LEX.getText("fe.signed.button"));
					okButton.setEnabled(true);
					// Locking these widgets keeps the approved user and comment from changing
					// after the signature.
					userNameFieldSecondary.setEnabled(false);
					commentEditorS.getEditor().setEditable(false);
					commentEditorS.setEnabled(false);
					log.log(Level.FINE, "Authentication Successful, Please click on OK/CANCEL button to continue");
				}
			}
		}).exceptionally(e -> {
			secondarySignButton.setText(LEX.getText("fe.sign.button"));
			secondarySignButton.setEnabled(true);
			return null;
		});
	}

	// Picks the user shown on the selected tab and reloads the legal text for it at the current
	// wrap width; failures are only logged.
	public void doChangeLegalText() {
		try {
			String userName = "";
			if (centerPane.getSelectedPane() == secondarySignPane) {
				userName = userNameFieldSecondary.getSelectedItem().toString();
			} else {
				userName = userNameFieldPrimary.getText();
			}
			log.finest("doChangeLegalText - customer name [" + customerName + "] - user name[" + userName + "]");
			leagalTextEditor.setText(BUIUtil.getLegalText(component, userName, customerName,
					isSecondary ? maxLegalTextCharactersForDualSignature : maxLegalTextCharactersForSingleSignature));
		} catch (Exception ex) {
			log.log(Level.SEVERE, "Error while setting legal text", ex);
		}

	}

	// Order: primary comment, then secondary comment, then the selected secondary user. Dual mode
	// gives three entries; single mode gives only the primary comment.
	public List<String> getDetailsForHistoryLogging()
	{
		List<String> details = new ArrayList<>();
		if(commentEditor!= null )
			details.add(commentEditor.getText());
		if(commentEditorS != null)
			details.add(commentEditorS.getText());
		if(userNameFieldSecondary!= null)
			details.add((String) userNameFieldSecondary.getSelectedItem());
		return details;
	}

	protected static final Logger log = Logger.getLogger("electronicSignature:UIUtil");
	// Starts at 1; showPopUp increments it before building link names.
	private int counter = 1;
	// Wrap widths for the legal text: 50 columns in dual mode, 40 in single mode.
	public final static int maxLegalTextCharactersForDualSignature = 50;
	public final static int maxLegalTextCharactersForSingleSignature = 40;
}
