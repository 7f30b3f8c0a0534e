// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.mgr;

import javax.baja.gx.BImage;
import javax.baja.sys.*;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/** A column of the manager table and the edit dialog. Flags: 1 editable, 2 unseen, 4 read-only. */
public abstract class MgrColumn {
  public static final int EDITABLE = 1, UNSEEN = 2, READONLY = 4;
  final int flags;

  MgrColumn(int flags) { this.flags = flags; }

  public abstract String getDisplayName();
  public BImage getIcon() { return BImage.make(BIcon.std("object.png")); }
  public boolean isCellValid(MgrEditRow row) { return true; }
  public boolean isEditable() { return (flags & EDITABLE) != 0 && (flags & READONLY) == 0; }

  /** The cell value of the row. */
  public abstract BValue get(MgrEditRow row);
  abstract void set(MgrEditRow row, BValue v);
  /** Writes the row's proposed value into its target (on commit). */
  void commit(MgrEditRow row) {}
  Context context(MgrEditRow row) { return null; }

  /** A field editor for the first row's value (a new one each time). */
  public BWbEditor toEditor(MgrEditRow[] rows, int col, BWbEditor current) throws Exception {
    return BWbFieldEditor.makeFor(get(rows[0]), context(rows[0]));
  }

  /** Writes the editor's saved value into every row (proposed until the edit commits). */
  public void fromEditor(MgrEditRow[] rows, int col, BWbEditor editor) throws Exception {
    BValue v = (BValue) editor.saveValue();
    for (MgrEditRow r : rows) set(r, v.newCopy());
  }

  public static class Name extends MgrColumn {
    public Name() { super(EDITABLE); }
    public String getDisplayName() { return "Name"; }
    public BValue get(MgrEditRow row) { return BString.make(row.getName()); }
    void set(MgrEditRow row, BValue v) { row.setName(v.toString()); }
  }

  public static class Prop extends MgrColumn {
    final Property prop;

    public Prop(Property prop, int flags) { super(flags); this.prop = prop; }
    public Property getProperty() { return prop; }
    public String getDisplayName() { return prop.getDefaultDisplayName(null); }
    public boolean isCellValid(MgrEditRow row) { return row.getTarget().getProperty(prop.getName()) != null; }
    public BValue get(MgrEditRow row) { BValue v = row.cells.get(this); return v != null ? v : row.getTarget().get(prop.getName()); }
    void set(MgrEditRow row, BValue v) { row.cells.put(this, v); }
    void commit(MgrEditRow row) { BValue v = row.cells.get(this); if (v != null) row.getTarget().set(prop.getName(), v); }
    /** The manager's context merged with the property's slot facets. */
    Context context(MgrEditRow row) {
      return new BasicContext(row.edit == null ? null : row.edit.manager.getCurrentContext(), row.getTarget().getSlotFacets(prop));
    }
  }

  public static class Type extends MgrColumn {
    public Type() { super(READONLY); }
    public String getDisplayName() { return "Type"; }
    public BValue get(MgrEditRow row) { return BString.make(row.getTarget().getType().toString()); }
    void set(MgrEditRow row, BValue v) {}
  }
}
