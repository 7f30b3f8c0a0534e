/*
 * Replaces the standard manager edit prompt with a custom dialog and validates the first row
 * before the edit is accepted. If the dialog returns result 1 and the row's target is a customer,
 * zone, reason set or reasons component, the code walks the dialog's widget tree to its table. It
 * checks row 0 cell by cell against rules keyed on column name, then throws one Exception listing
 * every error found. Any other dialog result is treated as a cancel: the add commands that the
 * customer, zone, reasons and reason-set managers publish in static fields are re-enabled, and
 * false is returned.
 */
package com.quarero.ui.mgr.secureddashboard;

import com.quarero.model.config.BCustomer;
import com.quarero.model.config.BReasonSet;
import com.quarero.model.config.BReasons;
import com.quarero.model.config.BZone;
import com.quarero.ui.mgr.reason.BReasonsConfigurationManager;
import com.quarero.ui.mgr.reasonSet.BReasonSetConfigurationManager;
import com.quarero.ui.mgr.util.BCustomMgrEditDialog;
import com.quarero.ui.mgr.util.BCustomPointSelectorFieldEditor;
import com.quarero.ui.mgr.util.ValidationUtil;
import com.quarero.ui.mgr.zone.BZoneConfigurationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.sys.BComponent;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.table.BTable;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrEdit;

public class CustomMgrEdit extends MgrEdit {
    /**
     * Incremented on every call to prompt and shared by all instances, since it is static.
     */
    static  int  promptCounter = 0;
    /**
     * Provides the length checks and the phone-number check used during validation.
     */
    ValidationUtil util = new ValidationUtil();
    private static final Lexicon LEX = Lexicon.make(CustomMgrEdit.class);
    protected static final Logger log = Logger.getLogger("electronicSignature:ReasonsConfigurationManager");

    public CustomMgrEdit(BAbstractManager manager, String title)
    {
        super(manager, title);
    }
    /**
     * A copy of the point selector's zonePrimaryPropertyList, taken when this edit is constructed,
     * so later changes to that static list do not affect it.
     */
    List<String> tempPrimaryList  = new ArrayList<>(BCustomPointSelectorFieldEditor.zonePrimaryPropertyList);

