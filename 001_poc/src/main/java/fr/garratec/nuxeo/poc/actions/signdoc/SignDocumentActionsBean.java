/*
 * Conversation-scoped Seam bean that drives a PDF signing step inside a jBPM workflow and the
 * decision to destroy or keep the signed document's file. signDocument remembers the task and
 * raises fromWorkflow before opening the SIGN_PDF tab; endSignerTask later reloads the document,
 * validates that task only if the PDF now carries a signature, then clears both fields.
 * deleteSrcFile and conserveSrcFile end a given task the same way: comment, validated=true,
 * message, notification to the task's recipients, then a lifecycle transition. Event-scoped
 * factories expose a hashcode check, the workflow flag, the session id and the signing permission
 * to pages.
 */
package fr.garratec.nuxeo.poc.actions.signdoc;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

import fr.garratec.nuxeo.poc.listener.FileChangesListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.PostActivate;
import javax.ejb.PrePassivate;
import javax.faces.application.FacesMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.core.Events;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.nuxeo.ecm.core.api.Blob;
import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.DocumentSecurityException;
import org.nuxeo.ecm.core.api.NuxeoPrincipal;
import org.nuxeo.ecm.core.api.blobholder.BlobHolder;
import org.nuxeo.ecm.core.api.blobholder.SimpleBlobHolder;
import org.nuxeo.ecm.platform.jbpm.JbpmService;
import org.nuxeo.ecm.platform.jbpm.NuxeoJbpmException;
import org.nuxeo.ecm.platform.jbpm.operations.AddCommentOperation;
import org.nuxeo.ecm.platform.jbpm.operations.GetRecipientsForTaskOperation;
import org.nuxeo.ecm.platform.jbpm.web.JbpmActions;
import org.nuxeo.ecm.platform.ui.web.api.NavigationContext;
import org.nuxeo.ecm.platform.ui.web.api.WebActions;
import org.nuxeo.ecm.platform.ui.web.invalidations.AutomaticDocumentBasedInvalidation;
import org.nuxeo.ecm.platform.usermanager.UserManager;
import org.nuxeo.ecm.webapp.base.InputController;

@Scope(ScopeType.CONVERSATION)
@Name("signActions")
@AutomaticDocumentBasedInvalidation
public class SignDocumentActionsBean extends InputController implements SignDocumentActions, Serializable {

    private static final long serialVersionUID = -7083809171461269246L;

    private static final Log log = LogFactory.getLog(SignDocumentActionsBean.class);

    /**
     * Group whose member list isAllowedToSign checks against the current principal's name.
     */
    private static String SIGN_GRP = "signatories";

    /**
     * Only documents whose archievePiece:status equals this value get their file compared with the
     * stored copy in verifyHashcode.
     */
    private static final String SIGNED_VALID = "signed, valid";

    @In(create = true)
    protected transient NavigationContext navigationContext;

    @In(create = true, required = false)
    protected transient WebActions webActions;

    @In(create = true, required = false)
    protected transient CoreSession documentManager;

    @In(create = true)
    protected transient JbpmService jbpmService;

    @In(create = true)
    protected transient JbpmActions jbpmActions;

    @In(create = true)
    protected transient UserManager userManager;

    /**
     * True only between signDocument and endSignerTask, unless changed through setFromWorkflow or
     * reinitValues; published to pages through the fromWorkflow factory.
     */
    private Boolean fromWorkflow = Boolean.FALSE;

    /**
     * Task remembered by signDocument; endSignerTask validates it only when the PDF is signed, and
     * clears it in both cases.
     */
    private TaskInstance currentTask;

    /**
     * Passivation hooks only log; no field is saved or restored here.
     */
    @PrePassivate
    public void saveState() {
        log.info("SignDocumentActionsBean - PrePassivate");
    }

    @PostActivate
    public void readState() {
        log.info("SignDocumentActionsBean - PostActivate");
    }

