// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.file.types.bog;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

/** The component space of a .bog file held in a file store. */
public class BBogSpace extends BComponentSpace {
  private final BogFile file;

  public BBogSpace(String name, BComponent root, BObject store) { super(name, root); file = new BogFile(store); }

  public BogFile getBogFile() { return file; }

  public static class BogFile {
    private final BObject store;
    BogFile(BObject store) { this.store = store; }
    public BObject getStore() { return store; }
  }
}
