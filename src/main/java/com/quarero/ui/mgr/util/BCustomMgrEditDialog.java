/*
 * Builds a dialog over a CustomMgrEdit that shows the rows in a table and, below it in a tabbed
 * pane, one label and editor per column, plus a Template tab when some row's target holds an
 * editable templateConfig component. When the table selection changes, the template editor and the
 * column editors are first saved into the previously selected rows and then loaded from the new
 * ones; the oldSelection field and the Selection's oldSel indices carry that state between calls.
 * Each editor is linked to the editorModified action, which writes its value into the selected
 * rows at once. Ok, Enter, a point selector in column 1 and, for zones, closing the window all run
 * the same commit order: sync inputs, sync template, checkNames, validate, copy template edits to
 * the live configs, then close with a result code. checkNames adds emptiness, length, uniqueness
 * and phone-format rules for reason sets, reasons, zones and customers.
 */
package com.quarero.ui.mgr.util;

import com.quarero.model.config.BCustomer;
import com.quarero.model.config.BReasonSet;
import com.quarero.model.config.BReasons;
import com.quarero.model.config.BZone;
import com.quarero.ui.mgr.secureddashboard.CustomMgrEdit;
import com.tridium.ui.UiEnv;
import com.tridium.ui.awt.AwtShellManager;
import com.tridium.ui.theme.Theme;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.gx.BInsets;
import javax.baja.gx.IRectGeom;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.event.BWindowEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.pane.BTabbedPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableSelection;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEdit;
import javax.baja.workbench.mgr.MgrEditRow;

/**
 * BCustomMgrEditDialog is a Dialog used for editing a MgrEdit.
 * It presents the columns in a table along with the inputs
 * in a vertical gridded scheme, with additional validation
 * for customers, zones and reasons.
 */
