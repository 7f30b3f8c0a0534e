/*
 * Decides which views Workbench offers for a target. Folders, the eight secured point and writable
 * types, and point device extensions lose the wire sheet and slot sheet views. Fox histories lose
 * the history editor, and every other case falls through to the base profile's answer.
 */
package com.quarero.ui.mgr.profile;

import com.tridium.history.fox.BFoxHistory;
import com.norderio.ps.model.BSecuredBooleanPoint;
import com.norderio.ps.model.BSecuredBooleanWritable;
import com.norderio.ps.model.BSecuredEnumPoint;
import com.norderio.ps.model.BSecuredEnumWritable;
import com.norderio.ps.model.BSecuredNumericPoint;
import com.norderio.ps.model.BSecuredNumericWritable;
import com.norderio.ps.model.BSecuredStringPoint;
import com.norderio.ps.model.BSecuredStringWritable;

import javax.baja.agent.AgentInfo;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;
import javax.baja.workbench.BWbProfile;
import javax.baja.workbench.BWbShell;

@NiagaraType
public class BESProfile extends BWbProfile {

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BESProfile.class);

  /**
   * Construct with workbench shell.
   */
  public BESProfile(BWbShell workbenchShell) {
    super(workbenchShell);
  }

  public BESProfile() {
  }

  /**
   * Agent ids are compared as exact "module:Type" strings, so a view is hidden only when its id
   * matches one listed here. A matching target shown with any other agent still gets
   * super.hasView's answer.
   */
  @Override
  public boolean hasView(BObject target, AgentInfo agent) {
    // Secured points, folders and point extensions hide the wire sheet and slot sheet views
    if((target instanceof BFolder) ||
            (target instanceof BSecuredNumericWritable) ||
            (target instanceof BSecuredNumericPoint) ||
            (target instanceof BSecuredBooleanWritable) ||
            (target instanceof BSecuredBooleanPoint) ||
            (target instanceof BSecuredEnumWritable) ||
            (target instanceof BSecuredEnumPoint) ||
            (target instanceof BSecuredStringWritable) ||
            (target instanceof BSecuredStringPoint) ||
            (target instanceof BPointDeviceExt)
    ) {
      if (agent.getAgentId().equals("wiresheet:WireSheet") ||
              agent.getAgentId().equals("workbench:SlotSheet")) {
        return false;
      }
    }
    else if((target instanceof BFoxHistory)){
      // Reached only when the target is none of the types in the first test.
      if (agent.getAgentId().equals("history:HistoryEditor")) {

        return false;
      }
    }
    return super.hasView(target, agent);
  }
}
