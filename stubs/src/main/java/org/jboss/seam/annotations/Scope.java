// JBoss Seam 2 stand-in: the @Scope annotation, kept at run time.
package org.jboss.seam.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.jboss.seam.ScopeType;

@Retention(RetentionPolicy.RUNTIME)
public @interface Scope {
    ScopeType value();
}
