// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.ord;

/** Marks a widget that can choose ords (implementations offer openChooser). */
public interface BIOrdChooser {}
