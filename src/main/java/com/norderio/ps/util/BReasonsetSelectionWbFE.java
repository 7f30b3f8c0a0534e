/*
 * Workbench field editor for a string holding a comma-separated list of reason set names. Loading
 * finds the enclosing secured dashboard configuration in the widget tree, lists its reason set
 * children plus an All entry, and rebuilds a check list with the saved names ticked. Saving joins
 * the ticked names, each slot-path escaped, with commas. The list's controller keeps All in step
 * with the other entries, and every click marks the editor modified.
 */
package com.norderio.ps.util;

import com.quarero.model.config.BReasonSet;
import com.tridium.workbench.fieldeditors.BDialogFE;
import com.tridium.workbench.util.WbUtil;
import com.norderio.ps.model.BSecuredDashboardConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.list.BCheckList;
import javax.baja.ui.list.ListModel;
import javax.baja.ui.pane.BFlowPane;

@NiagaraType
public class BReasonsetSelectionWbFE extends BDialogFE {
    @Override
    public Type getType() {
        return TYPE;
    }
    public static final Type TYPE = Sys.loadType(BReasonsetSelectionWbFE.class);

    /**
     * The flow pane is created and set as content here; the check list is added to it on the first
     * load.
     */
    public BReasonsetSelectionWbFE() {
        pane = new BFlowPane();
        setContent(pane);
    }

    /**
     * Only a BString value is loaded; any other value leaves the view unchanged.
     */
    protected void doLoadValue(BObject value, Context cx) throws Exception
    {
        if(value instanceof  BString) {
            BSecuredDashboardConfiguration config = (BSecuredDashboardConfiguration) WbUtil.findAncenstorViaWidgetTree(this, BSecuredDashboardConfiguration.TYPE);
            // Slots are loaded first, so the configuration's children are present before the
            // reason set names are read.
            config.loadSlots();

            List<String> reasonsetList = Arrays.stream(config.getChildren(BReasonSet.class)).map(BComplex::getName).collect(Collectors.toList());
            currentRoles = new HashSet<>();
            if(reasonsetList.size() > 0) {
                // All appears only alongside at least one reason set; with none the list is empty.
                // Being a set, it also drops duplicate names.
                currentRoles.add("All");
                currentRoles.addAll(reasonsetList);
            }

            String savedValue = ((BString) value).getString();
            String[] selectedReasonSets = null;
            // An empty string selects nothing. Otherwise the saved (escaped) names are matched exactly, so "a,b"
            // selects a and b.
            if(!savedValue.contentEquals("")) selectedReasonSets = savedValue.split(",");
            setupView(currentRoles, selectedReasonSets);
        }
    }

    /**
     * Ignores the incoming value and builds the result from the check list alone.
     */
    protected BObject doSaveValue(BObject value, Context cx)
    {
        return BString.make(delimitSelected(roles));
    }

    /**
     * Joins the selected entries, each escaped, with commas, and removes the trailing comma only
     * when something was selected. For example, items [All, A, B] with indices 1 and 2 selected
     * give A,B; no selection gives an empty string, which loads back as nothing selected.
     */
    private static String delimitSelected(BCheckList roles)
    {
        int items[] = roles.getSelection().getItems();
        ListModel roleList = roles.getModel();
        StringBuilder chosenRoles = new StringBuilder();

        boolean hasRole = false;
        for(int role:items) {
            hasRole =true;
            chosenRoles.append(SlotPath.escape(roleList.getItem(role).toString())).append(",");
        }

        if(hasRole) {
            chosenRoles.deleteCharAt(chosenRoles.length()-1);
        }

        return chosenRoles.toString();
    }

    // ---------------------------------------------------------
    // Other
    // ---------------------------------------------------------

    private void setupView(Set<String> currentRoles, String[] selectedValues) {
        // Each load clears and refills the list; linking actionPerformed to setModified marks the
        // editor changed when the list fires.
        addCheckList();
        addCurrentRoles(roles, currentRoles, selectedValues);
        linkTo(roles, BCheckList.actionPerformed, setModified);

        relayout();
    }

