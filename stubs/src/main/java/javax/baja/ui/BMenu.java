// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

/** Menu: items are child widgets (BActionMenuItem, BSubMenuItem, BSeparator). */
public class BMenu extends BWidget {
  String text = "";

  public BMenu() {}
  public BMenu(String text) { this.text = text; }

  public String getText() { return text; }
  public BActionMenuItem add(String name, Command c) {
    BActionMenuItem i = new BActionMenuItem(c);
    add(name, i);
    return i;
  }
  public BAbstractButton[] getMenuItems() { return getChildren(BAbstractButton.class); }
  public void removeItem(String name) { remove(name); }
}
