// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.hx;

/** An event of a view shown as a button or link. */
public class Command extends Event {
  private final BHxView view;

  public Command(BHxView view) { this.view = view; }

  public BHxView getView() { return view; }
  public String getDisplayName(HxOp op) { return getId(); }
  public String getInvokeCode(HxOp op) { return "hx.fireEvent('" + op.getPath() + "','" + getId() + "');"; }
}
