// Nuxeo 5 stand-in: a platform user, known by name.
package org.nuxeo.ecm.core.api;

import java.io.Serializable;
import java.security.Principal;

public interface NuxeoPrincipal extends Principal, Serializable {
}
