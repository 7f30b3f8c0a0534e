// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.file;

import javax.baja.sys.BObject;

public class BMemoryFileStore extends BObject {}
