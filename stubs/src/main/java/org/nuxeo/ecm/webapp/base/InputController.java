// Nuxeo 5 stand-in: the base of action beans, with messages and the current user.
package org.nuxeo.ecm.webapp.base;

import java.security.Principal;

import org.jboss.seam.annotations.In;
import org.jboss.seam.faces.FacesMessages;
import org.nuxeo.ecm.webapp.helpers.ResourcesAccessor;

public class InputController {

    @In(create = true, required = false)
    protected transient FacesMessages facesMessages;

    @In(create = true)
    protected transient ResourcesAccessor resourcesAccessor;

    @In(required = false)
    protected transient Principal currentUser;
}
