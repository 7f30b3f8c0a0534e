// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.mgr;

import javax.baja.sys.*;
import javax.baja.ui.BButton;
import javax.baja.ui.Command;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.workbench.view.BWbView;

/** A view that lists a component's children in a table and adds/edits them through MgrEdits. */
public abstract class BAbstractManager extends BWbView {
  final BTransferWidget transfer = new BTransferWidget();
  MgrModel model;
  MgrController controller;
  BMgrTable table;

  /** makeModel(), makeController(), the table, then init(). */
  public BAbstractManager() {
    model = makeModel();
    controller = makeController();
    table = new BMgrTable(this);
    init();
  }

  protected MgrModel makeModel() { return new MgrModel(this); }
  protected MgrController makeController() { return new MgrController(this); }

  /** Builds the commands (controller.makeCommands()) and the content: the table with a button per command. */
  protected void init() {
    controller.commands = controller.makeCommands();
    BGridPane bar = new BGridPane(controller.commands.length);
    for (MgrController.IMgrCommand c : controller.commands) if (c instanceof Command) bar.add(null, new BButton((Command) c));
    BEdgePane p = new BEdgePane();
    p.setCenter(table);
    p.setBottom(bar);
    setContent(p);
  }

  public MgrModel getModel() { return model; }
  public MgrController getController() { return controller; }
  public BTransferWidget getTransferWidget() { return transfer; }

  /** controller.load(target), then the table is refilled from the target's children. */
  public void doLoadValue(BObject v, Context cx) {
    controller.load((BComponent) v);
    model.load((BComponent) v);
  }
}
