// JBoss Seam 2 stand-in: the @Install annotation, kept at run time.
package org.jboss.seam.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Install {
    int FRAMEWORK = 10;

    int precedence() default 20;
}
