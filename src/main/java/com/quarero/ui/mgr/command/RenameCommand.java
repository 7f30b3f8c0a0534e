/*
 * Runs the rename command of a transfer widget, applying the secondary role check and the primary
 * permission check to every component. Folders that pass these checks are renamed at once. Other
 * components must be licensed and must pass the authentication popup built by the shared BUIUtil,
 * after which the widget's doRename runs. If the name actually changed, the new name is recorded
 * through the dashboard configuration's updateHistory action. An unlicensed component gets a
 * license dialog, and a failed check or cancelled popup returns null without renaming.
 */
package com.quarero.ui.mgr.command;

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
import java.util.logging.Level;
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
import javax.baja.util.BFolder;
import javax.baja.util.Lexicon;

/**
 * Rename Transfer Widget Command.
 *
 */
public class RenameCommand extends Command {

    /**
     * The same instance builds and opens the popup and later answers the validation and
     * history-detail queries, so those reads refer to the popup it showed.
     */
    BUIUtil util=new BUIUtil();
    BComponent component;
    /**
     * Constructor.
     *
     */
    public RenameCommand(BTransferWidget owner,BComponent comp)
    {
        super(owner, UiLexicon.bajaui().module, "commands.rename");
        this.component = comp;
        // The enabled state is read from the owner once, when the command is built.
        setEnabled(owner.isRenameEnabled());
    }

    /**
     * Checks permissions and authentication, then renames the component.
     *
     */
    public CommandArtifact doInvoke() throws Exception 
    { 
        
        // Never opened here; it only owns the error dialogs shown by the permission checks.
        BDialog permissionDialog = new BDialog();
        permissionDialog.setBoundsCenteredOnOwner();
        permissionDialog.setScreenSizeToPreferredSize();
        /*
         * Check whether object is secured and validating whether permission is present to rename it, if not then show error
         */
        if(component.get("isSecuredSecondary") != null) 
        {
            try
            {
                // Failure arrives as ActionInvokeException and becomes an error dialog;
                // secondaryManagerRoles and loginUserName are read with toString, so they must
                // exist whenever isSecuredSecondary does.
                Helper.checkSecondaryAuthenticatorRole((BBoolean)component.get("isSecuredSecondary"),component.get("secondaryManagerRoles").toString(),component,component.get("loginUserName").toString(),"rename");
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
            // Both operator invoke and admin write are needed; lacking either one stops the
            // rename.
            if (!permission.hasOperatorInvoke() || !permission.hasAdminWrite()) 
            {
                BDialog.error(permissionDialog, LEX.getText("permission.error.title"), LEX.getText("primUser.permission.error.message"));
                return null;
            }
        }
        /*
         * If object to be renamed is BFolder : then allow it to be renamed
         */
        if (component instanceof BFolder)
        {
            // Folders skip the license check and the popup, so their rename writes no history
            // entry.
            return invokeCommand();
        }
        /*
         * Check whether object is license 
         * */
        if(BUIUtil.getIsLicensedObject(component))
        {
            // The popup is told whether a manager must also sign and is given the login user name
            // of the secured point, or an empty string for other types.
            BBorderPane borderPane = new BBorderPane(util.showPopUp(component,component.get("isSecuredSecondary") != null,getLogginUserName(component)), 4, 6, 4, 6);
            // Only an OK result continues; any other result returns null without renaming.
            int result = util.open(getOwner(),LEX.getText("authenticate.user.title"),borderPane, BDialog.OK_CANCEL,null,null);
            if (result == BDialog.OK) 
            {
                
                // A valid user is enough without isSecuredSecondary; with it, the manager must
                // also be valid, and otherwise null is returned with no dialog.
                boolean isValidUser =  (component.get("isSecuredSecondary") == null && util.isValidUser()) || (component.get("isSecuredSecondary") != null && util.isValidUser() && util.isValidManager());
                
                if (isValidUser) 
                {
                    // The default parameter of the component's call action holds the secure slot
                    // facets and carries the history details.
                    BSecureCall actionPoint = (BSecureCall) component.getActionParameterDefault(component.getAction("call"));
               
                    String formattedSessionNavOrd = actionPoint.getSecureSlotFacets().get("SessionNavOrd").toString();
                    
                    String dashBoardHandle = actionPoint.getSecureSlotFacets().getFacet("dashboardHandle").toString();
                    // The dashboard is resolved by handle on the session's station; for example,
                    // session ord S and handle H give S|station:|h:H.
                    BSecuredDashboardConfiguration dashBoardComponent = (BSecuredDashboardConfiguration) BOrd.make(formattedSessionNavOrd +"|station:|h:" +dashBoardHandle).get();
                    actionPoint.setActionName("rename");

                    // Index 0 holds the primary comments, 1 the secondary comments and 2 the
                    // manager; indices 1 and 2 are used only for secondary-secured components.
                    List<String> details = util.getDetailsForHistoryLogging();
                    if (component.get("isSecuredSecondary") != null) 
                    {
                        actionPoint.setSecondaryComments(details.get(1));
                        actionPoint.setManager(details.get(2));
                    }
                    actionPoint.setPrimaryComments(details.get(0));
                    // Kept for comparison after doRename; for example, renaming A to B makes the
                    // names differ, so B is sent as the new value.
                    String oldName = component.getName();
                    CommandArtifact artifact = invokeCommand();
                    // This is read after the rename, so the history records the name the component
                    // holds once doRename has returned; a cancelled rename records nothing.
                    if (component.getName().equals(oldName)) return artifact;
                    actionPoint.setNewValue(component.getName());
                    // History is written after the rename, so an exception from updateHistory
                    // leaves the new name in place and propagates out of doInvoke.
                    dashBoardComponent.invoke(dashBoardComponent.getAction("updateHistory"), actionPoint);
                    return artifact;
                    
                }
                else
                {
                    return null;
                }
             
            }
            return null;
        }
        else
        {
            log.log(Level.FINE, "InValid License","Electronic Signature feature not licensed");
            BDialog.open(getOwner(), LEX.getText("invalid.license.title"),new BLabel(LEX.getText("electronic.signature.notLicensed")), 3);
            return null;  
        }  
      
    }
    
   
    /**
     * The one place that delegates to the owning widget's rename, used by both the folder path and
     * the signed path.
     */
    private CommandArtifact invokeCommand() throws Exception
    {
        return ((BTransferWidget)getOwner()).doRename();
    }
    /*
     * Returns the login user name stored on the secured point
     */
    private String getLogginUserName(BComponent component)
    {
        // Checks eight secured point and writable types in this order; any other component yields
        // an empty string.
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
    private static final Lexicon LEX=Lexicon.make(RenameCommand.class);

    protected static final Logger log = Logger.getLogger("electronicSignature:RenameCommand");
    
    
}
