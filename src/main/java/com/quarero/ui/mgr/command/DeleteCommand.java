/*
 * Runs the delete command of a transfer widget, putting permission and signature checks in front
 * of the delete for secured components. Reason sets, reasons and zones skip every check and go
 * straight to the widget's doDelete. For other components, the secondary role check and the
 * primary permission check run first, followed by a license check. A licensed component then gets
 * an authentication popup built by the shared BUIUtil. The delete runs only after the signers are
 * validated and a history entry has been sent to the dashboard configuration.
 */
package com.quarero.ui.mgr.command;

import com.quarero.model.config.BReasonSet;
import com.quarero.model.config.BReasons;
import com.quarero.model.config.BZone;
import com.norderio.ps.model.BSecuredBooleanPoint;
import com.norderio.ps.model.BSecuredBooleanWritable;
import com.norderio.ps.model.BSecuredDashboardConfiguration;
import com.norderio.ps.model.BSecuredEnumPoint;
import com.norderio.ps.model.BSecuredEnumWritable;
import com.norderio.ps.model.BSecuredNumericPoint;
import com.norderio.ps.model.BSecuredNumericWritable;
import com.norderio.ps.model.BSecuredStringPoint;
import com.norderio.ps.model.BSecuredStringWritable;
import com.norderio.ps.model.Helper;
import com.norderio.ps.model.parameters.BSecureCall;
import com.norderio.ps.util.BUIUtil;

import java.util.List;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.security.BPermissions;
import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Lexicon;

public class DeleteCommand extends Command 
{
    /**
     * The same instance builds the popup, opens it and later answers isValidUser, isValidManager
     * and getDetailsForHistoryLogging, so those reads refer to the popup this instance showed.
     */
    BUIUtil util = new BUIUtil();
    /**
     * Component the command acts on; doInvoke reads its type and slots, while the delete itself is
     * done by the owning widget.
     */
    BComponent component;

    public DeleteCommand(BTransferWidget owner, BComponent comp) 
    {
        super(owner, UiLexicon.bajaui().module, "commands.delete");
        component = comp;
        // The enabled state is read from the owner once, when the command is built.
        setEnabled(owner.isDeleteEnabled());
    }

