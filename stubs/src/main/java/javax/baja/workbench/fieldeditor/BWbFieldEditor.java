// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.fieldeditor;

import com.tridium.workbench.fieldeditors.BStringFE;
import javax.baja.agent.AgentList;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.*;
import javax.baja.workbench.BWbEditor;

public abstract class BWbFieldEditor extends BWbEditor {
  public static BWbFieldEditor makeFor(BObject v) { return makeFor(v, null); }

  /**
   * The "fieldEditor" facet of cx if it names an editor type, else the first field editor agent the registry
   * gives for the value's type (nearest type first, preferred first); loaded with v and cx.
   */
  public static BWbFieldEditor makeFor(BObject v, Context cx) {
    BWbFieldEditor fe = null;
    BObject spec = cx == null ? null : cx.getFacet("fieldEditor");
    if (spec != null) fe = make(Sys.getRegistry().getType(spec.toString()));
    AgentList l = Sys.getRegistry().getAgents(v.getType().getTypeInfo());
    for (int i = 0; fe == null && i < l.size(); i++) fe = make(l.get(i).getAgentType());
    if (fe == null) fe = new BStringFE();
    fe.loadValue(v, cx);
    return fe;
  }

  private static BWbFieldEditor make(TypeInfo t) {
    return t != null && !t.isAbstract() && BWbFieldEditor.class.isAssignableFrom(t.getTypeClass()) ? (BWbFieldEditor) t.getInstance() : null;
  }
}
