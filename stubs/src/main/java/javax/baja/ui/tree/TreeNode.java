// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.tree;

import java.util.LinkedList;
import javax.baja.gx.BImage;

/** A node; subclasses supply text, icon and (lazily) children. */
public class TreeNode {
  final TreeModel model;
  final TreeNode parent;
  boolean expanded;

  public TreeNode(TreeModel model) { this.model = model; parent = null; }
  public TreeNode(TreeNode parent) { this.model = parent.model; this.parent = parent; }

  public TreeModel getModel() { return model; }
  public TreeNode getParent() { return parent; }
  public Object getSubject() { return null; }
  public String getText() { return String.valueOf(getSubject()); }
  public BImage getIcon() { return null; }
  public boolean hasChildren() { return getChildCount() > 0; }
  public int getChildCount() { return 0; }
  public TreeNode getChild(int i) { return null; }
  public void setExpanded(boolean b) { expanded = b; }
  public TreeNode[] getPathFromRoot() {
    LinkedList<TreeNode> l = new LinkedList<>();
    for (TreeNode n = this; n != null; n = n.parent) l.addFirst(n);
    return l.toArray(new TreeNode[0]);
  }
  public String toString() { return getText(); }
}
