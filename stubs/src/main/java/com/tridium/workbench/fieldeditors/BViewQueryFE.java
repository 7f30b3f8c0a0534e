// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.fieldeditors;

/** Edits a view query text such as "wb:PropertySheet?a=1" (a BString). */
public class BViewQueryFE extends BStringFE {
  /** The parameters after '?', or "". */
  public static String getParamString(String query) {
    int i = query.indexOf('?');
    return i < 0 ? "" : query.substring(i + 1);
  }
}
