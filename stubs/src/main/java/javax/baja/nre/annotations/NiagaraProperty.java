// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.nre.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Repeatable(NiagaraProperties.class)
public @interface NiagaraProperty {
  String name(); String type() default ""; String defaultValue() default ""; int flags() default 0;
}
