// Nuxeo 5 stand-in: one in-memory repository, opened by one user, that fires document events.
package org.nuxeo.ecm.core.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.nuxeo.ecm.core.event.Event;
import org.nuxeo.ecm.core.event.EventListener;
import org.nuxeo.ecm.core.event.impl.DocumentEventContext;

public class CoreSession {

    private final String repositoryName;

    private final NuxeoPrincipal principal;

    private final String sessionId = UUID.randomUUID().toString();

    private final Map<String, DocumentModel> documents = new LinkedHashMap<String, DocumentModel>();

    private final DocumentModel root = new DocumentModel(null, "", "Root");

    /** Listeners told of each document event. */
    public final List<EventListener> listeners = new ArrayList<EventListener>();

    public CoreSession(String repositoryName, NuxeoPrincipal principal) {
        this.repositoryName = repositoryName;
        this.principal = principal;
        root.repositoryName = repositoryName;
        documents.put(root.getId(), root);
    }

    public DocumentModel createDocument(DocumentModel doc) throws ClientException {
        doc.repositoryName = repositoryName;
        documents.put(doc.getId(), doc);
        fire("documentCreated", doc);
        return doc;
    }

    public DocumentModel saveDocument(DocumentModel doc) throws ClientException {
        // Only checks that the document is stored; unlike Nuxeo, no write permission is checked
        // and no property is written back.
        getDocument(doc.getRef());
        fire("beforeDocumentModification", doc);
        fire("documentModified", doc);
        return doc;
    }

    public DocumentModel getDocument(DocumentRef ref) throws ClientException {
        DocumentModel doc = documents.get(ref.toString());
        if (doc == null) {
            throw new ClientException("Failed to get document " + ref);
        }
        return doc;
    }

    public void removeDocument(DocumentRef ref) throws ClientException {
        // Drops only this document's entry and tells no listener, unlike Nuxeo, which also removes
        // the children and fires removal events.
        documents.remove(getDocument(ref).getId());
    }

    /** Documents are kept in memory as they change: nothing is left to write. */
    public void save() {
    }

    public DocumentModel getRootDocument() {
        return root;
    }

    /** Children of a type (any when null) that the filter accepts; every user may read them all. */
    public DocumentModelList getChildren(DocumentRef parent, String type, String permission, Filter filter,
            Comparator<DocumentModel> sorter) throws ClientException {
        DocumentModel parentDoc = getDocument(parent);
        DocumentModelList children = new DocumentModelList();
        for (DocumentModel doc : documents.values()) {
            if (doc.parent == parentDoc && (type == null || type.equals(doc.getType()))
                    && (filter == null || filter.accept(doc))) {
                children.add(doc);
            }
        }
        if (sorter != null) {
            children.sort(sorter);
        }
        return children;
    }

    public NuxeoPrincipal getPrincipal() {
        return principal;
    }

    public String getSessionId() {
        return sessionId;
    }

    private void fire(String name, DocumentModel doc) throws ClientException {
        Event event = new Event(name, new DocumentEventContext(this, doc));
        for (EventListener listener : listeners) {
            listener.handleEvent(event);
        }
    }
}