    /**
     * Recomputed for each request because of the event scope. Returns "" when there is no current
     * document, it lacks the archievePiece schema, its status is not "signed, valid", either blob
     * is missing, or a ClientException occurs; otherwise "Conforme" when both hashes match and
     * "Hashcode different " (with a trailing space) when they differ.
     */
    @Factory(value = "hashcodeVerification", scope = ScopeType.EVENT)
    public String verifyHashcode() {
        log.info("SignDocumentActionsBean -  verifyHashcode");
        String retValue = "";
        try {
            DocumentModel currentDoc = navigationContext.getCurrentDocument();
            // not an archive piece: nothing to verify
            if (currentDoc == null || !currentDoc.hasSchema("archievePiece")) {
                return retValue;
            }
            if (SIGNED_VALID.equals(currentDoc.getPropertyValue("archievePiece:status"))) {
                Blob current = (Blob) currentDoc.getPropertyValue("file:content");
                // The reference copy compared against the main file:content blob.
                Blob copy = (Blob) currentDoc.getPropertyValue("files:files/file[1]/file");
                if (current != null && copy != null) {
                    BlobHolder currentbh = new SimpleBlobHolder(current);
                    BlobHolder copybh = new SimpleBlobHolder(copy);
                    // calculate hashcodes
                    String currentFileHashCode = FileChangesListener.calculateHashcode(currentbh);
                    String copyFileHashCode = FileChangesListener.calculateHashcode(copybh);
                    if (currentFileHashCode.equals(copyFileHashCode)) {
                        retValue = "Conforme";
                        return retValue;
                    } else {
                        log.warn("Hashcode is different");
                        retValue = "Hashcode different ";
                    }
                }
            }
        } catch (ClientException e) {
            log.error(e);
        }
        return retValue;
    }

    /**
     * Checks if pdf file is signed.
     * 
     * @return boolean
     * @throws ClientException
     */
    private boolean isPdfSigned() throws ClientException {
        log.info("SignDocumentActionsBean - isPdfSigned");
        // Invalidating first forces a fresh read, so a signature added during the signing step is
        // seen rather than a cached copy.
        navigationContext.invalidateCurrentDocument();
        DocumentModel currentDoc = navigationContext.getCurrentDocument();
        BlobHolder blob = currentDoc.getAdapter(BlobHolder.class);
        try {
            if (blob != null && blob.getBlob() != null) {
                InputStream pdfStream = blob.getBlob().getStream();
                // iText parses the whole PDF from the stream; getSignatureNames lists the
                // signature fields that hold a signature.
                PdfReader reader = new PdfReader(pdfStream);
                pdfStream.close();
                AcroFields af = reader.getAcroFields();
                List<String> names = af.getSignatureNames();
                reader.close();
                // At least one signature means signed; any read or parse error is logged and
                // reported as unsigned, so endSignerTask then leaves the task open.
                if (names != null && !names.isEmpty()) {
                    return true;
                }
            }
        } catch (FileNotFoundException e) {
            log.error(e);
            return false;
        } catch (ClientException e) {
            log.error(e);
            return false;
        } catch (IOException e) {
            log.error(e);
            return false;
        }

        return false;
    }

    /**
     * Workflow user task callback. Remembers the task and opens the sign tab of the current document.
     * 
     * @param taskInstance
     * @return the view id of the current document with the sign tab selected.
     * @throws ClientException
     */
    public String signDocument(TaskInstance taskInstance) throws ClientException {
        log.info("SignDocumentActionsBean - signDocument");
        // Stored here so endSignerTask, called later in the same conversation, knows which task to
        // validate.
        currentTask = taskInstance;
        fromWorkflow = Boolean.TRUE;
        return openTabForCurrentDoc("SIGN_PDF");
    }

