/*
 * Changes the right-click menu that the history menu agent builds for the history space, history
 * folders and histories. The menu is changed only when the station holds a secured dashboard
 * configuration. doMakeMenu lets the parent build the menu and asks shouldRemoveMaintenanceView
 * whether such a configuration exists. If one does, it strips maintenance entries, and for the
 * configured secured history and secured alarm history it also strips history editor entries. The
 * configuration itself is reached by a BQL query for its handle (getObjects), reading the first
 * row (getDashboardHandle) and resolving a handle ord (getDashboardComp).
 */
package com.quarero.ui.mgr.agent;

import com.tridium.history.BHistory;
import com.tridium.history.nav.BHistoryMenuAgent;
import com.norderio.ps.model.BSecuredDashboardConfiguration;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.collection.BITable;
import javax.baja.collection.ColumnList;
import javax.baja.collection.TableCursor;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BActionMenuItem;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.BWidget;

@NiagaraType(
      agent = @AgentOn(
    		  types = { "history:HistorySpace", "history:IHistory", "history:HistoryFolder" },
    		  defaultAgent = AgentOn.Preference.PREFERRED
      )
)
@NiagaraSingleton
public class BSecuredHistoryMenuAgent extends BHistoryMenuAgent 
{
	public static final BSecuredHistoryMenuAgent INSTANCE = new BSecuredHistoryMenuAgent();
	
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BSecuredHistoryMenuAgent.class);
	protected BMenu doMakeMenu(BWidget owner, BObject target, Context cx)
	    {
		BMenu menu = super.doMakeMenu(owner, target, cx);
		/*
		 * Maintenance View is not available for Secured Dashboard Configuration
		 * 
		 * */
		try {
		// The first menu item is cast to a submenu and taken as the one holding view entries; the
		// length check keeps an empty menu from failing on index 0.
		if (menu.getMenuItems().length > 0 && shouldRemoveMaintenanceView(target))
		{

			Arrays
			.stream(((BSubMenuItem) menu.getMenuItems()[0]).getSubMenu().getMenuItems()).filter(x-> x.getCommand().getLabel().toLowerCase().contains("maintenance"))
			.forEach(x->((BSubMenuItem) menu.getMenuItems()[0]).getSubMenu().removeItem(x.getName()));
			
			BSecuredDashboardConfiguration dashboardConfiguration = getDashboardComp(target);
			if(dashboardConfiguration!= null)
			{
				// Leased and its slots loaded before the secured history names are read from it
				// below.
				dashboardConfiguration.lease();
				dashboardConfiguration.loadSlots();
        	}

        	// Names match ignoring case but must be equal in full, so a history named "AuditLog"
        	// matches a configured "auditlog" but not "auditlog2".
        	if( dashboardConfiguration!= null && target instanceof BHistory && (((BHistory)target).getDisplayName(cx).toLowerCase().contentEquals(dashboardConfiguration.getSecuredHistoryName().toLowerCase())
        			|| (((BHistory)target).getDisplayName(cx).toLowerCase().contentEquals(dashboardConfiguration.getSecuredAlarmHistoryName().toLowerCase())))  )
        	{
        		Arrays
    			.stream(((BSubMenuItem) menu.getMenuItems()[0]).getSubMenu().getMenuItems()).filter(x-> x.getCommand().getLabel().toLowerCase().contains("history editor"))
    			.forEach(x->((BSubMenuItem) menu.getMenuItems()[0]).getSubMenu().removeItem(x.getName()));
        	}
			
			// The "views" submenu, when present, gets the same maintenance filter by label.
			if((menu.get("views")) != null)
			{	
				BSubMenuItem views = ((BSubMenuItem)menu.get("views"));
				Arrays
				.stream(views.getSubMenu().getMenuItems()).filter(x->x.getCommand().getLabel().toLowerCase().contains("maintenance"))
				.forEach(x->views.getSubMenu().remove((BActionMenuItem) x));
			}	

		}
		}
		catch(Exception e)
		{
			// A failed cast on the menu layout or a query error from shouldRemoveMaintenanceView
			// ends here, and the menu is returned with whatever removals were already made.
			log.log(Level.SEVERE, "Error:", e);
		}
		return menu;
	}
	
	// Returns true once the station-wide query yields a single row. A cursor failure is logged and
	// gives false, but errors from resolving the query reach the caller.
	public boolean shouldRemoveMaintenanceView(BObject target)
	{
		boolean result = false;
		BISession session = BOrd.toSession(target);
		BOrd query = BOrd.make(session.getAbsoluteOrd(), BOrd.make("station:|slot:/|bql:select * from electronicSignature:SecuredDashboardConfiguration"));
		BITable<BIObject> table = (BITable<BIObject>) query.get();
		try (TableCursor<BIObject> cursor = table.cursor()) {

			while(cursor.next())
			{
				result=true;
				break;
			}
		}
		catch(Exception e)
		{
			log.log(Level.SEVERE, "Error:", e);
		}

		return result;
	}
	
	
	
	// Builds a handle ord relative to the target's session; an empty handle or a failed lookup or
	// cast is logged and yields null.
	public BSecuredDashboardConfiguration getDashboardComp(BObject target)
	{
		    BSecuredDashboardConfiguration dashboardConfigComp = null;
		    String handle = getDashboardHandle(target);
			BISession session = BOrd.toSession(target);
			try {
				dashboardConfigComp = (BSecuredDashboardConfiguration)((BOrd.make(session.getAbsoluteOrd(), BOrd.make("station:|h:" + handle))).get(target));
			}
			catch(Exception e)
			{
				log.log(Level.SEVERE, "Error:", e);
			}
			return dashboardConfigComp;
	}
	   
	// Returns the first column of the first row, so only the first configuration found is used;
	// gives an empty string for a null table, no rows or a cursor failure.
	private String getDashboardHandle(BObject target) {
		String handle = "";
		BITable dataTable = getObjects(target);		
		if(dataTable != null)
		{
			ColumnList columns = dataTable.getColumns();

			try (TableCursor<BIObject> cursor = dataTable.cursor()) {
				if (cursor.next())
				{
					handle = cursor.cell(columns.get(0)).toString();
				}
			} catch (Exception e) {

			}
		}
		
		return handle;

	}
	
	// Returns null, after logging, when the session or the query cannot be resolved.
	private <T extends BIObject> BITable<T> getObjects(BObject target) {
		try {
			BISession session = BOrd.toSession(target);
		    BOrd query = BOrd.make(session.getAbsoluteOrd(), BOrd.make("station:|slot:/|bql:select handle from electronicSignature:SecuredDashboardConfiguration"));
		    return (BITable<T>)query.get();
		} catch(Exception e) {
		    log.log(Level.SEVERE, "Exception in getObjects:", e);
		}
		return null;
	}
	protected static final Logger log = Logger.getLogger("electronicSignature:SecuredHistoryMenuAgent");
}
