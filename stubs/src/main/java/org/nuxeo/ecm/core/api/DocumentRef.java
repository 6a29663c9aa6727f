// Nuxeo 5 stand-in: a reference to a stored document.
package org.nuxeo.ecm.core.api;

import java.io.Serializable;

public interface DocumentRef extends Serializable {
}
