/*
 * Lets a Workbench user change a component's display name by storing the new text, keyed by the
 * component's slot name, in a hidden displayNames facets map on the parent. A component without a
 * call action is renamed straight away. For a signed component the order is fixed: role and
 * permission checks, the licence check, the signature popup, and only then the name dialog. Only a
 * real change fills the call parameter with the old and new names and the comments and passes it
 * to the dashboard's updateHistory action.
 */
package com.quarero.ui.mgr.command;

import com.norderio.ps.model.BSecuredDashboardConfiguration;
import com.norderio.ps.model.Helper;
import com.norderio.ps.model.parameters.BSecureCall;
import com.norderio.ps.util.BUIUtil;

import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.security.BPermissions;
import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Lexicon;

/**
 * Set Display Name: asks for the new display name and stores it in the parent's displayNames slot. A component that
 * is signed (it has the "call" action: the secured points, the customer) goes RenameCommand's way: role and permission
 * checks, the e-signature popup, then the change is recorded through the dashboard's updateHistory.
 */
public class SetDisplayNameCommand extends Command {

    /**
     * Carries the popup's outcome between steps: showPopUp builds it, open shows it, and
     * isValidUser, isValidManager and getDetailsForHistoryLogging are read from the same instance
     * afterwards.
     */
    BUIUtil util = new BUIUtil();
    BComponent component;

    /**
     * Label and icon come from the bajaui lexicon entry for the setDisplayName command.
     */
    public SetDisplayNameCommand(BWidget owner, BComponent comp)
    {
        super(owner, UiLexicon.bajaui().module, "commands.setDisplayName");
        this.component = comp;
    }

    public CommandArtifact doInvoke() throws Exception
    {
        // Components without a call action skip every check and write no history.
        if (component.getAction("call") == null) { askAndSet(); return null; }
        // Dual signature is chosen by the presence of the isSecuredSecondary slot, not by its
        // value.
        boolean dual = component.get("isSecuredSecondary") != null;
        try
        {
            // Only an ActionInvokeException from the role check becomes the permission message;
            // any other exception leaves doInvoke.
            if (dual) Helper.checkSecondaryAuthenticatorRole((BBoolean)component.get("isSecuredSecondary"), component.get("secondaryManagerRoles").toString(), component, component.get("loginUserName").toString(), "setDisplayName");
        }
        catch (ActionInvokeException e) { return error("primUser.permission.error.message"); }
        BPermissions permission = component.getPermissions(null);
        // A primary-secured component needs both operator invoke and admin write for the current
        // user.
        if (component.get("isSecuredPrimary") != null && (!permission.hasOperatorInvoke() || !permission.hasAdminWrite()))
            return error("primUser.permission.error.message");
        // An unlicensed component shows a notice and stops before any popup opens.
        if (!BUIUtil.getIsLicensedObject(component))
        {
            BDialog.open(getOwner(), LEX.getText("invalid.license.title"), new BLabel(LEX.getText("electronic.signature.notLicensed")), 3);
            return null;
        }
        BBorderPane borderPane = new BBorderPane(util.showPopUp(component, dual, ""), 4, 6, 4, 6);
        // Cancel, an invalid primary signer or, for dual, an invalid manager ends the command
        // before the name is asked, so nothing is renamed.
        if (util.open(getOwner(), LEX.getText("authenticate.user.title"), borderPane, BDialog.OK_CANCEL, null, null) != BDialog.OK
            || !util.isValidUser() || dual && !util.isValidManager()) return null;
        BSecureCall actionPoint = (BSecureCall) component.getActionParameterDefault(component.getAction("call"));
        BFacets facets = actionPoint.getSecureSlotFacets();
        // Without a dashboard handle there is nowhere to record the change, so the rename is
        // refused before the name dialog.
        if (facets.getFacet("dashboardHandle") == null) return error("user.permission.error.message");
        BSecuredDashboardConfiguration dashBoardComponent = (BSecuredDashboardConfiguration) BOrd.make(facets.get("SessionNavOrd") + "|station:|h:" + facets.getFacet("dashboardHandle")).get();
        // Taken before askAndSet runs, so the history gets the name as it was.
        String old = component.getDisplayName(null);
        // Cancel or an unchanged name stops here; the signature was given, but no history entry is
        // written.
        if (!askAndSet()) return null;
        actionPoint.setActionName("setDisplayName");
        actionPoint.set("oldValue", BString.make(old));
        actionPoint.setNewValue(component.getDisplayName(null));
        // Index 0 holds the primary comments, 1 the secondary comments and 2 the manager; the last
        // two are used only for dual signature.
        List<String> details = util.getDetailsForHistoryLogging();
        if (dual)
        {
            actionPoint.setSecondaryComments(details.get(1));
            actionPoint.setManager(details.get(2));
        }
        actionPoint.setPrimaryComments(details.get(0));
        dashBoardComponent.invoke(dashBoardComponent.getAction("updateHistory"), actionPoint);
        return null;
    }

    /** Asks for the name (a text field holding the current display name); OK with a new name stores it. */
    private boolean askAndSet()
    {
        String old = component.getDisplayName(null);
        BTextField field = new BTextField(old, 30);
        // Both Cancel and an unchanged text return false, and the calling code then writes no
        // history.
        if (BDialog.open(getOwner(), getLabel(), field, BDialog.OK_CANCEL) != BDialog.OK || field.getText().equals(old)) return false;
        BComplex parent = component.getParent();
        BValue names = parent.get("displayNames");
        // Builds a map from the existing one, or from an empty one, with this component's name set
        // to the new text, replacing any earlier entry for it.
        BFacets map = BFacets.make(names instanceof BFacets ? (BFacets) names : BFacets.NULL, component.getName(), BString.make(field.getText()));
        // The first rename adds the slot with the hidden flag; later renames replace its value.
        if (names == null) ((BComponent) parent).add("displayNames", map, Flags.HIDDEN);
        else parent.set("displayNames", map);
        return true;
    }

    /**
     * Always returns null, so callers can show the message and end doInvoke in one statement.
     */
    private CommandArtifact error(String key)
    {
        BDialog.error(getOwner(), LEX.getText("permission.error.title"), LEX.getText(key));
        return null;
    }

    private static final Lexicon LEX = Lexicon.make(SetDisplayNameCommand.class);
}
