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

  /** The bog at that class path resource: nested elements p, attribute n = slot name, t = type spec. */
  public static BBogSpace read(String path) throws Exception {
    ClassLoader l = Thread.currentThread().getContextClassLoader();
    java.io.InputStream in = path == null ? null : (l != null ? l : BBogSpace.class.getClassLoader()).getResourceAsStream(path);
    if (in == null) throw new javax.baja.naming.UnresolvedException("No file " + path);
    try (java.io.InputStream i = in) {
      org.w3c.dom.Element root = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(i).getDocumentElement();
      return new BBogSpace(path, (BComponent) decode((org.w3c.dom.Element) root.getElementsByTagName("p").item(0)), null);
    }
  }
  static BComponent decode(org.w3c.dom.Element e) {
    BComponent c = (BComponent) javax.baja.sys.Sys.getType(e.getAttribute("t")).getInstance();
    // Property values stored in the bog are not restored here, only slot names and types, unlike a
    // real bog load.
    for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof org.w3c.dom.Element) c.add(((org.w3c.dom.Element) n).getAttribute("n"), decode((org.w3c.dom.Element) n));
    return c;
  }

  public static class BogFile {
    private final BObject store;
    BogFile(BObject store) { this.store = store; }
    public BObject getStore() { return store; }
  }
}
