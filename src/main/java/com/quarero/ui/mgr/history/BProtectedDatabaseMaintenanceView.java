/*
 * Presents a history maintenance view: the user picks histories in a chooser, chooses one of three
 * mutually exclusive operations (clear records before a date, clear all records, delete the
 * histories) and runs it. Loading a configuration object resolves its history space and hands that
 * space to the chooser. Each chooser selection change drives the updateCommands action, so the run
 * command is enabled only while something is selected. Running asks the user to authenticate when
 * any selected ord ends in securedpointshistory, then asks for confirmation, then applies the
 * operation in batches of five ords, each on its own history space connection.
 */
package com.quarero.ui.mgr.history;

import com.tridium.history.ui.BHistoryChooser;
import com.tridium.history.ui.BHistoryDbMaintenance;
import com.norderio.ps.model.BSecuredDashboardConfiguration;
import com.norderio.ps.util.BUserAuthenticateUtil;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.history.BHistorySpace;
import javax.baja.history.HistoryException;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BObject;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.ToggleCommandGroup;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.view.BWbView;

@NiagaraType
@NiagaraAction(
        name = "updateCommands"
)
public class BProtectedDatabaseMaintenanceView extends BWbView {
    /**
     * Invokes the updateCommands action slot rather than calling doUpdateCommands directly, so the
     * work goes through action dispatch, the same path the selection link set up in the
     * constructor uses.
     */
    public void updateCommands() {
        this.invoke(updateCommands, null, null);
    }

    public Type getType() {
        return TYPE;
    }

    /**
     * Builds the layout: the history chooser fills the centre, and below it sit a two-column grid
     * of option radio buttons with the date editor, then the run button.
     */
    public BProtectedDatabaseMaintenanceView() {
        BEdgePane main = new BEdgePane();
        this.chooser = new BHistoryChooser();
        main.setCenter(new BBorderPane(this.chooser, lex.getText("histories")));
        BGridPane options = new BGridPane(2);
        options.setHalign(BHalign.left);
        options.setValign(BValign.top);
        // All three toggles join one group, so selecting one deselects the others and also decides
        // whether the date editor can be edited.
        OptionGroup optionGroup = new OptionGroup();
        this.clearOldRecords = new BProtectedDatabaseMaintenanceView.ClearOldRecords();
        optionGroup.add(this.clearOldRecords);
        options.add("clearOld", new BRadioButton(this.clearOldRecords));
        this.dateEditor = BWbFieldEditor.makeFor(BAbsTime.DEFAULT);
        BAbsTime now = Clock.time();
        // The default cutoff is the same calendar day five years before today (29 February gives
        // the 28th).
        BAbsTime beforeTime = BAbsTime.make(now.getYear() - 5, now.getMonth(),
            Math.min(now.getDay(), BAbsTime.getDaysInMonth(now.getYear() - 5, now.getMonth())));
        this.dateEditor.loadValue(beforeTime);
        BFlowPane datePane = new BFlowPane();
        datePane.add("before", new BLabel(lex.getText("before")));
        datePane.add("dateEditor", this.dateEditor);
        options.add("date", new BBorderPane(datePane, 0.0, 0.0, 0.0, 10.0));
        this.clearAllRecords = new BProtectedDatabaseMaintenanceView.ClearAllRecords();
        optionGroup.add(this.clearAllRecords);
        options.add("clearAll", new BRadioButton(this.clearAllRecords));
        // A blank label fills the second column beside an option with no extra control, keeping
        // the grid rows aligned.
        options.add((String) null, new BLabel(""));
        this.deleteHistories = new BProtectedDatabaseMaintenanceView.DeleteHistories();
        optionGroup.add(this.deleteHistories);
        options.add("deleteHistories", new BRadioButton(this.deleteHistories));
        options.add((String) null, new BLabel(""));
        this.runMaintenance = new BProtectedDatabaseMaintenanceView.RunMaintenance();
        // Starts disabled because nothing is selected yet; doUpdateCommands enables it once the
        // chooser has a selection.
        this.runMaintenance.setEnabled(false);
        BButton runButton = new BButton(this.runMaintenance);
        BGridPane actions = new BGridPane(1);
        actions.add("run", runButton);
        BEdgePane mainBottom = new BEdgePane();
        mainBottom.setCenter(new BBorderPane(options));
        mainBottom.setBottom(actions);
        main.setBottom(mainBottom);
        // Links the chooser's selectionModified topic to the updateCommands action, so every
        // selection change re-evaluates whether the run command is enabled.
        this.add((String) null, new BLink(this.chooser, BHistoryChooser.selectionModified, updateCommands));
        this.setContent(main);
    }

