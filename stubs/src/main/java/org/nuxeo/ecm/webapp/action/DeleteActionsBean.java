// Nuxeo 5 stand-in: removes documents.
package org.nuxeo.ecm.webapp.action;

import java.util.List;

import org.jboss.seam.annotations.In;
import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.platform.ui.web.api.NavigationContext;

public class DeleteActionsBean {

    @In(create = true, required = false)
    protected transient CoreSession documentManager;

    @In(create = true)
    protected transient NavigationContext navigationContext;

    /** Removes the documents, then shows the current document again. */
    public String purgeSelection(List<DocumentModel> selection) throws ClientException {
        for (DocumentModel doc : selection) {
            documentManager.removeDocument(doc.getRef());
        }
        documentManager.save();
        return navigationContext.navigateToDocument(navigationContext.getCurrentDocument());
    }
}
