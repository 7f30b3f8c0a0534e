package com.quarero.ui.mgr.command;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.ui.BDialog;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.util.UiLexicon;

/**
 * Set Display Name Command: asks for the new display name and stores it in the parent's displayNames slot.
 */
public class SetDisplayNameCommand extends Command {

    BComponent component;

    public SetDisplayNameCommand(BWidget owner, BComponent comp)
    {
        super(owner, UiLexicon.bajaui().module, "commands.setDisplayName");
        this.component = comp;
    }

    public CommandArtifact doInvoke() throws Exception
    {
        BTextField field = new BTextField(component.getDisplayName(null));
        if (BDialog.open(getOwner(), getLabel(), field, 3) != 1) return null;
        BComplex parent = component.getParent();
        BValue names = parent.get("displayNames");
        BFacets map = BFacets.make(names instanceof BFacets ? (BFacets) names : BFacets.NULL, component.getName(), BString.make(field.getText()));
        if (names == null) ((BComponent) parent).add("displayNames", map, 4);
        else parent.set("displayNames", map);
        return null;
    }

    /** Always return this.  This lets the last one win. */
    protected Command doMerge(Command c) { return this; }
}
