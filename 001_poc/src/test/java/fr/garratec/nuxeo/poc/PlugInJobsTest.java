/*
 * Exercises the plug-in's hash listener, upload restlet, signing bean, remove bean and startup
 * helper against a repository session that holds one File document under a domain. Before every
 * test, setUp builds a fresh session, document, user manager and map of named components, then
 * injects that map into the beans, so each test starts from the same state. The shared Events list
 * is the one thing that outlives a test, and setUp clears it. Helpers build PDFs (optionally
 * signed with a freshly generated PKCS12 key), compute MD5 strings, post an upload straight into
 * the restlet and register tasks with the workflow service.
 */
package fr.garratec.nuxeo.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import fr.garratec.nuxeo.poc.actions.signdoc.SignDocumentActionsBean;
import fr.garratec.nuxeo.poc.listener.FileChangesListener;
import fr.garratec.nuxeo.poc.restAPI.UploadSignedPdf;
import fr.garratec.nuxeo.poc.webapp.action.RemoveActionsBean;
import fr.garratec.nuxeo.poc.webapp.helpers.ExtStartupHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jboss.seam.Component;
import org.jboss.seam.core.Events;
import org.jboss.seam.faces.FacesMessages;
import org.jbpm.graph.exe.Comment;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.junit.Before;
import org.junit.Test;
import org.nuxeo.ecm.core.api.Blob;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.NuxeoPrincipal;
import org.nuxeo.ecm.core.api.impl.blob.StreamingBlob;
import org.nuxeo.ecm.core.event.Event;
import org.nuxeo.ecm.core.event.impl.DocumentEventContext;
import org.nuxeo.ecm.platform.jbpm.JbpmService;
import org.nuxeo.ecm.platform.jbpm.web.JbpmActions;
import org.nuxeo.ecm.platform.ui.web.api.NavigationContext;
import org.nuxeo.ecm.platform.ui.web.api.WebActions;
import org.nuxeo.ecm.platform.usermanager.UserManager;
import org.nuxeo.ecm.webapp.dashboard.DashboardNavigationHelper;
import org.nuxeo.ecm.webapp.documentsLists.DocumentsListsManager;
import org.nuxeo.ecm.webapp.helpers.EventManager;
import org.nuxeo.ecm.webapp.helpers.ResourcesAccessor;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.Representation;

/**
 * The plug-in's jobs in the stand-in platform, set up as the example host sets it up.
 */
public class PlugInJobsTest {

    /**
     * Components keyed by the names that Component.inject matches against each bean; setUp fills
     * it and every bean in a test is injected from this same map, so they all share one session,
     * navigation context and task service.
     */
    private final Map<String, Object> components = new HashMap<String, Object>();

    /**
     * Session opened for Administrator with the hash listener attached; a new one is built for
     * each test.
     */
    private CoreSession session;

    private DocumentModel domain;

    /**
     * The File document the tests act on; it carries the file, files and archievePiece schemas,
     * while domain has only dublincore.
     */
    private DocumentModel doc;

    private NavigationContext navigationContext = new NavigationContext();

    /**
     * Holds the tasks added by task(...) and records notifications, which the delete test
     * inspects.
     */
    private JbpmService jbpmService = new JbpmService();

    private SignDocumentActionsBean signActions = new SignDocumentActionsBean();

    /**
     * Bytes of the unsigned PDF stored as doc's main file at creation; the first hash test
     * compares their MD5 with the stored hash.
     */
    private byte[] original;

