// Nuxeo 5 stand-in: an event about one document.
package org.nuxeo.ecm.core.event.impl;

import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.event.EventContext;

public class DocumentEventContext extends EventContext {

    private final DocumentModel source;

    /**
     * Unlike Nuxeo's constructor, this one takes no principal.
     */
    public DocumentEventContext(CoreSession session, DocumentModel source) {
        super(session);
        this.source = source;
    }

    public DocumentModel getSourceDocument() {
        return source;
    }
}
