// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.sys.Topic;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.event.BWidgetEvent;

/** Button base: text or Command; stand-in press() plays a user click. */
public class BAbstractButton extends BWidget {
  public static final Topic actionPerformed = newTopic(0, null);
  public interface MenuController { boolean isMenuDistinct(); BMenu getMenu(BAbstractButton b); }

  Command command;
  String text;
  BImage image;
  BFont font;
  BHalign halign = BHalign.center;
  BButtonStyle style = BButtonStyle.normal;
  MenuController menuController;

  public BAbstractButton() {}
  public BAbstractButton(String text) { this.text = text; }
  public BAbstractButton(Command c) { command = c; image = c == null ? null : c.getIcon(); }

  public static BAbstractButton make(Command c, boolean useLabel, boolean useIcon) {
    BButton b = new BButton();
    b.setCommand(c, useLabel, useIcon);
    return b;
  }
  public Command getCommand() { return command; }
  public void setCommand(Command c, boolean useLabel, boolean useIcon) {
    command = c;
    if (useLabel) text = null;
    if (useIcon) image = c == null ? null : c.getIcon();
  }
  public String getText() { return text != null ? text : command != null ? command.getLabel() : ""; }
  public void setText(String t) { text = t; }
  public BImage getImage() { return image; }
  public void setImage(BImage i) { image = i; }
  public BFont getFont() { return font; }
  public void setFont(BFont f) { font = f; }
  public BHalign getHalign() { return halign; }
  public void setHalign(BHalign a) { halign = a; }
  public void setButtonStyle(BButtonStyle s) { style = s; }
  public void setMenuController(MenuController m) { menuController = m; }
  public boolean getEnabled() { return super.getEnabled() && (command == null || command.isEnabled()); }

  /** Stand-in: a user click. Ignored if the button cannot be reached; else invokes the command, fires actionPerformed. */
  public void press() {
    if (!user()) return;
    toggle();
    if (command != null) command.invoke();
    fireUser(actionPerformed, BWidgetEvent.ACTION_PERFORMED);
  }
  void toggle() {}
}
