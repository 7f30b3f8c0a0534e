// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.ui;

import javax.baja.naming.BOrd;

/** On-screen keyboard layout (only its source is kept). */
public class KeyboardLayout {
  final BOrd ord;
  KeyboardLayout(BOrd ord) { this.ord = ord; }
  public static KeyboardLayout make() { return new KeyboardLayout(null); }
  public static KeyboardLayout make(BOrd ord) { return new KeyboardLayout(ord); }
}
