// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.ui.awt;

import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

/** AWT side of a widget's shell: only its key listeners are kept. */
public class AwtShellManager {
  final List<KeyListener> keyListeners = new ArrayList<>();
  public void addKeyListener(KeyListener l) { keyListeners.add(l); }
}
