// Nuxeo 5 stand-in: the current repository, domain and document of a user.
package org.nuxeo.ecm.platform.ui.web.api;

import java.util.HashMap;
import java.util.Map;

import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.platform.util.RepositoryLocation;

public class NavigationContext {

    /** The repositories that can be opened, by name. */
    public final Map<String, CoreSession> repositories = new HashMap<String, CoreSession>();

    private RepositoryLocation serverLocation;

    private DocumentModel currentDomain;

    private DocumentModel currentDocument;

    public void setCurrentServerLocation(RepositoryLocation serverLocation) {
        this.serverLocation = serverLocation;
    }

    public CoreSession getOrCreateDocumentManager() throws ClientException {
        CoreSession session = serverLocation == null ? null : repositories.get(serverLocation.getName());
        if (session == null) {
            throw new ClientException("No repository " + serverLocation);
        }
        return session;
    }

    public DocumentModel getCurrentDomain() {
        return currentDomain;
    }

    /** Makes the domain, and the domain as document, current. */
    public void setCurrentDomain(DocumentModel domain) {
        currentDomain = domain;
        currentDocument = domain;
    }

    public DocumentModel getCurrentDocument() {
        return currentDocument;
    }

    public void setCurrentDocument(DocumentModel doc) {
        currentDocument = doc;
    }

    /** Reads the current document again through the session of its repository. */
    public void invalidateCurrentDocument() throws ClientException {
        if (currentDocument != null) {
            currentDocument = repositories.get(currentDocument.getRepositoryName()).getDocument(
                    currentDocument.getRef());
        }
    }

    /** Makes the document current and answers the view that shows it. */
    public String navigateToDocument(DocumentModel doc) {
        currentDocument = doc;
        return "view_documents";
    }

    public String goHome() {
        return "home";
    }
}
