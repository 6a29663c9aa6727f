// Nuxeo 5 stand-in: told of the core's events.
package org.nuxeo.ecm.core.event;

import org.nuxeo.ecm.core.api.ClientException;

public interface EventListener {

    void handleEvent(Event event) throws ClientException;
}
