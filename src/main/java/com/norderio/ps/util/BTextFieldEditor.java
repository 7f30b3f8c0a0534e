/*
 * Text field that also fires a textActionPerformed topic, carrying the focus event, whenever it
 * loses focus, so linked components can react to edits committed by leaving the field.
 */
package com.norderio.ps.util;

import javax.baja.nre.annotations.NiagaraTopic;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.ui.event.BFocusEvent;

@NiagaraType
@NiagaraTopic(
   name = "textActionPerformed"
)
public class BTextFieldEditor extends BTextField
{
  /**
   * Topic fired on focus loss; the payload is the BFocusEvent.
   */
  public static final Topic textActionPerformed = newTopic(0, null);

  public void fireTextActionPerformed(BValue event) { fire(textActionPerformed, event, null); }

  
  //region Type
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextFieldEditor.class);
  //endregion Type
  
  public BTextFieldEditor() { }
  public BTextFieldEditor(String s) { super(s); }

   public void focusLost(BFocusEvent event) {
       // The controller's normal focus-lost handling runs first, so the topic fires only after the
       // field has finished its own focus processing.
       this.getController().focusLost(event);
       this.fireTextActionPerformed(event);
   }
   private BTextFieldEditor controller;
}
