// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.fieldeditors;

/** Ord editor: the ord's text. */
public class BOrdFE extends BStringFE {}