    /**
     * Entries are sorted with All moved to the front, and each index in that order is selected
     * when the entry's escaped form is among the saved values. For example, names B and A give
     * [All, A, B], and a saved value of B selects index 2.
     */
    private static void addCurrentRoles(BCheckList chkList, Set<String> currentRoles, String[] selectedValues) {
        int index = 0;
        List<String> sortedList = new ArrayList<>(currentRoles);
        Collections.sort(sortedList);
        // the "All" entry must stay at index 0, the controller relies on it
        if (sortedList.remove("All")) sortedList.add(0, "All");
        for (String value : sortedList) {
            chkList.getModel().addItem(value);
            boolean isSelected = isReasonSetSelected(value, selectedValues);
            if (isSelected) chkList.getSelection().select(index);
            index++;
        }
    }

    private static boolean isReasonSetSelected(String value, String[] selectedValues) {
        // Null selected values, which come from an empty saved string, select nothing.
        if (selectedValues != null) {
            for (String selectedVal : selectedValues) {
                if (selectedVal.contentEquals(SlotPath.escape(value))) return true; // saved escaped
            }
        }
        return false;
    }

    @Override
    public void doSetReadonly(boolean state)
    {
        // The state is stored for a list created later and applied to the list now if it already
        // exists.
        super.doSetReadonly(state);
        readonly = state;
        if (roles != null) roles.setEnabled(!state);
        relayout();
    }

    private void addCheckList() {
        // The check list is created once, enabled as the readonly state is; doSetReadonly keeps it
        // in step afterwards.
        if (roles == null) {
            roles = new BCheckList();
            roles.setEnabled(!readonly);
            roles.setController(new RoleListController());
            pane.add((String) null, roles);
        }

        // Selection and items are cleared every time, so a later load replaces the entries instead
        // of appending to them.
        roles.getSelection().deselectAll();
        roles.getModel().removeAllItems();
    }

    /**
     * Keeps the All entry at index 0 consistent after each click. Ticking or clearing All ticks or
     * clears every entry. Ticking another entry so that all reason sets are ticked also ticks All,
     * and any click that leaves one unticked clears All; for example, with [All, A, B] and B
     * ticked, ticking A selects all three.
     */
    private class RoleListController extends BCheckList.CheckListController {
        @Override
        protected void itemReleased(BMouseEvent event, int index) {
            super.itemReleased(event, index);

            BReasonsetSelectionWbFE.this.setModified();

            if (index == 0) {
                if (isSelected(index))
                    BReasonsetSelectionWbFE.this.roles.getSelection().selectAll();
                else {
                    BReasonsetSelectionWbFE.this.roles.getSelection().deselectAll();
                }
            }else if (isAllSelected(BReasonsetSelectionWbFE.this.currentRoles)) {
                BReasonsetSelectionWbFE.this.roles.getSelection().selectAll();
            } else {
                BReasonsetSelectionWbFE.this.roles.getSelection().deselect(0);
            }
        }

        /**
         * Checks indices from 1 up to one less than the set size, which covers every reason set
         * because the set holds All plus the names; for [All, A, B] it checks 1 and 2.
         */
        private boolean isAllSelected(Set<String> roles) {
            boolean isSelected = true;

            for (int i = 1; i < roles.size(); i++) {
                isSelected = BReasonsetSelectionWbFE.this.roles.getSelection().isSelected(i);

                if (!isSelected) {
                    return isSelected;
                }
            }

            return isSelected;
        }

        private boolean isSelected(int index) {
            return BReasonsetSelectionWbFE.this.roles.isSelected(index);
        }
    }

    // ---------------------------------------------------------
    // Attributes
    // ---------------------------------------------------------

    private BFlowPane pane = null;
    private BCheckList roles = null;
    /**
     * Names offered in the list, including All; isAllSelected uses its size.
     */
    private Set<String> currentRoles = null;
    /**
     * Lets a list created after doSetReadonly start in the matching enabled state.
     */
    private boolean readonly = false;
}
