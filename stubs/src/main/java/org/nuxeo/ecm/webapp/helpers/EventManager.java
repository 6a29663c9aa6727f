// Nuxeo 5 stand-in: raises the web layer's document events.
package org.nuxeo.ecm.webapp.helpers;

import org.jboss.seam.core.Events;
import org.nuxeo.ecm.core.api.DocumentModel;

public class EventManager {

    public static void raiseEventsOnDocumentChange(DocumentModel doc) {
        Events.instance().raiseEvent("documentChanged", doc);
    }
}
