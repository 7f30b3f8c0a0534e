// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.nre.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Repeatable(NiagaraActions.class)
public @interface NiagaraAction {
  String name(); String parameterType() default ""; String returnType() default ""; String defaultValue() default ""; int flags() default 0;
}
