// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.nre.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AgentOn {
  enum Preference { PREFERRED, NONE }
  String[] types() default {};
  Preference defaultAgent() default Preference.NONE;
  String requiredPermissions() default "";
}
