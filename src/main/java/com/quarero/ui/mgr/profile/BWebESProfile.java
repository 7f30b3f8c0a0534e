/*
 * Filters the views the default web profile offers. Folders, the eight secured point and writable
 * types, and point device extensions do not get the wire sheet or slot sheet. Every other target
 * and agent gets whatever BDefaultWbWebProfile decides, and unlike BESProfile there is no rule for
 * Fox histories.
 */
package com.quarero.ui.mgr.profile;

import com.tridium.workbench.shell.BDefaultWbWebProfile;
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
import javax.baja.workbench.BWbShell;

@NiagaraType
public class BWebESProfile extends BDefaultWbWebProfile {

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BWebESProfile.class);

    /**
     * Construct with workbench shell.
     */
    public BWebESProfile(BWbShell workbenchShell) {
        super(workbenchShell);
    }

    public BWebESProfile() {
    }

    /**
     * Agent ids must match these "module:Type" strings exactly for a view to be hidden.
     */
    @Override
    public boolean hasView(BObject target, AgentInfo agent) {
        // Secured points, folders and point extensions hide the wire sheet and slot sheet views
        if ((target instanceof BFolder) ||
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

        // Reached for targets outside the list and for listed targets whose agent is neither of
        // the two views, so both keep the default web profile's answer.
        return super.hasView(target, agent);
    }


}
