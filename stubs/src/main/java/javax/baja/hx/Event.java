// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.hx;

/** Something the page can fire (hx.fireEvent(path, id)); handle(op) writes the reply script to op's writer. */
public class Event {
  private String id;

  public Event() {}
  public Event(String id) { this.id = id; }

  /** Given id, else the class name with a lower-case first letter (SortCommand -> sortCommand). */
  public String getId() {
    if (id == null) {
      String n = getClass().getSimpleName();
      id = n.isEmpty() ? "e" + Integer.toHexString(System.identityHashCode(this)) : Character.toLowerCase(n.charAt(0)) + n.substring(1);
    }
    return id;
  }

  public void handle(HxOp op) throws Exception {}
}
