// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;

/** One row of an MgrEdit: the target component (new ones have no parent yet) and its proposed name. */
public class MgrEditRow {
  final BComponent target;
  MgrEdit edit;
  String name;

  public MgrEditRow(BComponent target, Object ref, MgrTypeInfo[] types) {
    this.target = target;
    name = target.getName();
  }

  public BComponent getTarget() { return target; }
  public MgrEdit getEdit() { return edit; }
  public String getName() { return name; }
  public void setName(String n) { name = n; }
  public boolean isNew() { return target.getParent() == null; }

  /** Current cell value of column i (a live view of the target or the name). */
  public Object getCell(int i) { return edit.getColumns()[i].get(this); }
}
