// Nuxeo 5 stand-in: a restlet that answers errors as a status.
package org.nuxeo.ecm.platform.ui.web.restAPI;

import org.restlet.Restlet;
import org.restlet.data.Response;
import org.restlet.data.Status;

public class BaseNuxeoRestlet extends Restlet {

    protected void handleError(Response res, String message) {
        res.setStatus(new Status(Status.SERVER_ERROR_INTERNAL.getCode(), message));
    }

    protected void handleError(Response res, Exception e) {
        handleError(res, e.getMessage());
    }
}
