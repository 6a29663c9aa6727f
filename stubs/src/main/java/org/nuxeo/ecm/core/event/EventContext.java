// Nuxeo 5 stand-in: what an event is about, and the session it happened in.
package org.nuxeo.ecm.core.event;

import org.nuxeo.ecm.core.api.CoreSession;

public class EventContext {

    private final CoreSession session;

    public EventContext(CoreSession session) {
        this.session = session;
    }

    public CoreSession getCoreSession() {
        return session;
    }
}
