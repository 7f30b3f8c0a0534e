// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

import com.tridium.ui.BOptionDialog;
import java.io.PrintWriter;
import java.io.StringWriter;
import javax.baja.ui.event.BWindowEvent;

/**
 * Modal dialog. open() hands the dialog to the Player (tests play the user there: press buttons, type);
 * if it is still showing afterwards it is closed with the code the player returned.
 */
public class BDialog extends BWidget {
  public static final int OK = 1, CANCEL = 2, YES = 4, NO = 8, OK_CANCEL = 3, YES_NO = 12;
  public static final String TITLE_ERROR = "Error", TITLE_INFO = "Information", TITLE_CONFIRM = "Confirm";

  public interface Player { int play(BDialog dlg); }
  static Player player;
  public static void setPlayer(Player p) { player = p; }

  BWidget owner;
  String title = "";
  boolean modal, showing;
  int result;
  BButton defaultButton;
  double[] screenBounds;

  public BDialog() {}
  public BDialog(BWidget owner, String title, boolean modal) { this.owner = owner; this.title = title; this.modal = modal; }
  public BDialog(BWidget owner, String title, boolean modal, BWidget content) { this(owner, title, modal); setContent(content); }

  public BWidget getOwner() { return owner; }
  public String getTitle() { return title; }
  public BWidget getContent() { return child("content"); }
  public void setContent(BWidget w) { child("content", w); }
  public void setDefaultButton(BButton b) { defaultButton = b; }
  public BWidget getCurrentFocus() {
    for (BWidget x = focus; x != null; x = x.getParentWidget()) if (x == this) return focus;
    return null;
  }
  public boolean isShowing() { return showing; }
  public int getResult() { return result; }
  /**
   * Empty in this stub, so the dialog keeps whatever bounds it already had; in Niagara, this
   * places the dialog centred over its owner window.
   */
  public void setBoundsCenteredOnOwner() {}
  public void setScreenSizeToPreferredSize() { computePreferredSize(); setSize(getPreferredWidth(), getPreferredHeight()); }
  public void setScreenBounds(double x, double y, double w, double h) { screenBounds = new double[] { x, y, w, h }; setSize(w, h); }

  public void open(int x, int y, int w, int h) { setScreenBounds(x, y, w, h); open(); }
  public void open() {
    showing = true;
    result = 0;
    int r = player == null ? defaultResult() : player.play(this);
    if (showing) close(r);
  }
  protected int defaultResult() { return CANCEL; }
  public void close() { showing = false; if (getCurrentFocus() != null) focus = null; }
  public void close(int r) { result = r; close(); }
  public void windowClosing(BWindowEvent e) { close(CANCEL); }

  // static message dialogs; msg may be a String, a BWidget or a Throwable
  public static int open(BWidget owner, String title, Object content, int buttons) { return show(owner, title, content, null, buttons); }
  public static int error(BWidget owner, Object msg) { return error(owner, TITLE_ERROR, msg); }
  public static int error(BWidget owner, String title, Object msg) { return show(owner, title, msg, msg instanceof Throwable ? msg : null, OK); }
  public static int error(BWidget owner, String title, Object msg, Object detail) { return show(owner, title, msg, detail, OK); }
  public static int info(BWidget owner, String msg) { return info(owner, TITLE_INFO, msg); }
  public static int info(BWidget owner, String title, String msg) { return show(owner, title, msg, null, OK); }
  public static int warning(BWidget owner, String title, String msg) { return show(owner, title, msg, null, OK); }
  public static int confirm(BWidget owner, String msg) { return confirm(owner, TITLE_CONFIRM, msg); }
  public static int confirm(BWidget owner, String title, String msg) { return show(owner, title, msg, null, YES_NO); }

  static int show(BWidget owner, String title, Object msg, Object detail, int buttons) {
    BWidget c;
    if (msg instanceof BWidget) c = (BWidget) msg;
    else if (msg instanceof Throwable) c = new BLabel(((Throwable) msg).getMessage() != null ? ((Throwable) msg).getMessage() : msg.toString());
    else c = new BLabel(str(msg));
    String d = null;
    if (detail instanceof Throwable) {
      StringWriter s = new StringWriter();
      ((Throwable) detail).printStackTrace(new PrintWriter(s));
      d = s.toString();
    } else if (detail != null) d = detail.toString();
    BOptionDialog dlg = new BOptionDialog(owner, title, c, buttons, null, d);
    dlg.open();
    return dlg.getResult();
  }
}
