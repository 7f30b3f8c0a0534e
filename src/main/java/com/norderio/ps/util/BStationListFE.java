/*
 * Dialog field editor for a comma-separated string of station names, shown as a check list. On
 * load it finds the enclosing secured dashboard in the widget tree and asks it for the driver's
 * station list. It sorts those names with an "All" row pinned first and checks the ones already
 * saved. On save it joins the checked names, each escaped, with commas. The row controller keeps
 * the "All" row consistent with the others, and the readonly state is applied to the list both
 * when it changes and when the list is first created.
 */
package com.norderio.ps.util;

import com.tridium.workbench.fieldeditors.BDialogFE;
import com.tridium.workbench.util.WbUtil;
import com.norderio.ps.model.BSecuredDashboardConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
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
public class BStationListFE extends BDialogFE {
   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BStationListFE.class);

   /**
    * Create a new editor for a comma separated list of station names.
    */
   public BStationListFE() {
      super();
      pane = new BFlowPane();
      setContent(pane);
   }

   ////////////////////////////////////////////////////////////////
   // IValueEditor
   ////////////////////////////////////////////////////////////////
   protected void doLoadValue(BObject value, Context cx) throws Exception
   {
      if (value instanceof BString) {

         // The dashboard action returns a component whose stationNameList slot holds the available
         // stations as a comma-separated string.
         BSecuredDashboardConfiguration dashboard = (BSecuredDashboardConfiguration) WbUtil.findAncenstorViaWidgetTree(this, BSecuredDashboardConfiguration.TYPE);
         BComponent station = (BComponent) dashboard.invoke(BSecuredDashboardConfiguration.getStationListFromDriver, null);
         BString stationNameList = (BString)station.get("stationNameList");
         currentRoles = new HashSet<String>();

         // "All" is added only when a station list exists, so a missing list leaves the check list
         // empty.
         if(stationNameList != null ) {
         currentRoles.add("All");
         String[] stationList = stationNameList.toString().split(",");
            for (int i = 0; i < stationList.length ; i++) {
               currentRoles.add(stationList[i]);
            }
         }

         //Loading the stations currently assigned
         String savedValue = ((BString) value).getString();
         // An empty stored value leaves selectedStations null, so no station starts selected.
         String[] selectedStations = null;
         if(!savedValue.contentEquals("")) {
            selectedStations = savedValue.split(",");
         }


         //Load the list with each available station, with the assigned ones selected.
         setupView(currentRoles, selectedStations, value);

      }
   }

   protected BObject doSaveValue(BObject v, Context cx) {
      // Reads the check list built by setupView, so a load must have happened first.
      return BString.make(delimitSelected(roles));
   }

   private static String delimitSelected(BCheckList roles) {
     int[] roleIds = roles.getSelection().getItems();
     ListModel roleList = roles.getModel();
     StringBuilder sb = new StringBuilder();

     boolean hasRole = false;
     // Example: checked rows "All" and "North" give "All,North,", and the trailing comma is then
     // removed; with nothing checked the result is an empty string.
     for (int i = 0; i < roleIds.length; i++) {
        hasRole = true;
       sb.append(SlotPath.escape(roleList.getItem(roleIds[i]).toString())).append(",");
     }

     if(hasRole) {
       sb.deleteCharAt(sb.length() - 1);
     }

     return sb.toString();
   }

   private void setupView(Set<String> currentRoles, String[] selectedValues, BObject value) {
     addCheckList();
     addCurrentRoles(roles, currentRoles, selectedValues, value);
     linkTo(roles, BCheckList.actionPerformed, setModified);

     relayout();
   }

   private static void addCurrentRoles(BCheckList roles, Set<String> currentRoles, String[] selectedValues, BObject value) {
     Iterator iterator = null;
     int i  = 0;

     List<String> sortedList =
             new ArrayList<String>( currentRoles );

     Collections.sort( sortedList );
     if (sortedList.remove("All")) sortedList.add(0, "All"); // the controller takes row 0 as "All"

     // i counts rows in step with the sorted list, so select(i) marks the row just added.
     for(iterator = sortedList.iterator(); iterator.hasNext(); ++i) {
        String stationName = (String)iterator.next();
        roles.getModel().addItem(stationName);
        boolean isExists = isStationExists(stationName, selectedValues);

        // A stored value of exactly "All" checks every row, whatever else was saved.
        if(isExists || value.toString().contentEquals("All")) {
            roles.getSelection().select(i);
        }
      }

   }

  private static boolean isStationExists(String stationName, String[] stationList)
  {
   if(stationList == null) return false;

    for (String stName : stationList) {
      if(stName.contentEquals(SlotPath.escape(stationName))) // names are saved escaped
        return true;
    }

    return false;
  }


   /**
    * The flag is kept so that a list created later by addCheckList starts with the matching
    * enabled state.
    */
   public void doSetReadonly(boolean readonly) {
      super.doSetReadonly(readonly);

      this.readonly = readonly;
      if (roles != null) roles.setEnabled(!readonly);

      relayout();
   }

   private void addCheckList() {
      // The list is created and added to the pane once. Every later load clears its selection and
      // items before refilling, so rows never duplicate.
      if (roles == null) {
         roles = new BCheckList();
         roles.setEnabled(!readonly);
         roles.setController(new BStationListFE.RoleListController());
         pane.add((String)null, roles);
      }
      roles.getSelection().deselectAll();
      roles.getModel().removeAllItems();

   }

   /**
    * A BCheckList.CheckListController that marks the editor modified on an
    * itemReleased event and keeps the "All" item in sync with the others.
    */
   private class RoleListController extends BCheckList.CheckListController {
      protected void itemReleased(BMouseEvent event, int index) {
         super.itemReleased(event, index);

         setModified();
         if (index == 0) //the "All" item was toggled
          {
            if (isSelected(index)) {
             BStationListFE.this.roles.getSelection().selectAll();
            } else {
             BStationListFE.this.roles.getSelection().deselectAll();
            }
         } else {
           // Ticking the last unticked station row also ticks "All", and unticking any station row
           // unticks "All".
           if (isAllSelected(currentRoles))
           BStationListFE.this.roles.getSelection().selectAll();
           else
           BStationListFE.this.roles.getSelection().deselect(0);
         }

      }

      /**
       * The loop runs over rows 1 to size-1, because the set's size counts "All" at row 0. For
       * example, with All, A and B the size is 3, so rows 1 and 2 are checked.
       */
      private boolean isAllSelected(Set<String> roles) {
        boolean isSelected = true;
        for (int i = 1; i < roles.size(); i++) {
          isSelected = BStationListFE.this.roles.getSelection().isSelected(i);
          if (! isSelected)
             return isSelected;
        }
        return isSelected;
      }


      private boolean isSelected(int index) {
           return BStationListFE.this.roles.isSelected(index);
      }
   }

   private BFlowPane pane = null;
   private BCheckList roles = null;
   private Set<String> currentRoles = null;
   private boolean readonly = false;
}
