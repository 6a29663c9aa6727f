// Nuxeo 5 stand-in: marks a bean reset when the current document changes.
package org.nuxeo.ecm.platform.ui.web.invalidations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AutomaticDocumentBasedInvalidation {
}
