// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.mgr;

import java.util.HashMap;
import java.util.Map;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

/** One row of an MgrEdit: the target component (new ones have no parent yet) and its proposed name. */
public class MgrEditRow {
  final BComponent target;
  MgrEdit edit;
  String name;
  /** Proposed property values, written into the target when the edit commits. */
  final Map<MgrColumn, BValue> cells = new HashMap<>();

  /**
   * Ignores the second and third arguments, which Niagara's row keeps as user data and type
   * choices.
   */
  public MgrEditRow(BComponent target, Object ref, MgrTypeInfo[] types) {
    this.target = target;
    name = target.getName();
  }

  public BComponent getTarget() { return target; }
  public MgrEdit getEdit() { return edit; }
  public String getName() { return name; }
  public void setName(String n) { name = n; }
  public boolean isNew() { return target.getParent() == null; }

  /** Cell value of column i: the proposed value, else the target's. */
  public Object getCell(int i) { return edit.getColumns()[i].get(this); }
}
