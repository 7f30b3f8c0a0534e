// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.hx;

import javax.baja.io.HtmlWriter;

/** A dialog on the page: open(op) writes its title, content and command buttons; Submit refires the handler. */
public class Dialog {
  static final String SUBMIT = "hxDialogSubmit";
  protected StringBuilder onload = new StringBuilder();
  private final String title;
  private final Command handler;

  public Dialog(String title, Command handler) { this.title = title; this.handler = handler; }

  protected String getTitle(HxOp op) { return title; }
  public Command[] getCommands() { return new Command[] {new Submit(this), new Cancel(this)}; }
  protected void writeContent(HxOp op) throws Exception {}
  public boolean isSubmit(HxOp op) { return op.getFormValue(SUBMIT) != null; }

  public void open(HxOp op) throws Exception {
    HtmlWriter out = op.getHtmlWriter();
    out.w("<div class=\"hx-dialog\"><div class=\"hx-dialog-title\">").safe(HxUtil.str(getTitle(op))).w("</div><div class=\"hx-dialog-content\">");
    writeContent(op);
    out.w("</div><div class=\"hx-dialog-commands\">");
    for (Command c : getCommands())
      out.w("<button type=\"button\" onclick=\"").w(c.getInvokeCode(op)).w("\">").safe(c.getDisplayName(op)).w("</button>");
    out.w("</div></div>");
    if (onload.length() > 0) op.addOnload(onload.toString());
  }

  public static class Submit extends Command {
    private final Dialog dlg;
    public Submit(Dialog dlg) { super(dlg.handler == null ? null : dlg.handler.getView()); this.dlg = dlg; }
    public String getDisplayName(HxOp op) { return "OK"; }
    public String getInvokeCode(HxOp op) {
      return "hx.setFormValue('" + op.scope(SUBMIT) + "','true');" + (dlg.handler == null ? "" : dlg.handler.getInvokeCode(op));
    }
  }

  public static class Cancel extends Command {
    public Cancel(Dialog dlg) { super(dlg.handler == null ? null : dlg.handler.getView()); }
    public String getDisplayName(HxOp op) { return "Cancel"; }
    public String getInvokeCode(HxOp op) { return "hx.closeDialog();"; }
  }
}
