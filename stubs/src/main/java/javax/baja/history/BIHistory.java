// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.history;

import javax.baja.sys.BIObject;

/** A history (type history:IHistory, where history agents register). */
public interface BIHistory extends BIObject {}
