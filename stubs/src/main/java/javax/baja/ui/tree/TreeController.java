// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.tree;

/** Input handling of a BTree. */
public class TreeController {
  BTree tree;
  public BTree getTree() { return tree; }
  public void setFocus(TreeNode n) { tree.focus = n; }
  /** The user activated the node (double click or Enter). */
  protected void doSelectAction(TreeNode n, double x, double y) {}
}
