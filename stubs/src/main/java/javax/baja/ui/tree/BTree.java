// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.tree;

import javax.baja.ui.BWidget;

/** Tree over a TreeModel; stand-in click(node, clicks) plays a user click (adds to a multiple selection; 2 clicks activate the node). */
public class BTree extends BWidget {
  TreeModel model = new TreeModel();
  TreeController controller;
  TreeSelection selection;
  TreeNode focus;
  boolean multi;

  public BTree() { setController(new TreeController()); setSelection(new TreeSelection()); }

  public TreeModel getModel() { return model; }
  public void setModel(TreeModel m) { model = m; m.tree = this; }
  public TreeController getController() { return controller; }
  public void setController(TreeController c) { controller = c; c.tree = this; }
  public TreeSelection getSelection() { return selection; }
  public void setSelection(TreeSelection s) { selection = s; s.tree = this; }
  public boolean getMultipleSelection() { return multi; }
  public void setMultipleSelection(boolean b) { multi = b; }
  /** Expands the ancestors of the last node. */
  public void scrollPathToVisible(TreeNode[] path) { for (int i = 0; i < path.length - 1; i++) path[i].setExpanded(true); }

  public void click(TreeNode n, int clicks) {
    if (user()) dispatch(() -> {
      selection.select(n);
      controller.setFocus(n);
      if (clicks > 1) controller.doSelectAction(n, 0, 0);
    });
  }
}