    /**
     * After task user ended.
     * 
     * @return the view id of the current document
     * @throws ClientException
     */
    public String endSignerTask() throws ClientException {
        // Without a remembered task nothing is validated, but the flag reset and tab switch below
        // still happen.
        if (currentTask != null) {
            // detect if signed
            if (isPdfSigned()) {
                // end task on jbpm
                jbpmActions.validateTask(currentTask, null);
            }
            // Cleared even when the PDF is unsigned, so a second call will not validate the task.
            currentTask = null;
        }
        fromWorkflow = Boolean.FALSE;
        return openTabForCurrentDoc("TAB_CONTENT_JBPM");
    }

    /**
     * Re-reads the current document by reference from the session so navigation uses fresh data,
     * and selects the tab before navigating so the view opens on it. If the user may no longer
     * read the document, the current document is cleared and the home view is returned instead.
     */
    private String openTabForCurrentDoc(String tabId) throws ClientException {
        log.info("SignDocumentActionsBean - openTabForCurrentDoc");

        try {
            DocumentModel currentDocument = navigationContext.getCurrentDocument();
            currentDocument = documentManager.getDocument(currentDocument.getRef());
            webActions.setCurrentTabId(tabId);
            return navigationContext.navigateToDocument(currentDocument);
        } catch (DocumentSecurityException e) {
            navigationContext.setCurrentDocument(null);
            return navigationContext.goHome();
        }
    }

    /**
     * Pages read this flag to know whether the sign view was entered from a workflow task.
     */
    @Factory(value = "fromWorkflow", scope = ScopeType.EVENT)
    public Boolean getFromWorkflow() {
        log.info("SignDocumentActionsBean - getFromWorkflow");
        return fromWorkflow;
    }

    public void setFromWorkflow(Boolean fromWorkflow) {
        log.info("SignDocumentActionsBean - setFromWorkflow");
        this.fromWorkflow = fromWorkflow;
    }

    @Override
    public String deleteSrcFile(TaskInstance taskInstance) throws ClientException {
        // With a null task nothing changes and the user is only sent back to the document.
        if (taskInstance != null) {
            DocumentModel dm = navigationContext.getCurrentDocument();
            // The file is cleared and saved before the task ends, so the task is closed only after
            // the deletion is persisted.
            deleteSrcFile(dm);

            AddCommentOperation addCommentOperation = new AddCommentOperation(taskInstance.getId(), "user:"
                    + currentUser.getName(), "Document file was deleted");
            jbpmService.executeJbpmOperation(addCommentOperation);
            Map<String, Serializable> taskVariables = new HashMap<String, Serializable>();
            // Marks the task as validated, which the workflow reads when choosing the next step.
            taskVariables.put(JbpmService.TaskVariableName.validated.name(), true);
            jbpmService.endTask(taskInstance.getId(),
                    null, taskVariables, null, getTransientVariables(),
                    (NuxeoPrincipal) currentUser);
            facesMessages.add(FacesMessage.SEVERITY_INFO,
                    resourcesAccessor.getMessages().get("label.review.task.ended"));
            Set<String> recipients = getRecipientsFromTask(taskInstance);
            // Recipients are read from the task's recipients operation and passed as an array to
            // the platform notifier.
            notifyEventListeners("workflowTaskCompleted", "Document file was deleted",
                    recipients.toArray(new String[0]));
            Events.instance().raiseEvent("workflowTaskCompleted");
            jbpmActions.resetCurrentData();
            // The lifecycle transition runs last, after the task is ended and jBPM state reset.
            dm.followTransition("destruct");
        }
        return returnToCurrentDocOrHome();
    }

