// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.tree;

import java.util.ArrayList;
import java.util.List;

/** Selected nodes (one unless the tree allows multiple); updateTree() runs after every change. */
public class TreeSelection {
  BTree tree;
  final List<TreeNode> nodes = new ArrayList<>();

  public BTree getTree() { return tree; }
  public TreeNode getNode() { return nodes.isEmpty() ? null : nodes.get(0); }
  public TreeNode[] getNodes() { return nodes.toArray(new TreeNode[0]); }
  public boolean isSelected(TreeNode n) { return nodes.contains(n); }
  public void select(TreeNode n) {
    if (tree == null || !tree.multi) nodes.clear();
    if (!nodes.contains(n)) nodes.add(n);
    updateTree();
  }
  public void deselect(TreeNode n) { nodes.remove(n); updateTree(); }
  public void deselectAll() { nodes.clear(); updateTree(); }
  public void updateTree() {}
}
