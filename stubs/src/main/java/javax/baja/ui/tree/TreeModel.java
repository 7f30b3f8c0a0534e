// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.tree;

/** Roots of a BTree; nodes load their children lazily. */
public class TreeModel {
  BTree tree;
  public BTree getTree() { return tree; }
  public int getRootCount() { return 0; }
  public TreeNode getRoot(int i) { return null; }
}