    /**
     * Same completion sequence as deleteSrcFile but the file is kept and the "conserve" transition
     * is followed; the task must not be null here, since its id is read immediately.
     */
    public String conserveSrcFile(TaskInstance taskInstance, String transition) throws ClientException {
        AddCommentOperation addCommentOperation = new AddCommentOperation(taskInstance.getId(), "user:"
                + currentUser.getName(), "Document file was conserved");
        jbpmService.executeJbpmOperation(addCommentOperation);
        Map<String, Serializable> taskVariables = new HashMap<String, Serializable>();
        taskVariables.put(JbpmService.TaskVariableName.validated.name(), true);
        jbpmService.endTask(taskInstance.getId(),
                null, taskVariables, null, getTransientVariables(),
                (NuxeoPrincipal) currentUser);
        facesMessages.add(FacesMessage.SEVERITY_INFO, resourcesAccessor.getMessages().get("label.review.task.ended"));
        Set<String> recipients = getRecipientsFromTask(taskInstance);
        notifyEventListeners("workflowTaskCompleted", "Document file was conserved", recipients.toArray(new String[0]));
        Events.instance().raiseEvent("workflowTaskCompleted");
        jbpmActions.resetCurrentData();
        DocumentModel dm = navigationContext.getCurrentDocument();
        dm.followTransition("conserve");
        return returnToCurrentDocOrHome();
    }

    /**
     * Clears both the filename and the content of the file schema, then saves the document and
     * commits the session so the blob removal is persisted.
     */
    private void deleteSrcFile(final DocumentModel dm) throws ClientException {
        dm.setProperty("file", "filename", null);
        dm.setProperty("file", "content", null);
        documentManager.saveDocument(dm);
        documentManager.save();
    }

    public void notifyEventListeners(String name, String comment, String[] recipients) throws ClientException {
        // Passes the session, the current user and the current document so listeners receive the
        // full event context.
        jbpmService.notifyEventListeners(name, comment, recipients, documentManager, (NuxeoPrincipal) currentUser,
                navigationContext.getCurrentDocument());
    }

    private Set<String> getRecipientsFromTask(TaskInstance taskInstance) throws NuxeoJbpmException {
        GetRecipientsForTaskOperation operation = new GetRecipientsForTaskOperation(taskInstance.getId());
        // The jBPM operation result is cast to a set of recipient ids.
        return (Set<String>) jbpmService.executeJbpmOperation(operation);
    }

    /**
     * Builds the variables handed to endTask for this call only: the current document and the
     * current principal.
     */
    private Map<String, Serializable> getTransientVariables() {
        Map<String, Serializable> transientVariables = new HashMap<String, Serializable>();
        transientVariables.put(JbpmService.VariableName.document.name(), navigationContext.getCurrentDocument());
        transientVariables.put(JbpmService.VariableName.principal.name(), (NuxeoPrincipal) currentUser);
        return transientVariables;
    }

    /**
     * Same re-read and fallback as openTabForCurrentDoc, without changing the selected tab.
     */
    private String returnToCurrentDocOrHome() throws ClientException {
        try {
            DocumentModel currentDocument = navigationContext.getCurrentDocument();
            currentDocument = documentManager.getDocument(currentDocument.getRef());
            return navigationContext.navigateToDocument(currentDocument);
        } catch (DocumentSecurityException e) {
            navigationContext.setCurrentDocument(null);
            return navigationContext.goHome();
        }
    }

    @Override
    public void reinitValues() {
        // Only the workflow flag is reset; currentTask keeps its value.
        fromWorkflow = Boolean.FALSE;
    }

    @Factory(value = "userSessionId", scope = ScopeType.EVENT)
    public String getUserSessionId() {
        // Exposes the repository session id to pages, one lookup per request.
        return documentManager.getSessionId();
    }

    /**
     * URL-encodes in UTF-8, so "my file.pdf" becomes "my+file.pdf"; if the encoding were rejected,
     * the name is returned unchanged.
     */
    public String encodeFileName(String filename) {
        try {
            return URLEncoder.encode(filename, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return filename;
        }
    }

    @Factory(value = "isAllowedToSign", scope = ScopeType.EVENT)
    public boolean isAllowedToSign() throws ClientException {
        // The caller may sign only if their principal name appears in the member list of the
        // signatories group.
        List<String> userInGp = userManager.getUsersInGroup(SIGN_GRP);
        return userInGp.contains(documentManager.getPrincipal().getName());
    }

}
