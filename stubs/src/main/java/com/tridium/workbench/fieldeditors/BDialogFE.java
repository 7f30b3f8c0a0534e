// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.fieldeditors;

import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/** Base of editors that build their own content; keeps and saves the loaded value. */
public class BDialogFE extends BWbFieldEditor {}
