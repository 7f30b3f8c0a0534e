// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.commands;

import javax.baja.naming.BOrd;
import javax.baja.sys.*;
import javax.baja.ui.*;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;

/**
 * Link/relation marking: a mark command remembers its component; "from" links the mark (source) to the component
 * (target), "to" the other way. Slot names (links) or the relation id are asked in a dialog with text fields "a", "b".
 */
public class LinkMarkCommand extends Command {
  static final BComponent[] marks = new BComponent[2];
  final BComponent comp;
  final int mode;

  public LinkMarkCommand(BWidget owner, BComponent comp) { this(owner, comp, 0, "linkMark"); }

  LinkMarkCommand(BWidget owner, BComponent comp, int mode, String key) {
    super(owner, Lexicon.make("workbench"), "commands." + key);
    this.comp = comp;
    this.mode = mode;
    BComponent m = marks[mode / 3];
    if (mode % 3 != 0) setEnabled(m != null && m != comp);
  }

  public CommandArtifact doInvoke() throws Exception {
    boolean link = mode < 3;
    BComponent m = marks[mode / 3];
    if (mode % 3 == 0) { marks[mode / 3] = comp; return null; }
    BComponent src = mode % 3 == 1 ? m : comp, tgt = mode % 3 == 1 ? comp : m;
    BTextField a = new BTextField("", 20), b = new BTextField("", 20);
    BGridPane p = new BGridPane(2);
    p.add("a", a);
    if (link) p.add("b", b);
    if (BDialog.open(getOwner(), getLabel(), p, 3) != 1) return null;
    if (!link) {
      BRelation r = new BRelation();
      r.setSourceOrd(src.getHandleOrd() != null ? src.getHandleOrd() : BOrd.NULL);
      r.setRelationId(a.getText());
      tgt.add("relation?", r);
    } else if (src.getSlot(a.getText()) != null && tgt.getSlot(b.getText()) != null)
      tgt.linkTo(src, src.getSlot(a.getText()), tgt.getSlot(b.getText()));
    else BDialog.error(getOwner(), "Unknown slot");
    return null;
  }
}