    @Before
    public void setUp() throws Exception {
        // NuxeoPrincipal is used as a functional interface: the lambda supplies the user name,
        // which is also the only member of signatories below.
        NuxeoPrincipal principal = () -> "Administrator";
        session = new CoreSession("default", principal);
        // The listener is added before createDocument so that status, hash and hash date are
        // already set on doc when setUp returns.
        session.listeners.add(new FileChangesListener());
        domain = createDocument(session.getRootDocument(), "Domain", "Default domain");
        doc = new DocumentModel(domain, "doc.pdf", "File", "file", "files", "archievePiece", "dublincore");
        // Transition name to target state; conserveSrcFile and deleteSrcFile are expected to
        // follow conserve and destruct, reaching conserved and destructed.
        doc.transitions.put("conserve", "conserved");
        doc.transitions.put("destruct", "destructed");
        doc.setPropertyValue("file:filename", "doc.pdf");
        // Passing null skips key generation, giving an unsigned one-page PDF.
        original = pdf(null);
        doc.setPropertyValue("file:content", blob(original));
        session.createDocument(doc);
        UserManager userManager = new UserManager();
        // isAllowedToSign is expected to be true while Administrator is in signatories and false
        // once the groups are cleared.
        userManager.groups.put("signatories", Arrays.asList("Administrator"));
        // Registers the session under the repository name default, the value upload passes as
        // repo.
        navigationContext.repositories.put("default", session);
        navigationContext.setCurrentDocument(doc);
        components.put("navigationContext", navigationContext);
        components.put("webActions", new WebActions());
        components.put("documentManager", session);
        components.put("jbpmService", jbpmService);
        components.put("jbpmActions", new JbpmActions());
        components.put("userManager", userManager);
        components.put("facesMessages", new FacesMessages());
        components.put("resourcesAccessor", new ResourcesAccessor());
        components.put("currentUser", principal);
        components.put("eventManager", new EventManager());
        components.put("documentsListsManager", new DocumentsListsManager());
        components.put("dashboardNavigationHelper", new DashboardNavigationHelper());
        // jbpmActions is injected first so the instance that signActions then receives already has
        // its own dependencies.
        Component.inject(components.get("jbpmActions"), components);
        Component.inject(signActions, components);
        // Clears events raised during setup and by earlier tests on the shared Events instance, so
        // the raised-events assertions see only the action under test.
        Events.instance().raised.clear();
    }

    /**
     * Saves a document with only the dublincore schema, named and titled after title; it has no
     * file schema, which the hash and startup tests depend on.
     */
    private DocumentModel createDocument(DocumentModel parent, String type, String title) throws Exception {
        DocumentModel created = new DocumentModel(parent, title, type, "dublincore");
        created.setPropertyValue("dc:title", title);
        return session.createDocument(created);
    }

    /**
     * Wraps bytes as a stream-backed blob, used for the initial content and for the changed
     * content that must trigger a new hash.
     */
    private static StreamingBlob blob(byte[] bytes) throws Exception {
        return StreamingBlob.createFromStream(new ByteArrayInputStream(bytes));
    }