    /**
     * Expects a BSecuredDashboardConfiguration, and any other object fails the cast. Every
     * failure, including that cast, ord resolution, or an ord text with no "h:" (lastIndexOf gives
     * -1 and substring throws), is only logged, leaving space and chooser unchanged.
     */
    public void doLoadValue(BObject obj, Context cx) {
        try {
            // The history space lives next to the configuration's host ord: replace the "h:" part with "history:"
            BSecuredDashboardConfiguration configuration= (BSecuredDashboardConfiguration) obj;
            BOrd ord=BOrd.make(configuration.getAbsoluteOrd().toString().substring(0,configuration.getAbsoluteOrd().toString().lastIndexOf("h:"))+"history:");
            log.log(Level.INFO,ord.toString());

            // The resolved space is kept because runMaintenance opens a connection on it for each
            // batch.
            this.space = (BHistorySpace) ord.get();
            this.chooser.setHistorySpace(this.space);
        } catch (Exception e) {
            log.log(Level.SEVERE,"error",e);
        }
    }

    /**
     * Does nothing when the chooser has no selection. Unchecked exceptions propagate unchanged,
     * while checked ones are wrapped in HistoryException.
     */
    public void runMaintenance() {
        try {
            if (this.chooser.getResultSize() != 0) {
                BOrd[] selections = this.chooser.getResult();
                // The suffix test runs on each ord's lowercased text, so a single secured history
                // anywhere in the selection triggers the authentication prompt.
                boolean hasSecureHistory = Arrays.stream(selections).anyMatch(x -> x.toString().toLowerCase().endsWith("securedpointshistory"));
                // Secured point histories require the user to authenticate first
                if (hasSecureHistory) {
                    this.util = new BUserAuthenticateUtil();
                    boolean isSecondary = false;
                    String secondaryRoles = "";
                    // The popup content is built from the value currently loaded in the view,
                    // which doLoadValue has already treated as a BSecuredDashboardConfiguration.
                    BBorderPane bPane = new BBorderPane(util.showPopUp((BComponent) this.getCurrentValue(), isSecondary, secondaryRoles, (BSecuredDashboardConfiguration) this.getCurrentValue()), 4.0, 6.0, 4.0, 6.0);
                    bPane.setPreferredSize(400.0, 500.0);
                    // Any answer other than OK, such as cancel, abandons the run before anything
                    // is changed.
                    int result = this.util.open(this, wbLex.getText("authenticate.user.title"), bPane, BDialog.OK_CANCEL, null, null);
                    if (result != BDialog.OK) {
                        return;
                    }

                    // With isSecondary set false above, isValidUser decides; a failed check ends
                    // the run without a message.
                    if (isSecondary) {
                        if (!this.util.isValidManager()) {
                            return;
                        }
                    } else if (!this.util.isValidUser()) {
                        return;
                    }
                }

                BAbsTime before = null;
                String title;
                String msg;
                // With no option selected, the final branch returns before any confirmation, so
                // nothing is touched.
                if (this.clearAllRecords.isSelected()) {
                    title = lex.getText("confirmClear.title");
                    msg = lex.getText("confirmClear");
                    // Only a confirm answered YES proceeds. Every other answer returns without
                    // touching the histories.
                    if (BDialog.confirm(this, title, msg) != BDialog.YES) {
                        return;
                    }
                } else if (this.clearOldRecords.isSelected()) {
                    // The cutoff is read from the editor here, once, so the date shown in the
                    // confirmation is the same one later passed to clearOldRecords.
                    before = (BAbsTime) this.dateEditor.saveValue();
                    title = lex.getText("confirmClear.title");
                    msg = lex.getText("confirmClear.before", new Object[]{before.toString()});
                    if (BDialog.confirm(this, title, msg) != BDialog.YES) {
                        return;
                    }
                } else {
                    if (!this.deleteHistories.isSelected()) {
                        return;
                    }

                    title = lex.getText("confirmDelete.title");
                    msg = lex.getText("confirmDelete");
                    if (BDialog.confirm(this, title, msg) != BDialog.YES) {
                        return;
                    }
                }
                // The batch count is total divided by BATCH_SIZE, rounded up: for 12 selections,
                // 12 / 5 = 2 with remainder 2, giving 3 batches of 5, 5 and 2 ords.
                int total = selections.length;
                int batches = total / BATCH_SIZE;
                if (total % BATCH_SIZE != 0) {
                    ++batches;
                }

                String successTitle = null;
                int i = 0;

                for (int b = 0; b < batches; ++b) {
                    // The last batch takes only what remains; the check below stops the loop if
                    // nothing is left.
                    int arrayLen = Math.min(BATCH_SIZE, total - i);
                    if (arrayLen <= 0) {
                        break;
                    }

                    BOrd[] ords = new BOrd[arrayLen];

                    for (int j = 0; j < arrayLen; ++j) {
                        ords[j] = selections[i + j];
                    }

                    i += arrayLen;
                    // A fresh connection is opened for each batch and closed in the finally block
                    // whether the operation succeeds or throws.
                    HistorySpaceConnection conn = this.space.getConnection((Context) null);
                    Throwable primaryError = null;

                    try {
                        if (this.clearAllRecords.isSelected()) {
                            conn.clearAllRecords(ords);
                            successTitle = lex.getText("command.clearAllRecords.label");
                        } else if (this.clearOldRecords.isSelected()) {
                            conn.clearOldRecords(ords, before);
                            successTitle = lex.getText("command.clearOldRecords.label");
                        } else if (this.deleteHistories.isSelected()) {
                            conn.deleteHistories(ords);
                            successTitle = lex.getText("command.deleteHistories.label");
                        }
                    } catch (Throwable error) {
                        // Keeping the error lets the finally block attach any close failure as
                        // suppressed, so the operation's own error is the one that propagates;
                        // that error also stops the remaining batches.
                        primaryError = error;
                        throw error;
                    } finally {
                        if (conn != null) {
                            if (primaryError != null) {
                                try {
                                    conn.close();
                                } catch (Throwable closeError) {
                                    primaryError.addSuppressed(closeError);
                                }
                            } else {
                                conn.close();
                            }
                        }

                    }
                }

                // Deleted histories no longer exist, so the chooser selection is cleared; both
                // clear options leave it in place.
                if (this.deleteHistories.isSelected()) {
                    this.chooser.clear();
                }

                // successTitle stays null when no batch ran, and then no success dialog appears.
                if (successTitle != null) {
                    BDialog.info(this, successTitle, lex.getText("maintenance.success"));
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new HistoryException(e);
        }
    }

    public void doUpdateCommands() {
        // Reached through the updateCommands action; running is allowed exactly when at least one
        // history is selected.
        this.runMaintenance.setEnabled(this.chooser.getResultSize() != 0);
    }

    public static final Action updateCommands = newAction(0, null);
    public static final Type TYPE = Sys.loadType(BProtectedDatabaseMaintenanceView.class);
    private static Lexicon lex = Lexicon.make("history");
    /**
     * Number of ords passed to each connection call in runMaintenance.
     */
    private static int BATCH_SIZE = 5;
    private BHistoryChooser chooser;
    private ToggleCommand clearAllRecords;
    private ToggleCommand clearOldRecords;
    private ToggleCommand deleteHistories;
    private Command runMaintenance;
    private BWbEditor dateEditor;
    private BHistorySpace space;
    private BUserAuthenticateUtil util;
    private static Logger log = java.util.logging.Logger.getLogger("electronicSignature:ProtectedDatabaseMaintenanceView");

    /**
     * Supplies this view's own texts, such as the authentication title, while lex supplies the
     * history module's texts.
     */
    private static Lexicon wbLex= Lexicon.make(BProtectedDatabaseMaintenanceView.class);

    private class RunMaintenance extends Command {
        public RunMaintenance() {
            // The command's text is looked up under the command.runMaintenance key in the module
            // that holds BHistoryDbMaintenance; the three option toggles below use the same
            // module.
            super(BProtectedDatabaseMaintenanceView.this, Sys.getModuleForClass(BHistoryDbMaintenance.class), "command.runMaintenance");
        }

        public CommandArtifact doInvoke() {
            // Returns null, so the command leaves no artifact for undo.
            BProtectedDatabaseMaintenanceView.this.runMaintenance();
            return null;
        }
    }

    private class ClearAllRecords extends ToggleCommand {
        public ClearAllRecords() {
            super(BProtectedDatabaseMaintenanceView.this, Sys.getModuleForClass(BHistoryDbMaintenance.class), "command.clearAllRecords");
        }
    }

    private class ClearOldRecords extends ToggleCommand {
        public ClearOldRecords() {
            super(BProtectedDatabaseMaintenanceView.this, Sys.getModuleForClass(BHistoryDbMaintenance.class), "command.clearOldRecords");
        }
    }

    private class DeleteHistories extends ToggleCommand {
        public DeleteHistories() {
            super(BProtectedDatabaseMaintenanceView.this, Sys.getModuleForClass(BHistoryDbMaintenance.class), "command.deleteHistories");
        }
    }

    /**
     * Keeps the date editor editable only while the clear-old-records option is selected. The null
     * check matters because the first option joins the group before the constructor creates the
     * editor.
     */
    private class OptionGroup extends ToggleCommandGroup<ToggleCommand> {
        public void selected(ToggleCommand item) {
            if (BProtectedDatabaseMaintenanceView.this.dateEditor != null) {
                BProtectedDatabaseMaintenanceView.this.dateEditor.setReadonly(item != BProtectedDatabaseMaintenanceView.this.clearOldRecords);
            }

        }
    }
}
