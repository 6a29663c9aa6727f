// Nuxeo 5 stand-in: a failed jBPM call.
package org.nuxeo.ecm.platform.jbpm;

import org.nuxeo.ecm.core.api.ClientException;

public class NuxeoJbpmException extends ClientException {

    public NuxeoJbpmException(String message) {
        super(message);
    }
}