    /** A one-page PDF, signed with a key that the JDK's keytool makes when a folder is given. */
    private static byte[] pdf(File keyFolder) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph("Archive piece"));
        document.close();
        if (keyFolder == null) {
            return out.toByteArray();
        }
        // The keystore goes into keyFolder, which must already exist; it is deleted first because
        // keytool -genkeypair refuses an alias the keystore already holds.
        File p12 = new File(keyFolder, "signer.p12");
        p12.delete();
        // waitFor blocks until keytool has written the keystore, so the load below sees the
        // finished file; the store password here must match the one used to load it and read the
        // key.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "signer", "-dname", "CN=Signer, L=Paris", "-keystore", p12.getPath(), "-storetype",
                "PKCS12", "-storepass", "secret").start().waitFor();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(p12), "secret".toCharArray());
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        // The stamper reads the unsigned bytes and writes a signed copy into signed; the signature
        // is produced when the stamper is closed.
        PdfStamper stamper = PdfStamper.createSignature(new PdfReader(out.toByteArray()), signed, '\0');
        // Signs with the generated key and its certificate chain, no CRLs, in WINCER_SIGNED mode;
        // the endSignerTask test uses the result as the signed PDF that lets its task end.
        stamper.getSignatureAppearance().setCrypto((PrivateKey) ks.getKey("signer", "secret".toCharArray()),
                ks.getCertificateChain("signer"), null, PdfSignatureAppearance.WINCER_SIGNED);
        stamper.close();
        return signed.toByteArray();
    }

    /**
     * Hex MD5 through BigInteger, which drops leading zeros: a digest whose first byte is 0x0a
     * gives a 31-character string starting with a, so a stored hash equals this only when written
     * in the same unpadded form.
     */
    private static String md5(byte[] bytes) throws Exception {
        return new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)).toString(16);
    }

    /**
     * Posts to the upload restlet directly: the attributes carry the path values repo, docid,
     * filename and user, and the body is a new unsigned PDF.
     */
    private Response upload(String repo, DocumentModel target) throws Exception {
        byte[] body = pdf(null);
        Request req = new Request(Method.POST, "/uploadSignedPdf");
        req.getAttributes().put("repo", repo);
        req.getAttributes().put("docid", target.getId());
        req.getAttributes().put("filename", "doc.pdf");
        req.getAttributes().put("user", "guest");
        // getStream opens a new stream over the same bytes on each call, so the whole body can be
        // read more than once.
        req.setEntity(new Representation(MediaType.APPLICATION_PDF) {
            @Override
            public InputStream getStream() {
                return new ByteArrayInputStream(body);
            }
        });
        Response res = new Response(req);
        // A new restlet per call, injected from this test's components so it works on this test's
        // session.
        UploadSignedPdf restlet = new UploadSignedPdf();
        Component.inject(restlet, components);
        restlet.handle(req, res);
        return res;
    }

    /**
     * Task owned by Administrator with the group members pooled; both actors appear in the
     * completion notification checked in the delete test.
     */
    private TaskInstance task(long id) {
        TaskInstance task = new TaskInstance("archive", "Administrator");
        task.setId(id);
        task.setPooledActors(new String[] { "members" });
        jbpmService.addTask(task);
        return task;
    }

    @Test
    public void hashIsStoredOnCreateAndRenewedOnSave() throws Exception {
        // Set by the listener at creation: status starts as not signed and the hash is the MD5 of
        // the initial bytes.
        assertEquals("not signed", doc.getPropertyValue("archievePiece:status"));
        assertEquals(md5(original), doc.getPropertyValue("archievePiece:hashcode"));
        assertNotNull(doc.getPropertyValue("archievePiece:hashcode_date"));
        doc.setPropertyValue("file:content", blob("changed".getBytes()));
        // Saving with new content must renew the hash from the new bytes.
        session.saveDocument(doc);
        assertEquals(md5("changed".getBytes()), doc.getPropertyValue("archievePiece:hashcode"));
    }

    @Test
    public void hashSkipsDocumentsWithoutFileAndOtherEvents() throws Exception {
        // domain has no file content, so no hash is set on it.
        assertNull(domain.getPropertyValue("archievePiece:hashcode"));
        doc.setPropertyValue("archievePiece:hashcode", null);
        // The hash is cleared, then a documentRemoved event goes straight to a new listener; the
        // hash staying null shows that event is ignored.
        new FileChangesListener().handleEvent(new Event("documentRemoved", new DocumentEventContext(session, doc)));
        assertNull(doc.getPropertyValue("archievePiece:hashcode"));
    }

    @Test
    public void uploadStoresSignedAndOriginalFiles() throws Exception {
        Blob mainFile = (Blob) doc.getPropertyValue("file:content");
        // A successful upload answers 200; the signed file takes slot 0 of files:files and the
        // previous main blob moves to slot 1, with names prefixed signed_ and original_.
        assertEquals(200, upload("default", doc).getStatus().getCode());
        assertEquals("signed_doc.pdf", doc.getPropertyValue("files:files/file[0]/filename"));
        assertEquals("original_doc.pdf", doc.getPropertyValue("files:files/file[1]/filename"));
        assertEquals(mainFile, doc.getPropertyValue("files:files/file[1]/file"));
        assertEquals("signed, valid", doc.getPropertyValue("archievePiece:status"));
        // The signer recorded is the session user Administrator, not the guest user sent in the
        // request.
        assertEquals("Administrator", doc.getPropertyValue("archievePiece:signed"));
        // An upload raises exactly one event, documentChanged.
        assertEquals(Arrays.asList("documentChanged"), Events.instance().raised);
    }

    @Test
    public void uploadWithoutRepositoryOrFilesSchemaIsAnError() throws Exception {
        // repo * is rejected with a 500 whose status text names the missing repository, and the
        // document stays not signed.
        Response res = upload("*", doc);
        assertEquals(500, res.getStatus().getCode());
        assertEquals("500 you must specify a repository", res.getStatus().toString());
        assertEquals("not signed", doc.getPropertyValue("archievePiece:status"));
        // domain lacks the files schema, so uploading to it also gives 500 and leaves its status
        // unchanged.
        assertEquals(500, upload("default", domain).getStatus().getCode());
        assertEquals("not signed", domain.getPropertyValue("archievePiece:status"));
    }

    @Test
    public void hashVerificationComparesMainFileWithOriginalCopy() throws Exception {
        // Before any upload, files:files holds no original copy and the answer is the empty
        // string.
        assertEquals("", signActions.verifyHashcode());
        upload("default", doc);
        // After the upload, the main file and the original copy in slot 1 are the same blob, so
        // the hashes match.
        assertEquals("Conforme", signActions.verifyHashcode());
        doc.setPropertyValue("file:content", blob("changed".getBytes()));
        // Replacing only the main file, without saving, is enough for a mismatch; the expected
        // text ends with a space.
        assertEquals("Hashcode different ", signActions.verifyHashcode());
    }

    @Test
    public void signDocumentOpensSignTabInWorkflowMode() throws Exception {
        // Signing from a task returns view_documents, opens the SIGN_PDF tab and sets workflow
        // mode until reinitValues clears it.
        assertEquals("view_documents", signActions.signDocument(task(1)));
        assertEquals("SIGN_PDF", ((WebActions) components.get("webActions")).getCurrentTabId());
        assertTrue(signActions.getFromWorkflow());
        signActions.reinitValues();
        assertFalse(signActions.getFromWorkflow());
        signActions.setFromWorkflow(true);
        assertTrue(signActions.getFromWorkflow());
    }

    @Test
    public void endSignerTaskValidatesOnlyASignedPdf() throws Exception {
        TaskInstance task = task(1);
        signActions.signDocument(task);
        // With the unsigned PDF, endSignerTask still navigates but leaves the task open, leaves
        // workflow mode and returns to the workflow tab.
        assertEquals("view_documents", signActions.endSignerTask());
        assertFalse(task.hasEnded());
        assertFalse(signActions.getFromWorkflow());
        assertEquals("TAB_CONTENT_JBPM", ((WebActions) components.get("webActions")).getCurrentTabId());

        // The main file becomes a PDF signed with a key generated in target, relative to the
        // working directory.
        doc.setPropertyValue("file:content", blob(pdf(new File("target"))));
        // signDocument is called again because the first endSignerTask cleared workflow mode.
        signActions.signDocument(task);
        signActions.endSignerTask();
        assertTrue(task.hasEnded());
        assertEquals(true, task.getVariableLocally("validated"));
    }

    @Test
    public void deleteSrcFileClearsFileAndEndsTask() throws Exception {
        TaskInstance task = task(2);
        // Expected to clear content and filename, end the task as validated with a comment, post
        // the task-ended message, notify owner and pooled group, raise workflowTaskCompleted and
        // follow destruct.
        assertEquals("view_documents", signActions.deleteSrcFile(task));
        assertNull(doc.getPropertyValue("file:content"));
        assertNull(doc.getPropertyValue("file:filename"));
        assertTrue(task.hasEnded());
        assertEquals(true, task.getVariableLocally("validated"));
        assertEquals("Document file was deleted", ((Comment) task.getComments().get(0)).getMessage());
        assertEquals("label.review.task.ended", ((FacesMessages) components.get("facesMessages")).messages.get(0)
                .getSummary());
        assertEquals(Arrays.asList("workflowTaskCompleted: Document file was deleted -> [Administrator, members]"),
                jbpmService.notifications);
        assertEquals(Arrays.asList("workflowTaskCompleted"), Events.instance().raised);
        assertEquals("destructed", doc.getCurrentLifeCycleState());
    }

    @Test
    public void deleteSrcFileWithoutTaskOnlyNavigates() throws Exception {
        // With a null task nothing changes: the file stays and the lifecycle remains in its
        // initial project state.
        assertEquals("view_documents", signActions.deleteSrcFile(null));
        assertNotNull(doc.getPropertyValue("file:content"));
        assertEquals("project", doc.getCurrentLifeCycleState());
    }

    @Test
    public void conserveSrcFileKeepsFileAndEndsTask() throws Exception {
        TaskInstance task = task(3);
        // The transition name is passed in; conserve leads to conserved through setUp's map.
        assertEquals("view_documents", signActions.conserveSrcFile(task, "conserve"));
        assertNotNull(doc.getPropertyValue("file:content"));
        assertTrue(task.hasEnded());
        assertEquals("Document file was conserved", ((Comment) task.getComments().get(0)).getMessage());
        assertEquals("conserved", doc.getCurrentLifeCycleState());
    }

    @Test
    public void signPageHelpers() throws Exception {
        assertTrue(signActions.isAllowedToSign());
        ((UserManager) components.get("userManager")).groups.clear();
        assertFalse(signActions.isAllowedToSign());
        // Spaces become + as in form URL encoding.
        assertEquals("my+file.pdf", signActions.encodeFileName("my file.pdf"));
        assertEquals(session.getSessionId(), signActions.getUserSessionId());
    }

    @Test
    public void removeSelectionPurgesSelectedDocuments() throws Exception {
        RemoveActionsBean removeActions = new RemoveActionsBean();
        Component.inject(removeActions, components);
        // With nothing selected, removeSelection returns null.
        assertNull(removeActions.removeSelection());
        // The parent domain becomes current before doc is selected; after removal the domain has
        // no readable children.
        navigationContext.setCurrentDocument(domain);
        ((DocumentsListsManager) components.get("documentsListsManager")).addToWorkingList("CURRENT_SELECTION", doc);
        assertEquals("view_documents", removeActions.removeSelection());
        assertTrue(session.getChildren(domain.getRef(), null, "Read", null, null).isEmpty());
    }

    @Test
    public void startupLandsInNamedDomainSkippingHiddenAndDeleted() throws Exception {
        // Three domains share the title Archives: one hidden in navigation, one moved to deleted,
        // and a plain one created last, which must be the one chosen.
        DocumentModel hidden = createDocument(session.getRootDocument(), "Domain", "Archives");
        hidden.facets.add("HiddenInNavigation");
        DocumentModel deleted = createDocument(session.getRootDocument(), "Domain", "Archives");
        deleted.transitions.put("delete", "deleted");
        deleted.followTransition("delete");
        DocumentModel archives = createDocument(session.getRootDocument(), "Domain", "Archives");
        ExtStartupHelper helper = new ExtStartupHelper();
        Component.inject(helper, components);

        // The helper answers user_dashboard, not the page passed in, and makes the chosen domain
        // both the current domain and the current document.
        assertEquals("user_dashboard", helper.initDomainAndFindStartupPage("Archives", "view_documents"));
        assertEquals(archives, navigationContext.getCurrentDomain());
        assertEquals(archives, navigationContext.getCurrentDocument());
    }
}