@NiagaraType
@NiagaraProperty(
        name = "dataOk",
        type = "boolean",
        defaultValue = "false"
        )
        @NiagaraAction(
                name = "editorModified",
                parameterType = "BWidgetEvent",
                defaultValue = "new BWidgetEvent()",
                flags = 256
                )
                public class BCustomMgrEditDialog
                extends BDialog
{
        //region Property "dataOk"

        /**
         * Get the {@code dataOk} property.
         *
         * @see #setDataOk
         */
        public boolean getDataOk() { return getBoolean(dataOk); }

        /**
         * Set the {@code dataOk} property.
         *
         * @see #getDataOk
         */
        public void setDataOk(boolean v) { setBoolean(dataOk, v, null); }

        /**
         * Slot for the {@code dataOk} property.
         */
        public static final Property dataOk = newProperty(0, false, null);

        //endregion Property "dataOk"

        //region Action "editorModified"

        /**
         * Invoke the {@code editorModified} action.
         *
         * @see #doEditorModified
         */
        public void editorModified(BWidgetEvent parameter) { invoke(editorModified, parameter, null); }

        /**
         * Slot for the {@code editorModified} action.
         */
        public static final Action editorModified = newAction(256, new BWidgetEvent(), null);

        //endregion Action "editorModified"

        //region Type

        @Override
        public Type getType() { return TYPE; }
        public static final Type TYPE = Sys.loadType(BCustomMgrEditDialog.class);

        //endregion Type

        // labels
        private static final Lexicon LEX = Lexicon.make(BCustomMgrEditDialog.class);

        /**
         * Static, so one count is shared by every dialog; saveInputPane increases it on each call,
         * including calls that save nothing.
         */
        static int counter = 0;
        /**
         * Upper bounds in pixels for the preferred width and height; computePreferredSize applies
         * them after the screen-size cap.
         */
        public static int MAX_DIALOG_WIDTH = 750;
        public static final int MAX_DIALOG_HEIGHT = 750;

        /**
         * Slot name looked up on each row's target; if any target has it, template handling is on,
         * and loadTemplatePane needs its value to be a component with a templateName slot.
         */
        String TEMPLATE_CONFIG_NAME = "templateConfig";

        /**
         * Supplies the customer name and address length checks and the phone-format check used by
         * checkNames.
         */
        ValidationUtil util = new ValidationUtil();

        public BCustomMgrEditDialog()
        {
                lex = Lexicon.make(BCustomMgrEditDialog.class);
                lexCannotEdit = lex.getText("mgr.cannotEdit");
                // Always throws, so any call to this no-argument constructor fails; a working
                // dialog is built through the constructors that take a CustomMgrEdit.
                throw new IllegalStateException();
        }

        /**
         * Construct dialog we are editing rows.
         *
         * @param edit MgrEdit to be edited
         * @param selectAll make initial selection all rows
         * @throws Exception
         */
        public BCustomMgrEditDialog(CustomMgrEdit edit, boolean selectAll)
                        throws Exception
        {
                // The default cell renderer is built from the same edit that backs the table.
                this(edit, selectAll, new TagTableCellRenderer(edit));
        }

        /**
         * Construct dialog we are editing rows.
         *
         * @param edit MgrEdit to be edited
         * @param selectAll make initial selection all rows
         * @throws Exception
         */
        public BCustomMgrEditDialog(CustomMgrEdit edit, boolean selectAll, TagTableCellRenderer cellRenderer)
                        throws Exception
        {
                super(edit.getManager(), edit.getTitle(), true);

                this.lex = Lexicon.make(BCustomMgrEditDialog.class);
                // Text shown in place of an editor when a column cannot be edited for the rows
                // that are selected.
                lexCannotEdit = lex.getText("mgr.cannotEdit");

                // save instance fields
                this.manager = edit.getManager();
                this.edit = edit;
                // Has to run before the panes are built, because both the template tab and
                // template loading depend on it; it is true when any row's target has a
                // templateConfig slot.
                hasTemplate = checkTemplate();

                // construct main widgets
                this.table = new BTable(edit, new Controller());
                // The custom Selection runs the save-then-load sync each time the selected rows
                // change, and puts the old selection back if that sync fails.
                this.table.setSelection(new Selection());
                this.table.setCellRenderer(cellRenderer);

                // Builds inputPane and inputs from row 0, so the edit needs at least one row; both
                // are needed below when the Properties tab is added.
                makeInputPane();
                // The commands exist before the buttons and the key listener that invoke them.
                this.ok = new Ok(this);
                this.cancel = new Cancel(this);

                // OK/Cancel panel
                BGridPane actions = new BGridPane();
                actions.setColumnAlign(BHalign.fill);
                actions.setUniformColumnWidth(true);
                actions.add(null, new BButton(this.ok));
                actions.add(null, new BButton(this.cancel));

                // create content widget structure
                BTabbedPane tabbedPane = new BTabbedPane();
                BEdgePane pane = new BEdgePane();
                pane.setTop(new BBorderPane(this.table,
                                BBorder.inset,
                                BInsets.make(5,5,5,5)));
                // The Template tab is added only when a templateConfig has at least one property
                // that is neither hidden nor readonly; otherwise templatePane stays null, and the
                // template loading and relayout that test it are skipped.
                if (hasTemplate && templateHasConfigProperties()) {
                        templatePane = new BEdgePane();
                        tabbedPane.addPane(LEX.getText("template.label"), templatePane);
                }

                BScrollPane inputScrollPane = new BScrollPane(inputPane);
                tabbedPane.addPane("Properties",new BBorderPane(inputScrollPane,
                                BBorder.inset,
                                BInsets.make(0,5,5,5)));
                // While Properties is the only tab, no tab strip is drawn.
                tabbedPane.setShowSingleTab(false);

                pane.setCenter(tabbedPane);
                BScrollPane scrollPane = new BScrollPane(pane);
                scrollPane.setViewportBackground(Theme.widget().getControlBackground());

                //add the tabbedPane into an edge pane so the Table within will always be visible
                BEdgePane content = new BEdgePane();
                content.setCenter(new BBorderPane(scrollPane));
                content.setBottom(new BBorderPane(actions, 0, 10, 10, 10));
                setContent(content);
                // Registered after the content is set, because the listener is attached to the
                // dialog's AWT shell manager.
                setupKeyEvents();

                // load template pane
                if (templatePane != null){
                        // Loads every row, not just the selection, so tempConfigs and
                        // templateEditComp are indexed by the edit's row index; saveTemplatePane
                        // and saveTemplateConfigs rely on that order.
                        loadTemplatePane(edit.getRows());
                }
                // Starts with the first row selected, or every row when the caller asks for all.
                if (selectAll) edit.getSelection().selectAll(); else edit.getSelection().select(0);
        }

        public BAbstractManager getManager() { return manager; }
        public MgrEdit getEdit() { return edit; }

        public int getResult() { return result; }

        /**
         * Maps the table's selected indices to edit rows in the same order; for selected indices 2
         * and 5 it returns rows 2 and 5.
         */
        public MgrEditRow[] getSelectedRows()
        {
                int[] select = table.getSelection().getRows();
                MgrEditRow[] rows = new MgrEditRow[select.length];
                for(int i = 0; i < rows.length; ++i)
                        rows[i] = edit.getRow(select[i]);
                return rows;
        }

        /**
         * Returns true at the first row whose target has a templateConfig slot of any value type,
         * and false when no row has one or there are no rows.
         */
        private boolean checkTemplate()
        {
                MgrEditRow[] rows = edit.getRows();
                for(int i = 0; i < rows.length; ++i)
                {
                        BComponent target = rows[i].getTarget();
                        BValue v = target.get(TEMPLATE_CONFIG_NAME);
                        if(v != null)
                                return true;
                }
                return false;
        }

        /**
         * Stricter than checkTemplate: the templateConfig value has to be a component, and the
         * first property found that is neither hidden nor readonly ends the scan with true.
         */
        private boolean templateHasConfigProperties()
        {
                MgrEditRow[] rows = edit.getRows();
                for(int i = 0; i < rows.length; ++i)
                {
                        BComponent target = rows[i].getTarget();
                        BValue v = target.get(TEMPLATE_CONFIG_NAME);
                        if(v  != null && v instanceof BComponent)
                        {
                                BComponent tempCon = v.asComponent();
                                Iterator it = tempCon.getProperties().iterator();
                                while(it.hasNext())
                                {
                                        Property p = (Property)it.next();
                                        // The flags are read from the templateConfig component,
                                        // using the same mask as copy().
                                        int targetFlags = tempCon.getFlags(p);
                                        // neither hidden nor readonly
                                        if ((targetFlags & (Flags.HIDDEN | Flags.READONLY)) == 0)
                                                return true;
                                }
                        }
                }
                return false;
        }

        /**
         * Creates one ColumnInput per column and adds its label and then its editor to a
         * two-column grid, so each grid row reads label, editor, in column order.
         */
        private void makeInputPane()
                        throws Exception
        {
                // Editors are first built from row 0 alone; later selection changes rebuild them
                // through ColumnInput.load.
                MgrEditRow[] rows = new MgrEditRow[] { this.edit.getRow(0) };
                MgrColumn[]  cols =  this.edit.getColumns();

                // create each column input
                this.inputs = new ColumnInput[cols.length];
                for(int i = 0; i < inputs.length; ++i)
                        inputs[i] = new ColumnInput(cols[i], i);

                this.inputPane = new BGridPane(2);
                inputPane.setColumnGap(10);
                inputPane.setHalign(BHalign.left);
                inputPane.setValign(BValign.top);

                // layout rows in two columns
                for(int i = 0; i < inputs.length; ++i)
                {
                        ColumnInput input = this.inputs[i];
                        input.installLabel();
                        try
                        {
                                // The column index also ends the editor's slot key, which
                                // doEditorModified later parses back out of the widget name.
                                input.installEditor(
                                                cols[i].toEditor(rows, i, null),
                                                rows);
                        }
                        catch (Exception ex)
                        {
                                log.log(Level.SEVERE, "Error in makeInputPane:", ex);
                                // A column whose editor cannot be built shows the cannot-edit
                                // label and does not stop the dialog from opening.
                                input.installEditor(null,rows); // null means cannot edit
                        }
                }
        }

        /**
         * When isChanged is true the editors are saved into the previous rows, then the current
         * selection is loaded; if either step fails it logs, shows an error while the dialog is
         * showing, and returns false without updating oldSelection, so the caller can restore the
         * earlier selection.
         */
        public boolean syncInputPane(boolean isChanged)
        {
                MgrEditRow[] newSelection = getSelectedRows();
                // Narrows oldSelection before the save below; see removeDuplicates for which rows
                // remain.
                removeDuplicates(newSelection);
                try
                {
                        if (isChanged){
                                saveInputPane(oldSelection);
                        }
                }
                catch(Throwable ex)
                {
                        log.log(Level.SEVERE, "Error in syncInputPane:", ex);
                        ex.printStackTrace();
                        if(isShowing()) BDialog.error(this, BDialog.TITLE_ERROR, "", ex);
                        return false;
                }

                try
                {
                        loadInputPane(newSelection);
                }
                catch(Throwable ex)
                {
                        log.log(Level.SEVERE, "Error in syncInputPane:", ex);
                        ex.printStackTrace();
                        if(isShowing()) BDialog.error(this, LEX.getText("load.table.error"), ex);
                        return false;
                }
                // The new selection becomes the target of the next save only after both steps have
                // succeeded.
                oldSelection = newSelection;
                // Repaints so the table shows the values just saved into the rows.
                table.repaint();
                return true;
        }

        //        Keeps only the previously selected rows that are not part of the new selection,
        //        unless both selections contain the same rows.

        private void removeDuplicates(MgrEditRow[] toRemove)
        {
                // With no earlier selection there is nothing to trim. Example: old A,B with new
                // B,C leaves A; old A with new A returns early and keeps A; old A,B with new A,B,C
                // leaves an empty array, so the save that follows writes nothing. List.contains
                // compares rows with equals.
                if (oldSelection != null){
                        ArrayList returnList = new ArrayList();
                        List toRemoveList = Arrays.asList(toRemove);
                        for (int i = 0; i < oldSelection.length; i++)
                        {
                                MgrEditRow row = oldSelection[i];
                                if (!toRemoveList.contains(row)){
                                        returnList.add(row);
                                }
                        }
                        if (returnList.size() == 0){
                                if (oldSelection.length == toRemove.length){
                                        return;
                                }
                        }
                        oldSelection = (MgrEditRow[]) returnList.toArray(new MgrEditRow[returnList.size()]);

                }
        }

        /**
         * Load the inputs from the selection of rows.
         */
        protected void loadInputPane(MgrEditRow[] selection)
                        throws Exception
        {
                // Every column input reloads from the same selection, reusing or replacing its
                // editor.
                for(int i = 0; i < inputs.length; ++i)
                {
                        ColumnInput input = inputs[i];
                        input.load(selection);
                }
        }

        /**
         * Save the values from the inputs to selection of rows.
         */
        protected void saveInputPane(MgrEditRow[] selection)
                        throws Exception
        {
                // Counted before the empty check, so calls that save nothing are counted as well.
                counter += 1;
                // oldSelection is null before the first successful sync and can be empty after
                // removeDuplicates; in both cases nothing is saved and validate does not run.
                if(selection == null || selection.length == 0){
                        //If nothing is selected Dont carry out following operation

                        return;
                }

                if(selection == null || selection.length == 0) return;

                // Only editors the user modified write back; see ColumnInput.save.
                for(int i = 0; i < inputs.length; ++i)
                {
                        ColumnInput input = inputs[i];
                        input.save(selection);
                }
                // Runs after every column has been saved, so validation sees all the new values
                // together; a failure propagates to syncInputPane, which reports it.
                edit.validate(selection);
        }

        /**
         * Save the template editor to the old selection and
         * load it for the new selection.
         */
        public boolean syncTemplatePane()
        {
                try
                {
                        // Selection.updateTable calls this before syncInputPane, so oldSelection
                        // still names the rows being left; the commit paths call it after, so it
                        // names the current rows. Only the working copies change here, not the
                        // live configs.
                        if(hasTemplate) saveTemplatePane(oldSelection);
                }
                catch(Throwable ex)
                {
                        log.log(Level.SEVERE, "Error in syncInputPane:", ex);
                        ex.printStackTrace();
                        if(isShowing()) BDialog.error(this, BDialog.TITLE_ERROR, LEX.getText("edit.table.error"), ex);
                        return false;
                }
                MgrEditRow[] newSelection = getSelectedRows();
                try
                {
                        if(hasTemplate)
                        {
                                // With no rows selected there is nothing to load.
                                int row = newSelection.length > 0 ? edit.indexOf(newSelection[0]) : -1;
                                // A single editor is reused across selections; it is created from
                                // the first working copy only when none exists yet.
                                if(tempConfigEditor == null && templateEditComp != null) tempConfigEditor = BWbFieldEditor.makeFor(templateEditComp[0]);
                                // Shows the first selected row's copy; a row without a
                                // templateConfig leaves the editor already in the pane.
                                if(templateEditComp != null && row >= 0 && templateEditComp[row] != null)
                                {
                                        tempConfigEditor.loadValue(templateEditComp[row]);
                                        templatePane.setCenter(tempConfigEditor);
                                }
                        }
                        if(templatePane != null) templatePane.relayout();
                        return true;
                }
                catch(Throwable ex)
                {
                        log.log(Level.SEVERE, "Error in syncInputPane:", ex);
                        ex.printStackTrace();
                        if(isShowing()) BDialog.error(this, LEX.getText("load.table.error"), ex);
                        return false;
                }
        }

        /**
         * Stores each row's live templateConfig, leases it, and makes an editable deep copy;
         * allMatch ends true only when every row has a config and all share one templateName. The
         * editor is rebuilt on each pass, so the pane ends up showing the last row that has a
         * config.
         */
        protected void loadTemplatePane(MgrEditRow[] selection)
                        throws Exception
        {
                tempConfigs = new BComponent[selection.length];
                templateEditComp = new BComponent[selection.length];
                allMatch = true;
                boolean templateHasProperties = false;

                String templateName = null;

                for(int i = 0; i < selection.length; ++i)
                {
                        BComponent target = selection[i].getTarget();
                        if(target != null && target.get(TEMPLATE_CONFIG_NAME) != null)
                        {
                                tempConfigs[i] = target.get(TEMPLATE_CONFIG_NAME).asComponent();
                                // A null component from the slot counts as a mismatch and leaves
                                // that row's copy null.
                                if(tempConfigs[i] == null)
                                {
                                        allMatch = false;
                                        continue;
                                }
                                // The live component is leased before its slots are read.
                                tempConfigs[i].lease(1);
                                // Each config has to have a templateName slot, since its value is
                                // read with no check.
                                String thisName = tempConfigs[i].get("templateName").toString();
                                if(templateName == null)
                                        templateName = thisName;
                                else if (!templateName.equals(thisName))
                                        allMatch = false;

                                // Edits go into a deep copy, so the live config changes only when
                                // saveTemplateConfigs copies back.
                                templateEditComp[i] = tempConfigs[i].newCopy(true).asComponent();
                                // templateName is readonly
                                Property p = templateEditComp[i].getProperty("templateName");
                                // copy() skips readonly properties, so the template name is never
                                // written back from the editor.
                                if(p != null) templateEditComp[i].setFlags(p, Flags.READONLY);
                                tempConfigEditor = BWbFieldEditor.makeFor(templateEditComp[i]);
                                tempConfigEditor.loadValue(templateEditComp[i]);
                                templatePane.setCenter(tempConfigEditor);
                        }
                        else
                                allMatch = false;
                }
                if(templatePane != null) templatePane.relayout();
        }

        protected void saveTemplatePane(MgrEditRow[] selections)
                        throws Exception
        {
                // Returns without work when there is no selection, no editor, or no change in the
                // editor.
                if(selections == null || selections.length == 0 || tempConfigEditor == null || !tempConfigEditor.isModified()) return;
                // The one saved value is copied into the working copy of every selected row, so a
                // multi-row selection gets the same template values.
                BComponent savedCopy = tempConfigEditor.saveValue().asComponent();
                MgrEdit mgrEdit = selections[0].getEdit();
                for(int i = 0; i < selections.length; ++i)
                {
                        MgrEditRow selection = selections[i];
                        // Row indices from the edit index templateEditComp, which loadTemplatePane
                        // filled for all rows in row order.
                        int row = mgrEdit.indexOf(selection);
                        // A row without a templateConfig has no copy to take the value.
                        if(templateEditComp[row] != null) copy(savedCopy, templateEditComp[row]);
                }
        }

        /**
         * Writes each working copy into its row's live templateConfig; rows whose target lacks the
         * slot are skipped, and templateEditComp has one entry per row because it was built from
         * edit.getRows().
         */
        protected void saveTemplateConfigs()
        {
                if (templateEditComp == null) return;
                MgrEditRow rows[] = edit.getRows();
                for(int i = 0; i < templateEditComp.length; i++)
                {
                        BComponent target = rows[i].getTarget();
                        if(target.get(TEMPLATE_CONFIG_NAME) != null)
                        {
                                BComponent templConfig = target.get(TEMPLATE_CONFIG_NAME).asComponent();
                                copy(templateEditComp[i], templConfig);
                        }
                }
        }

        /**
         * Copies by property name and skips hidden or readonly properties; each name copied has to
         * exist on the target, since its current value is compared first. Equivalent values are
         * left as they are, and changed ones are set to a deep copy.
         */
        private void copy(BComponent from, BComponent to)
        {
                Iterator it = from.getProperties().iterator();
                while(it.hasNext())
                {
                        Property p = (Property)it.next();
                        int flags = from.getFlags(p);
                        // skip hidden or readonly properties
                        if ((flags & (Flags.HIDDEN | Flags.READONLY)) != 0){
                                continue;
                        }
                        String pName = p.getName();
                        if(!to.get(pName).equivalent(from.get(p)))
                                to.set(pName, from.get(p).newCopy(true));
                }
        }

        ///////////////////////////////////////////////////////////////////////////
        // Events
        ///////////////////////////////////////////////////////////////////////////

        /**
         * Callback when a editor is modified by the user.
         */
        public void doEditorModified(BWidgetEvent event)
        {
                // The widget's name is the slot key it was added under in inputPane, the word
                // editor plus the column index, so editor3 gives index 3.
                String wname = event.getWidget().getName();
                int index = Integer.parseInt(wname.substring("editor".length()));
                // Saves the change into every selected row at once, without waiting for a
                // selection change.
                inputs[index].modified(getSelectedRows());
                // A point selector in column 1 acts as a commit. It runs the same steps as Ok and
                // closes with result 1; as with Ok, a validate failure keeps the dialog open.
                if (wname.equals("editor1") && (event.getWidget() instanceof BCustomPointSelectorFieldEditor))
                {
                        if(!syncInputPane(true))
                        {
                                return;
                        }
                        if(!syncTemplatePane())
                        {
                                return;
                        }
                        if(!checkNames()){
                                return;
                        }
                        try
                        {
                                edit.validate(edit.getRows());
                        }
                        catch(Exception ex)
                        {
                                log.log(Level.SEVERE, "Error in syncInputPane:", ex);
                                ex.printStackTrace();
                                if(isShowing()) BDialog.error(this, BDialog.TITLE_ERROR, LEX.getText("save.table.error"), ex);
                                return;
                        }
                        // Template copies reach the live components only after every check has
                        // passed.
                        if(hasTemplate) saveTemplateConfigs();
                        result = 1;
                        close();
                }
        }

        /**
         * Callback when a type is modified by the user
         * by some editor.
         */
        void typeChanged()
                        throws Exception
        {
                // Once the type column is saved, the other columns are rebuilt from the rows'
                // current state; the type column is skipped so its own editor stays in place.
                MgrEditRow[] selection = getSelectedRows();
                for(int i = 0; i < inputs.length; ++i)
                {
                        ColumnInput input = inputs[i];
                        if(!(input.col instanceof MgrColumn.Type)) input.load(selection);
                }
        }

        /**
         * Checks all rows, not just the selection, and stops at the first failure with an error
         * dialog and false. Names must be unique; reason sets and reasons need cell 1 of 1 to 50
         * characters; zones need a unique cell 0 and a cell 2, each 1 to 50; customers need
         * non-empty cells 0, 3 and 2 within util's limits, and valid phones in cells 1 and 4 when
         * given.
         */
        public boolean checkNames()
        {
                MgrEditRow rows[] = edit.getRows();
                for(int i = 0; i < rows.length; i++)
                {
                        String name = rows[i].getName();
                        // A null name skips the uniqueness test for that row.
                        if(name != null && !edit.isNameUnique(rows[i], name))
                        {
                                String msg = lex.getText("mgr.duplicateName", new Object[] {
                                                name
                                });
                                log.log(Level.SEVERE, "Error in checkNames:", msg);
                                BDialog.error(this, msg);
                                return false;
                        }
                        BComponent component = rows[i].getTarget();
                        // Example: a reason set whose cell 1 has 51 characters fails here; one
                        // with exactly 50 passes.
                        if ((component instanceof BReasonSet)
                                        && ((rows[i].getCell(1).toString().length() <= 0) || (rows[i]
                                        .getCell(1).toString().length() > 50))) {
                                String msg = lex.getText("mgr.validation.reasonCollection.length");
                                log.log(Level.SEVERE, "Error in checkNames:", msg);
                                BDialog.error(this, msg);
                                return false;
                        }

                        if ((component instanceof BReasons)
                                        && ((rows[i].getCell(1).toString().length() <= 0) || (rows[i].getCell(
                                                        1).toString().length() > 50))) {
                                String msg = lex.getText("mgr.validation.reasonForChange.length");
                                log.log(Level.SEVERE, "Error in checkNames:", msg);
                                BDialog.error(this, msg);
                                return false;
                        }
                        // For a zone, cell 0 is checked for uniqueness with the same isNameUnique
                        // call, then for a length of 1 to 50.
                        if (component instanceof BZone) {
                                String zoneName = rows[i].getCell(0).toString();
                                if ((zoneName != null) && (!edit.isNameUnique(rows[i], zoneName))) {
                                        String msg = lex.getText("mgr.duplicateName", new Object[] {zoneName});
                                        log.log(Level.SEVERE, "Error in checkNames:", msg);
                                        BDialog.error(this, msg);
                                        return false;
                                }
                                if ((rows[i].getCell(0).toString().length() <= 0)) {
                                        String msg = lex.getText("mgr.validation.zoneName.min.length");
                                        log.log(Level.SEVERE, "Error in checkNames:", msg);
                                        BDialog.error(this, msg);
                                        return false;
                                } else if((rows[i].getCell(0).toString().length() > 50)){
                                        String msg = lex.getText("mgr.validation.zoneName.max.length");
                                        log.log(Level.SEVERE, "Error in checkNames:", msg);
                                        BDialog.error(this, msg);
                                        return false;
                                }
                                if ((rows[i].getCell(2).toString().length() <= 0)) {
                                        String msg = lex.getText("mgr.validation.zoneLocation.min.length");
                                        log.log(Level.SEVERE, "Error in checkNames:", msg);
                                        BDialog.error(this, msg);
                                        return false;
                                } else if((rows[i].getCell(2).toString().length() > 50)){
                                        String msg = lex.getText("mgr.validation.zoneLocation.max.length");
                                        log.log(Level.SEVERE, "Error in checkNames:", msg);
                                        BDialog.error(this, msg);
                                        return false;
                                }
                        }
                        if(component instanceof BCustomer){
                                String customerName = rows[i].getCell(0).toString();
                                // An empty customer name gives the empty-text message with
                                // Customer Name appended.
                                if (customerName == null || customerName == "" || customerName.equalsIgnoreCase("")) {
                                        String msg = lex.getText("text.alpha.empty") + " Customer Name";
                                        log.log(Level.SEVERE, "Error in checkNames:", msg);
                                        BDialog.error(this, msg);
                                        return false;
                                }

                                if(!util.validateCustomerNameLength(customerName)){
                                        String msg = "Customer Name "+ lex.getText("text.alpha.length.limit.100");
                                        log.log(Level.SEVERE, "Error in checkNames:", msg);
                                        BDialog.error(this, msg);
                                        return false;
                                }

                                String contactPersonName = rows[i].getCell(3).toString();
                                if (contactPersonName == null || contactPersonName == "" || contactPersonName.equalsIgnoreCase("")) {
                                        String msg = lex.getText("text.alpha.empty") + " Contact Person Name.";
                                        log.log(Level.SEVERE, "Error in checkNames:", msg);
                                        BDialog.error(this, msg);
                                        return false;
                                }
                                if(!util.validateCustomerNameLength(contactPersonName)){
                                        String msg = "Contact Person Name " +  lex.getText("text.alpha.length.limit.100");
                                        log.log(Level.SEVERE, "Error in checkNames:", msg);
                                        BDialog.error(this, msg);
                                        return false;
                                }
                                String address = rows[i].getCell(2).toString();
                                // An empty address is rejected; any other address must pass the
                                // address length check.
                                if (address == "" || address == null || address.equalsIgnoreCase("")) {
                                        if(address.equalsIgnoreCase("")){
                                                String msg = LEX.getText("text.alpha.empty") + " Address";
                                                log.log(Level.SEVERE, "Error in checkNames:", msg);
                                                BDialog.error(this, msg);
                                                return false;
                                        }
                                }
                                else{
                                        if(!util.validateAddressLength(address)){
                                                String msg =  "Address "+ lex.getText("text.alpha.length.limit.200");
                                                log.log(Level.SEVERE, "Error in checkNames:", msg);
                                                BDialog.error(this, msg);
                                                return false;
                                        }
                                }
                                String customerPhoneNumber = rows[i].getCell(1).toString();
                                // The customer phone is optional; only a non-empty value is
                                // checked for format.
                                if (!(customerPhoneNumber == "" || customerPhoneNumber == null || customerPhoneNumber.equalsIgnoreCase(""))) {
                                        if(!util.validateInternationalPhoneNumber(customerPhoneNumber)){
                                                String msg = "Customer Phone "+ lex.getText("num.valid.text");
                                                log.log(Level.SEVERE, "Error in checkNames:", msg);
                                                BDialog.error(this, msg);
                                                return false;
                                        }
                                }
                                String contactPersonPhoneNumber = rows[i].getCell(4).toString();
                                // An empty contact phone goes straight to the next row; as this is
                                // the last customer check, that ends the row as a pass.
                                if (contactPersonPhoneNumber == "" || contactPersonPhoneNumber == null  || contactPersonPhoneNumber.equalsIgnoreCase("")) {
                                        continue;
                                } else{
                                        if(!util.validateInternationalPhoneNumber(contactPersonPhoneNumber)){
                                                String msg = "Contact Person Phone "+ lex.getText("num.valid.text");
                                                log.log(Level.SEVERE, "Error in checkNames:", msg);
                                                BDialog.error(this, msg);
                                                return false;
                                        }
                                }
                        }
                }

                // Reached only when every row passed every rule for its type.
                return true;

        }

        @Override
        public void computePreferredSize()
        {
                super.computePreferredSize();
                // Adds 20 pixels to each dimension, then caps by the screen less 50 and by the
                // fixed maximums. Example: 900 by 400 on a 1920 by 1080 screen becomes 920 by 420,
                // stays under 1870 by 1030, and the width cap gives 750 by 420.
                double pw = getPreferredWidth() + 20;
                double ph = getPreferredHeight() + 20;
                IRectGeom screen = UiEnv.get().getScreenBounds(this);
                double sw = screen.width() - 50;
                double sh = screen.height() - 50;
                if(pw > sw) pw = sw;
                if(ph > sh) ph = sh;
                if(pw > MAX_DIALOG_WIDTH) pw = MAX_DIALOG_WIDTH;
                if(ph > MAX_DIALOG_HEIGHT) ph = MAX_DIALOG_HEIGHT;
                setPreferredSize(pw, ph);
        }

        /**
         * Saves the inputs into the previous selection and reloads the current one, without the
         * name checks or validate that Ok runs.
         */
        public void handleEnter(){
                syncInputPane(true);
        }

        @Override
        public void windowClosing(BWindowEvent event)
        {
                // Only row 0 decides the path: if its target is a zone, closing runs the commit
                // checks; any other first row closes the default way.
                BComponent component = edit.getRow(0).getTarget();
                if (!(component instanceof BZone))
                {
                        super.windowClosing(event);
                }
                else if (syncInputPane(false) && syncTemplatePane() && checkNames())
                {
                        try
                        {
                                // A validate failure on this path is only shown; templates are
                                // still saved and the dialog still closes.
                                edit.validate(edit.getRows());
                        }
                        catch(Exception ex)
                        {
                                ex.printStackTrace();
                                if(isShowing()) BDialog.error(this, BDialog.TITLE_ERROR, LEX.getText("save.table.error"), ex);
                        }
                        if(hasTemplate) saveTemplateConfigs();
                        // On this path the target is a zone, so result becomes 0, unlike Ok's 1
                        // and Cancel's 2.
                        if (component instanceof BZone)
                                result = 0;
                        else
                                result = 1;
                        close();
                        return;
                }
                // These lines run on the other paths. Cancel runs last and leaves result at 2.
                super.windowClosing(event);
                cancel.invoke();
        }

        ///////////////////////////////////////////////////////////////////////////
        // ColumnInput
        ///////////////////////////////////////////////////////////////////////////

        class ColumnInput
        {
                ColumnInput(MgrColumn col, int colIndex)
                {
                        // Keeps one column's label and editor in inputPane under the keys label
                        // and editor plus the column index; doEditorModified uses the editor key
                        // to find this input again.
                        this.col      = col;
                        this.colIndex = colIndex;
                        this.labelKey = "label" + colIndex;
                        this.editorKey = "editor" + colIndex;
                        this.label = new BLabel(col.getIcon(), col.getDisplayName());
                        label.setFont(Theme.widget().getBoldText());
                }

                void installLabel()
                {
                        inputPane.add(labelKey, label);
                }

                void installEditor(BWbEditor editor, MgrEditRow[] selectedRows)
                {
                        BWbEditor oldEditor = this.editor;
                        this.editor = editor;

                        // Label and editor are enabled only when there is an editor and the column
                        // is valid for the first row; with a null editor, an empty row array is
                        // never indexed here.
                        if (editor != null && col.isCellValid(selectedRows[0])){
                                label.setImage(col.getIcon());
                                label.setEnabled(true);
                                if (editor != null) editor.setEnabled(true);
                        }
                        else{
                                label.setImage(col.getIcon().getDisabledImage());
                                label.setEnabled(false);
                                if (editor != null) editor.setEnabled(false);
                        }
                        label.repaint();

                        BWidget widget;
                        if(editor != null)
                        {
                                widget = editor;
                                // Readonly is decided from all the selected rows, not just the
                                // first.
                                editor.setReadonly(edit.isReadonly(selectedRows, col));
                        }
                        else if(oldEditor != null)
                        {
                                // With no new editor, the previous one stays in the grid as
                                // readonly, keeping its place and last value.
                                widget = oldEditor;
                                oldEditor.setReadonly(true);
                        }
                        else if (selectedRows.length == 0 || !col.isCellValid(selectedRows[0])){
                                // With no earlier editor either: a blank label when nothing is
                                // selected or the cell does not apply, otherwise the cannot-edit
                                // text.
                                widget = new BLabel("");
                        }
                        else
                                widget = new BLabel(lexCannotEdit);

                        // The old link is removed before a new one is added, so a replaced editor
                        // no longer fires editorModified.
                        if (linkFromEditor != null)
                                remove(linkFromEditor);
                        linkFromEditor = null;

                        if(editor != null)
                        {
                                // The editor's pluginModified topic drives the dialog's
                                // editorModified action, which is how doEditorModified gets
                                // called.
                                linkFromEditor = linkTo(editor, BWbEditor.pluginModified, BCustomMgrEditDialog.editorModified);
                        }

                        // install widget
                        Property editorProp = inputPane.getProperty(editorKey);
                        // The first install adds the slot; later installs replace it only when the
                        // widget differs, so a reused editor stays in place.
                        if (editorProp == null)
                        {
                                inputPane.add(editorKey, widget);
                        }
                        else if (inputPane.get(editorProp) != widget)
                        {
                                inputPane.set(editorProp, widget);
                        }
                }

                /**
                 * Load the value from the selection of rows into
                 * editor widget using default editor.
                 */
                void load(MgrEditRow[] selection)
                                throws Exception
                {
                        // A null or empty selection installs no editor, which leaves an old editor
                        // readonly or shows a blank label.
                        if((selection == null) || (selection.length == 0)){
                                installEditor(null, new MgrEditRow[0]); // cannot edit
                                return;
                        }

                        try
                        {
                                // The current editor is passed to toEditor so the column can reuse
                                // it.
                                installEditor(
                                                col.toEditor(selection, colIndex, editor),
                                                selection);
                        }
                        catch(Exception ex)
                        {
                                installEditor(null, selection); // cannot edit
                        }
                }

                /**
                 * Save editor widget value to selection of rows
                 */
                void save(MgrEditRow[] selection)
                                throws Exception
                {
                        // Unmodified editors write nothing, so columns left untouched keep each
                        // row's own value in a multi-row selection.
                        if(editor != null && editor.isModified())
                        {
                                col.fromEditor(selection, colIndex, editor);
                                // Saving the type column makes every other column reload.
                                if(col instanceof MgrColumn.Type) typeChanged();
                        }

                }

                /**
                 * Modifed callback.
                 */
                void modified(MgrEditRow[] selection)
                {
                        // if the selection cannot be saved, highlight the label
                        BLabel label = (BLabel)inputPane.get(labelKey);
                        // A successful save brings back the normal icon; an empty selection, or
                        // any exception from save, which is caught here, leaves the highlighted
                        // icon to mark the column as not saved.
                        try
                        {
                                if (selection != null && selection.length > 0)
                                {
                                        save(selection);
                                        label.setImage(col.getIcon());
                                        repaint();
                                        return;
                                }
                        }
                        catch(Exception e) {}

                        label.setImage(col.getIcon().getHighlightedImage());
                        label.repaint();
                }

                MgrColumn col;        // column definition
                int colIndex;         // column index
                String labelKey;      // gridpane key for label
                String editorKey;     // gridpane key for editor or alt view
                BLabel label;         // label
                BWbEditor editor;     // editor widget
                /**
                 * Link from the editor to editorModified, kept so it can be removed when the
                 * editor is replaced.
                 */
                BLink linkFromEditor;
        }

        ///////////////////////////////////////////////////////////////////////////
        // Controller
        ///////////////////////////////////////////////////////////////////////////

        class Controller extends TableController
        {
        }

        ///////////////////////////////////////////////////////////////////////////
        // Selection
        ///////////////////////////////////////////////////////////////////////////

        class Selection extends TableSelection
        {
                /**
                 * Runs after the base update; the same indices in the same order return early, so
                 * no sync runs.
                 */
                @Override
                public void updateTable(){
                        super.updateTable();
                        int[] curSel = getRows();
                        if (!hasSelectionChanged(curSel, oldSel)){
                                return;
                        }
                        // Kept so a failed sync can put the previous indices back.
                        int[] saveOldSel = oldSel.clone();
                        oldSel = curSel;
                        // The template sync goes first so it saves into oldSelection before
                        // syncInputPane replaces it; if either fails, the selection is rolled back
                        // and the panes keep the old rows.
                        if(!(syncTemplatePane() && syncInputPane(true)))
                        {
                                oldSel = saveOldSel;
                                select(saveOldSel);
                        }
                }

                /**
                 * Indices last synced; starting empty makes the first real selection count as a
                 * change.
                 */
                int[] oldSel = new int[0];
        }

        // No change=false; different = true;
        static boolean hasSelectionChanged(int[] a, int[] b){
                // Order matters, so 1,2 and 2,1 count as changed. Example: 0,2 against 0,3 differs
                // at position 1 and returns true; arrays of unequal length return true at once.
                if (a.length != b.length){
                        return true;
                }
                for (int i = 0; i < a.length; i++){
                        if (a[i] != b[i]){
                                return true;
                        }
                }
                return false;
        }

        ///////////////////////////////////////////////////////////////////////////
        // Commands
        ///////////////////////////////////////////////////////////////////////////

        class Ok extends Command
        {
                Ok(BWidget owner)
                {
                        super(owner, UiLexicon.bajaui().getText("dialog.ok"));
                }

                /**
                 * Each failing step returns with the dialog open and result unchanged; only a full
                 * pass saves templates, sets result to 1 and closes.
                 */
                @Override
                public CommandArtifact doInvoke()
                {
                        if(!syncInputPane(true))
                        {
                                return null;
                        }
                        if(!syncTemplatePane())
                        {
                                return null;
                        }
                        if(!checkNames()){
                                return null;
                        }
                        try
                        {
                                edit.validate(edit.getRows());
                        }
                        catch(Exception ex)
                        {
                                ex.printStackTrace();
                                if(isShowing()) BDialog.error(BCustomMgrEditDialog.this, BDialog.TITLE_ERROR, LEX.getText("save.table.error"), ex);
                                return null;
                        }
                        if(hasTemplate) saveTemplateConfigs();
                        result = 1;
                        close();
                        return null;
                }
        }

        class Cancel extends Command
        {
                Cancel(BWidget owner) {
                        super(owner, UiLexicon.bajaui().getText("dialog.cancel"));
                }

                @Override
                public CommandArtifact doInvoke()
                {
                        // Closes with result 2 without running the syncs, name checks or validate,
                        // and without copying template edits to the live configs.
                        result = 2;
                        close();
                        return null;
                }
        }

        ///////////////////////////////////////////////////////////////////////////
        // Key Events
        ///////////////////////////////////////////////////////////////////////////

        /**
         * Key listener that invokes OK on enter and forwards
         * page and arrow keys to the table.
         */
        class KeyListener
                        implements java.awt.event.KeyListener
        {

                @Override
                public void keyPressed(KeyEvent event)
                {
                        // Keys are ignored while the table has focus, since it handles them
                        // itself, and when another handler has consumed them.
                        if(getCurrentFocus() == table || event.isConsumed()) return;
                        int keyCode = event.getKeyCode();
                        switch(keyCode)
                        {
                                case KeyEvent.VK_ENTER:
                                        // Enter commits through the same Ok command as the button.
                                        ok.invoke();
                                        break;

                                case KeyEvent.VK_PAGE_UP:
                                case KeyEvent.VK_PAGE_DOWN:
                                case KeyEvent.VK_UP:
                                case KeyEvent.VK_DOWN:
                                        updateTableSelection(event, keyCode);
                                        break;

                                default:
                                        break;
                        }
                }

                @Override
                public void keyReleased(KeyEvent keyevent){}

                @Override
                public void keyTyped(KeyEvent keyevent){ }
        }

        void updateTableSelection(KeyEvent event, int keyCode)
        {
                // The event is a key press, matching this callback.
                BKeyEvent e = new BKeyEvent(KeyEvent.KEY_PRESSED, table, event.getModifiers(), keyCode, event.getKeyChar());
                // Handing the key press to the table's controller moves the table selection, which
                // fires Selection.updateTable and the pane sync, while focus stays in the input.
                table.getController().keyPressed(e);

                // select the text in the text editors
                BWidget focus = getCurrentFocus();
                // The focused text is fully selected so typing replaces the newly loaded value.
                if(focus instanceof BTextField){
                        ((BTextField)focus).getSelection().selectAll();
                }
        }

        private void setupKeyEvents()
        {
                // The dialog has to be hosted in an AWT shell, since the cast fails otherwise.
                AwtShellManager manager = (AwtShellManager)widgetSupport(null);
                manager.addKeyListener(new KeyListener());
        }

        ///////////////////////////////////////////////////////////////////////////
        // Fields
        ///////////////////////////////////////////////////////////////////////////

        Lexicon lex;
        String lexCannotEdit;

        BAbstractManager manager;
        MgrEdit edit;              // data being edited
        /**
         * 0 by default and after a zone closes through windowClosing, 1 after Ok or the
         * point-selector commit, 2 after Cancel.
         */
        int result;                // dialog result
        BTable table;              // editor table in north pane
        Command ok;
        Command cancel;

        BGridPane inputPane;  // table of inputs in vertically centered gridded layout center pane
        BEdgePane templatePane;
        boolean hasTemplate;
        ColumnInput[] inputs;

        /**
         * Rows the next save writes into; null until the first successful syncInputPane, and
         * possibly trimmed by removeDuplicates.
         */
        MgrEditRow[] oldSelection;

        /**
         * One shared template editor, reloaded for each selection.
         */
        BWbFieldEditor tempConfigEditor;

        /**
         * Live templateConfig components by row index, leased in loadTemplatePane.
         */
        BComponent[] tempConfigs;
        /**
         * Editable deep copies by row index; null for rows without a templateConfig.
         */
        BComponent[] templateEditComp;
        /**
         * True only when every row has a templateConfig and all share one templateName.
         */
        boolean allMatch;

    protected static final Logger log = Logger.getLogger("electronicSignature:CustomMgrEditDialog");
}
