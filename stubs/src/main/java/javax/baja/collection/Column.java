// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.collection;

public class Column {
  private final String name;
  public Column(String name) { this.name = name; }
  public String getName() { return name; }
  public String getDisplayName() { return name; }
  public String toString() { return name; }
}