    public CommandArtifact doInvoke() throws Exception 
    {

        // Reason sets, reasons and zones bypass all checks below and reach the plain delete at the
        // end of the method.
        if (!(component instanceof BReasonSet) && !(component instanceof BReasons) && !(component instanceof BZone))
        {
            // This dialog is never opened here; it only serves as the owner for the error dialogs
            // below.
            BDialog permissionDialog = new BDialog();
            permissionDialog.setBoundsCenteredOnOwner();
            permissionDialog.setScreenSizeToPreferredSize();
            // The presence of an isSecuredSecondary slot, not its value, decides whether the
            // secondary role check runs; the value is passed on as a BBoolean.
            if (component.get("isSecuredSecondary") != null) 
            {
                try
                {
                    // Failure is signalled by ActionInvokeException, which becomes an error
                    // dialog; secondaryManagerRoles and loginUserName are read with toString, so
                    // any component with isSecuredSecondary must also carry both slots.
                    Helper.checkSecondaryAuthenticatorRole((BBoolean)component.get("isSecuredSecondary"),component.get("secondaryManagerRoles").toString(),component,component.get("loginUserName").toString(),"delete");      
                }
                catch(ActionInvokeException e)
                {
                    BDialog.error(permissionDialog, LEX.getText("permission.error.title"), LEX.getText("primUser.permission.error.message"));
                    return null;
                }
                
            }
            if (component.get("isSecuredPrimary") != null)
            {
                BPermissions permission = component.getPermissions(null);
                // Both operator invoke and admin write are required; lacking either one stops the
                // delete.
                if (!permission.hasOperatorInvoke() || !permission.hasAdminWrite()) 
                {
                    BDialog.error(permissionDialog, LEX.getText("permission.error.title"), LEX.getText("primUser.permission.error.message"));
                    return null;
                }
            }
            // Unlicensed components get an informational dialog instead of a delete.
            if (BUIUtil.getIsLicensedObject(component)) 
            {

                // The popup is told whether a manager must also sign and is given the login user
                // name of the secured point, or an empty string for other types.
                BBorderPane borderPane = new BBorderPane(util.showPopUp(component,component.get("isSecuredSecondary") != null,getLogginUserName(component)), 4.0, 6.0, 4.0, 6.0);
                 // Only an OK result continues; any other result returns null and nothing is
                 // deleted.
                 int result = util.open(getOwner(), LEX.getText("authenticate.user.title"), borderPane, BDialog.OK_CANCEL, null, null);
 
                 if (result == BDialog.OK)
                 {
                     try 
                     {
                         // Without isSecuredSecondary a valid user is enough; with it, both user
                         // and manager must be valid. If this is false, control falls through to
                         // the final return null with no dialog.
                         boolean isValidUser = (component.get("isSecuredSecondary") == null
                                 && util.isValidUser())
                                 || (component.get("isSecuredSecondary") != null
                                         && util.isValidUser() && util.isValidManager());
                         if(isValidUser)
                         {
                             // The default parameter of the component's call action holds the
                             // secure slot facets and carries the history details sent to
                             // updateHistory.
                             BSecureCall actionPoint = (BSecureCall) component
                                     .getActionParameterDefault(component
                                             .getAction("call"));
                             // Without a dashboardHandle facet there is no dashboard to log to, so
                             // the delete is refused with a permission error.
                             if (actionPoint.getSecureSlotFacets().getFacet("dashboardHandle") != null) 
                             {
                               
                                 String formattedSessionNavOrd = actionPoint.getSecureSlotFacets().get("SessionNavOrd").toString();
 
                                 String dashBoardHandle = actionPoint.getSecureSlotFacets().getFacet("dashboardHandle").toString();
                                 // The dashboard configuration is resolved by handle on the
                                 // session's station; for example, session ord S and handle H give
                                 // the ord S|station:|h:H.
                                 BSecuredDashboardConfiguration dashBoardComponent = (BSecuredDashboardConfiguration) BOrd
                                         .make(formattedSessionNavOrd + "|station:|h:"
                                                 + dashBoardHandle).get();
                                 actionPoint.setActionName("delete");
                                 // Index 0 holds the primary comments, 1 the secondary comments
                                 // and 2 the manager; indices 1 and 2 are read only for
                                 // secondary-secured components.
                                 List<String> details = util.getDetailsForHistoryLogging();
                                 if (component.get("isSecuredSecondary") != null) 
                                 {
                                     actionPoint
                                             .setSecondaryComments(details.get(1));
                                     actionPoint.setManager(details.get(2));
                                 }
                                 actionPoint.setPrimaryComments(details.get(0));
                                 // The history entry is written before the delete runs, so a
                                 // failed updateHistory leaves the component in place.
                                 dashBoardComponent.invoke(dashBoardComponent.getAction("updateHistory"),actionPoint);
                                 return ((BTransferWidget) getOwner()).doDelete();
                             } 
                             else
                             {
                                 BDialog.error(permissionDialog, LEX.getText("permission.error.title"), LEX.getText("user.permission.error.message"));
                                 return null;
                             }
                         }
                     } 
                     catch (Exception ex) 
                     {
                         // Any exception in this block, from resolving the dashboard through
                         // the delete, is shown to the user and the command returns null.
                         BDialog.error(getOwner(), ex);
                         return null;
                      }
                 }
                 return null;
            }
            else
            {
                BDialog.open(getOwner(), LEX.getText("invalid.license.title"),new BLabel(LEX.getText("electronic.signature.notLicensed")), 3);
                return null; 
            }
        }
        // Reached only by reason sets, reasons and zones.
        return ((BTransferWidget)getOwner()).doDelete();
        
    }
    
    /**
     * Checks eight secured point and writable types in this order and returns the matching login
     * user name; any other component yields an empty string.
     */
    private String getLogginUserName(BComponent component)
    {
        String logginUserName = "";
        if(component instanceof BSecuredBooleanWritable)
        {
            logginUserName = ((BSecuredBooleanWritable)component).getLoginUserName();
        }
        else if(component instanceof BSecuredBooleanPoint)
        {
            logginUserName = ((BSecuredBooleanPoint)component).getLoginUserName();

        }
        else if(component instanceof BSecuredNumericWritable)
        {
            logginUserName = ((BSecuredNumericWritable)component).getLoginUserName();
        }
        else if(component instanceof BSecuredNumericPoint)
        {
            logginUserName = ((BSecuredNumericPoint)component).getLoginUserName();

        }
        else if(component instanceof BSecuredEnumWritable)
        {
            logginUserName = ((BSecuredEnumWritable)component).getLoginUserName();
        }
        else if(component instanceof BSecuredEnumPoint)
        {
            logginUserName = ((BSecuredEnumPoint)component).getLoginUserName();

        }
        else if(component instanceof BSecuredStringWritable)
        {
            logginUserName = ((BSecuredStringWritable)component).getLoginUserName();
        }
        else if(component instanceof BSecuredStringPoint)
        {
            logginUserName = ((BSecuredStringPoint)component).getLoginUserName();

        }
        return logginUserName;
    }
    

    /** Always return this.  This lets the last one win. */
    protected Command doMerge(Command c) { return this; }

    /**
     * Source of every dialog title and message shown by this command.
     */
    private static final Lexicon LEX = Lexicon.make(DeleteCommand.class);

    protected static final Logger log = Logger.getLogger("electronicSignature:DeleteCommand");
}
