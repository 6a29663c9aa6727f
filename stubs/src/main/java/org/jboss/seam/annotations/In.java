// JBoss Seam 2 stand-in: the @In annotation, kept at run time.
package org.jboss.seam.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface In {
    boolean create() default false;
    boolean required() default true;
}