    /**
     * Open the edit dialog and validate the entered values.
     * Throws an exception listing all validation errors; returns false if the dialog was cancelled.
     */
    public boolean prompt() throws Exception
    {
        promptCounter++;
        BCustomMgrEditDialog dialog = new BCustomMgrEditDialog(this, getSelectAll());
        dialog.setScreenSizeToPreferredSize();
        dialog.setBoundsCenteredOnOwner();
        dialog.open();

        // Result 1 leads to validation; any other result goes to the cancel branch below.
        if(dialog.getResult() == 1) {
            List<String> errorList = new ArrayList<String>();
            // Only row 0 is validated, matching the single row that promptForNew adds for a new
            // customer.
            BComponent component = this.getRow(0).getTarget();

            // Other target types skip validation and are accepted as entered; BReasonSet and
            // BReasons enter the walk, but no column rule below applies to them.
            if((component instanceof BCustomer) || (component instanceof BZone) || (component instanceof BReasonSet) || (component instanceof BReasons)) {
                // walk the dialog's widget tree down to the edit table and validate its first row
                BWidget[] widgets = dialog.getChildWidgets();
                for (BWidget bWidget : widgets) {
                    // Widget types are matched by type name, ignoring case, and the casts assume
                    // the outer EdgePane's center and the inner EdgePane's top are BorderPanes; a
                    // dialog laid out differently would throw ClassCastException or validate
                    // nothing.
                    if (bWidget.getType().toString().equalsIgnoreCase("bajaui:EdgePane")) {
                        BBorderPane tempBorderPane = (BBorderPane) ((BEdgePane) bWidget).getCenter();
                        BWidget[] borderPaneChild = tempBorderPane.getChildWidgets();
                        for (BWidget bWidget2 : borderPaneChild) {
                            if (bWidget2.getType().toString().equalsIgnoreCase("bajaui:scrollPane")) {
                                BScrollPane tempScrollPane = (BScrollPane) bWidget2;
                                BWidget[] scrollPaneChild = tempScrollPane.getChildWidgets();
                                for (BWidget bWidget3 : scrollPaneChild) {
                                    if (bWidget3.getType().toString().equalsIgnoreCase("bajaui:edgePane")) {
                                        BBorderPane innerBorderPane = (BBorderPane) ((BEdgePane) bWidget3).getTop();
                                        BWidget[] innerBorderPaneChild = innerBorderPane.getChildWidgets();
                                        for (BWidget bWidget4 : innerBorderPaneChild) {
                                            if (bWidget4.getType().toString().equalsIgnoreCase("bajaui:table")) {
                                                BTable table = (BTable) bWidget4;
                                                // Cell values come from the dialog table's model and
                                                // are indexed by i in step with the column names
                                                // read next.
                                                Object[] rowValues = table.getModel().getRowValues(0);
                                                String columnKey;
                                                String[] columns = table.getModel().getColumnNames();
                                                for (int i = 0; i < columns.length; i++) {
                                                    columnKey = columns[i];
                                                    // Spaces are removed and matching ignores case, so a
                                                    // column named Customer Name becomes CustomerName,
                                                    // which matches customerName.
                                                    columnKey = columnKey.replaceAll(" ", "");
                                                    if (component instanceof BCustomer) {
                                                        // An empty address and an over-length address each
                                                        // add a different lexicon message that includes the
                                                        // column name.
                                                        if (columnKey.equalsIgnoreCase("address")) {
                                                            String cellValue = (rowValues[i]).toString();
                                                            if (cellValue == "" || cellValue == null || cellValue.equalsIgnoreCase("")) {
                                                                errorList.add(LEX.getText("text.alpha.empty") + " " + columns[i]);
                                                            }
                                                            else if(!util.validateAddressLength(cellValue)){
                                                                errorList.add(columns[i] + " " + LEX.getText("text.alpha.length.limit.200")+ "\n");
                                                            }
                                                        }
                                                        // Both name columns share one rule: empty values are
                                                        // rejected, and otherwise validateCustomerNameLength
                                                        // must pass.
                                                        if (columnKey.equalsIgnoreCase("customerName") || columnKey.equalsIgnoreCase("contactPersonName")) {
                                                            String cellValue = (rowValues[i]).toString();
                                                            if (cellValue == "" || cellValue == null || cellValue.equalsIgnoreCase("")) {
                                                                errorList.add(LEX.getText("text.alpha.empty") + " " + columns[i]);
                                                            }
                                                            else if(!util.validateCustomerNameLength(cellValue)){
                                                                errorList.add(columns[i] + " " + LEX.getText("text.alpha.length.limit.100")+ "\n");
                                                            }
                                                        }
                                                        // Phone numbers have no separate emptiness check, so
                                                        // validateInternationalPhoneNumber alone decides
                                                        // whether an empty value is accepted.
                                                        if (columnKey.equalsIgnoreCase("customerPhoneNumber") || columnKey.equalsIgnoreCase("contactPersonPhoneNumber")) {
                                                            String cellValue = (rowValues[i]).toString();
                                                            if(!util.validateInternationalPhoneNumber(cellValue)) {
                                                                errorList.add(columns[i] + LEX.getText("num.valid.text")+ "\n");
                                                            }
                                                        }
                                                    }
                                                    if (component instanceof BZone) {
                                                        // Zone name and location are optional: only a
                                                        // non-empty value is checked, and
                                                        // validateZoneLocationLength applies to both.
                                                        if (columnKey.equalsIgnoreCase("zoneName") || columnKey.equalsIgnoreCase("zoneLocation")) {
                                                            String cellValue = (rowValues[i]).toString();
                                                            if (cellValue != "" && cellValue != null && !cellValue.equalsIgnoreCase("")
                                                                    && !util.validateZoneLocationLength(cellValue)) {
                                                                errorList.add(columns[i] + " " + LEX.getText("text.alpha.length.limit.50")+ "\n");
                                                            }
                                                        }
                                                        if (columnKey.equalsIgnoreCase("pointList")) {
                                                            (rowValues[i]).toString();
                                                        }
                                                    }
                                                }

                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
                // Errors are joined by prepending each one, so they appear in reverse order; for
                // example, [A, B] gives B, newline, A, newline, and entries that already end in a
                // newline leave a blank line.
                if(errorList.size() > 0){
                    log.log(Level.SEVERE, "prompt - "+ errorList.toString()+"");
                    String errorString ="";
                    ListIterator<String> iterator =  errorList.listIterator();
                    while(iterator.hasNext()) {
                        errorString = iterator.next()+"\n" + errorString;
                    }
                    throw new Exception(errorString);
                }

                return true;
            }
            // Reached for target types outside the four validated ones.
            return true;
        }
        else {
        // Each manager's add command is re-enabled if it has been published, so a cancelled prompt
        // from any of these managers leaves its add command usable; commands not yet created stay
        // null and are skipped.
        if(BSecuredDashboardConfigurationManager.addCustomerCommand != null)
            BSecuredDashboardConfigurationManager.addCustomerCommand.setEnabled(true);

            if(BZoneConfigurationManager.addZoneCommand != null)
                BZoneConfigurationManager.addZoneCommand.setEnabled(true);

            if(BReasonsConfigurationManager.addReasonsCommand != null)
                BReasonsConfigurationManager.addReasonsCommand.setEnabled(true);

            if(BReasonSetConfigurationManager.addReasonSetCommand != null)
                BReasonSetConfigurationManager.addReasonSetCommand.setEnabled(true);

        return false;
        }
    }
}
