/*
 * Restlet endpoint that receives a signed PDF in the request body and attaches it to an existing
 * document. handle reads docid, repo and filename from the request attributes, opens a session on
 * that repository through the injected NavigationContext and loads the document. It then sets
 * files:files to two entries: the uploaded file and the document's current main file, each named
 * after file:filename with a prefix. Finally it records the current user in archievePiece signed,
 * sets the status to "signed, valid" and saves. Errors at each stage are reported through
 * handleError.
 */
package fr.garratec.nuxeo.poc.restAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.faces.FacesMessages;
import org.nuxeo.ecm.core.api.Blob;
import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.IdRef;
import org.nuxeo.ecm.core.api.impl.blob.StreamingBlob;
import org.nuxeo.ecm.platform.ui.web.api.NavigationContext;
import org.nuxeo.ecm.platform.ui.web.restAPI.BaseNuxeoRestlet;
import org.nuxeo.ecm.platform.ui.web.tag.fn.LiveEditConstants;
import org.nuxeo.ecm.platform.util.RepositoryLocation;
import org.nuxeo.ecm.webapp.helpers.EventManager;
import org.nuxeo.ecm.webapp.helpers.ResourcesAccessor;
import org.restlet.data.Request;
import org.restlet.data.Response;

/**
 * Manage upload of a signed Pdf
 *
 */
@Name("uploadSignedPdf")
@Scope(ScopeType.EVENT)
public class UploadSignedPdf extends BaseNuxeoRestlet implements
        LiveEditConstants, Serializable {

    private static final long serialVersionUID = 8780334597831591327L;
    private final static Log log = LogFactory.getLog(UploadSignedPdf.class);

    /**
     * Status written once the signed file has been attached.
     */
    private final static String SIGNED_VALID = "signed, valid";

    @In(create = true)
    protected NavigationContext navigationContext;

    /**
     * Not injected: handle assigns it from the navigation context, so it points at the repository
     * named in the current request.
     */
    protected CoreSession documentManager;

    @In(create = true, required = false)
    protected FacesMessages facesMessages;

    @In(create = true)
    protected ResourcesAccessor resourcesAccessor;

    @In(create = true)
    protected EventManager eventManager;

    @Override
    public void handle(Request req, Response res) {

        String docid = (String) req.getAttributes().get("docid");
        String repo = (String) req.getAttributes().get("repo");
        String filename = (String) req.getAttributes().get("filename");

        // A missing repository, or the wildcard "*", ends the request before any session is
        // opened.
        if (repo == null || repo.equals("*")) {
            handleError(res, "you must specify a repository");
            return;
        }

        log.info("UploadPdf - handle");
        log.info(" \t docid " + docid + " -  repo : " + repo + " - filename : " + filename);

        DocumentModel dm = null;
        try {
            // Setting the server location first makes getOrCreateDocumentManager return a session
            // on the requested repository.
            navigationContext.setCurrentServerLocation(new RepositoryLocation(repo));
            documentManager = navigationContext.getOrCreateDocumentManager();

            if (docid != null) {
                dm = documentManager.getDocument(new IdRef(docid));
                log.info("Nuxeo Document information ");
                log.info("\t type " + dm.getType() + " - name : "
                        + dm.getPathAsString() + " - repo "
                        + dm.getRepositoryName());
            }
        } catch (ClientException e) {
            handleError(res, e);
            return;
        }

        try {

            // The request body is turned into a persisted blob named by the filename attribute, so
            // it can still be read when the document is saved.
            Blob blob = StreamingBlob.createFromStream(
                    req.getEntity().getStream()).persist();
            blob.setFilename(filename);

            try {
                // filename is overwritten with the document's own main file name, and both
                // attachment names derive from it. For example, "report.pdf" gives
                // "signed_report.pdf" and "original_report.pdf".
                filename = (String) dm.getPropertyValue("file:filename");

                ArrayList<Map<String, Serializable>> files = new ArrayList<Map<String, Serializable>>();

                Map<String, Serializable> sign = new HashMap<String, Serializable>();
                log.info("add extra attachment - step 2 ");
                sign.put("file", (Serializable) blob);
                sign.put("filename", "signed_" + filename);
                files.add(sign);

                Map<String, Serializable> copy = new HashMap<String, Serializable>();
                copy.put("file", dm.getPropertyValue("file:content"));
                copy.put("filename", "original_" + filename);
                files.add(copy);

                // Replaces the whole list, so any attachments already on the document are dropped.
                dm.setPropertyValue("files:files", files);
                log.info("add extra attachment - step 3 ");
                dm.setProperty("archievePiece", "signed", documentManager.getPrincipal().getName());
            } catch (Exception e) {
                log.error("Didn't manage to add extra attachment " + e.toString());
                // Rethrown after logging, so the outer catch reports it and the status and save
                // steps below are skipped.
                throw e;
            }

            dm.setProperty("archievePiece", "status", SIGNED_VALID);
            log.info("ArchievePiece status is now 'signed, valid'");
            // saveDocument writes the changed document; save then commits the session.
            documentManager.saveDocument(dm);
            documentManager.save();

            // Drops the cached current document so the next view reloads it with the new status.
            navigationContext.invalidateCurrentDocument();

            log.info("Been saved ? ");
            log.info("id : " + dm.getId());
            log.info("PathAsString : " + dm.getPathAsString());

            // Notifies the web layer's listeners that this document changed.
            EventManager.raiseEventsOnDocumentChange(dm);

        } catch (Exception e) {
            handleError(res, e);
        }
    }

}
